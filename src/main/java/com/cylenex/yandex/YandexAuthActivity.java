/*
 * Runs the token sign-in flow from an activity that shows nothing itself. On first resume it
 * clears the stored token and launches WebAuthActivity on the OAuth authorize page. When a
 * redirect intent arrives through onNewIntent, the access token is pulled out of it into a static
 * field that is readable through the companion. A second resume while still waiting means the web
 * flow came back without a redirect being handled, so the activity just finishes.
 */
package com.cylenex.yandex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class YandexAuthActivity extends Activity {
    public static final Companion companion = new Companion(null);
    private static String sToken;

    private boolean waitingForReturn;

    /**
     * Matches the token anywhere in the data URI's string, so it works for a fragment or a query.
     * For example "...#access_token=abc&expires_in=3600" stores "abc" and logs 3600 seconds. The
     * activity finishes in every case except when the intent carries no data.
     */
    private final void handleRedirect(Intent intent) {
        FileLogger.debug("YandexAuthActivity.onLogin: data: {}",
                String.valueOf(intent.getData()).replaceAll("access_token=[^&]*", "access_token=<hidden>"));
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }

        // The lazy group stops at the first '&' or at the end of the string, so the token excludes
        // any later parameters.
        Matcher matcher = Pattern.compile("access_token=(.*?)(&|$)").matcher(data.toString());
        if (matcher.find()) {
            String token = matcher.group(1);
            if (!TextUtils.isEmpty(token)) {
                FileLogger.debug("YandexAuthActivity.onLogin: token received");

                matcher
                        = Pattern.compile("expires_in=(.*?)(&|$)").matcher(data.toString());
                if (matcher.find()) {
                    String expiresIn = matcher.group(1);
                    if (!TextUtils.isEmpty(expiresIn)) {
                        // expires_in is only logged, but it is parsed as an int, so a non-numeric
                        // value raises NumberFormatException here.
                        FileLogger.warn("YandexAuthActivity.onLogin: expires in {} seconds", Integer.valueOf(expiresIn));
                    }
                }

                // Set only for a non-empty token; until then getToken returns the null that
                // onResume stored.
                sToken = token;
            } else {
                FileLogger.debug("YandexAuthActivity.onLogin: empty token");
            }
        } else {
            FileLogger.debug("YandexAuthActivity.onLogin: token not found in return url");
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to this window.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        waitingForReturn = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        handleRedirect(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After handleRedirect calls finish, the activity can still resume; this return keeps it
        // from starting another sign-in.
        if (isFinishing()) {
            return;
        }

        // Resumed again after the web login was started: close
        if (waitingForReturn) {
            waitingForReturn = false;
            finish();
            return;
        }

        // Marks the attempt as started and drops any token from an earlier attempt before the web
        // flow opens.
        waitingForReturn = true;
        sToken = null;

        YandexAuthActivity activity = YandexAuthActivity.this;
        // Posted to the main looper so the launch runs after onResume returns rather than inside
        // it.
        new Handler(Looper.getMainLooper()).post(() -> {
            startAuthorization(activity);
        });
    }

    /**
     * Opens the authorize URL with response_type=token, which puts the token in the redirect, and
     * force_confirm=1. WebAuthActivity hands the redirect URL back as an ACTION_VIEW intent once
     * it starts loading.
     */
    private static final void startAuthorization(YandexAuthActivity activity) {
        String clientId = "YOUR_YANDEX_CLIENT_ID";
        String url = "https://oauth.yandex.com/authorize?response_type=token&force_confirm=1&client_id=" + clientId;
        String redirectUri = "exampleyandexauth://yandextoken";
        final Intent intent = WebAuthActivity.Companion.createIntent(activity, url, redirectUri);
        activity.startActivity(intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Null until a redirect with a non-empty token has been handled, and reset to null at the
         * start of each new attempt.
         */
        public final String getToken() {
            return sToken;
        }
    }
}
