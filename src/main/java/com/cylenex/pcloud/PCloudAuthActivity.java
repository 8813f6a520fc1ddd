/*
 * Runs the pCloud OAuth token sign-in in a Custom Tab from a translucent activity. The first
 * onResume makes a fresh random state and opens the authorize page. The redirect comes back
 * through onNewIntent, where handleTokenIntent checks the state, stores the token and hostname in
 * static fields and finishes. If onResume runs again without a redirect, the activity finishes as
 * a cancel. The static fields outlive the activity, and the Companion exposes them to PCloudLogin.
 */
package com.cylenex.pcloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.cylenex.autosync.app.BaseActivity;

import org.jetbrains.annotations.Nullable;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import app.core.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;

public final class PCloudAuthActivity extends BaseActivity {
    // set while the sign-in page is open; resuming again without a redirect means the user canceled
    private boolean authPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        authPending = false;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        FileLogger.debug("PCloudAuthActivity.onNewIntent");
        super.onNewIntent(newIntent);
        handleTokenIntent(newIntent);
    }

    @Override
    protected void onResume() {
        FileLogger.debug("PCloudAuthActivity.onResume");
        super.onResume();

        // Android delivers onNewIntent before onResume, so after handleTokenIntent has called
        // finish, this resume stops here.
        if (isFinishing()) {
            return;
        }
        // Set when the tab was opened, so being true here means the user came back without a
        // redirect.
        if (authPending) {
            FileLogger.debug("PCloudAuthActivity.onResume: auth was canceled");
            authPending = false;
            finish();
            return;
        }

        authPending = true;
        // Clearing the old token makes a canceled or rejected attempt leave null, which
        // PCloudLogin reports as a failure.
        accessToken = null;
        authState = newAuthState();
        // Local copy for the lambda, since the static field can change before the posted task
        // runs.
        String state = authState;

        PCloudAuthActivity activity = this;
        // Posting defers opening the tab until onResume has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            String authUrl = "https://my.pcloud.com/oauth2/authorize?response_type=token" +
                    "&redirect_uri=autosyncpcloud://oauth2redirect" +
                    "&client_id=YOUR_PCLOUD_CLIENT_ID" +
                    "&state=" + state;
            FileLogger.debug("PCloudAuthActivity.onResume: open {}", authUrl);
            AppUtils.INSTANCE.openCustomTab(activity, authUrl);
        });
    }

    private static String newAuthState() {
        // 24 random bytes encode to 32 URL-safe Base64 characters without padding, so the state
        // needs no escaping in the URL.
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private void handleTokenIntent(Intent intent) {
        // The token value is masked before the redirect URI is logged.
        FileLogger.debug("PCloudAuthActivity.onTokenReceived: data: {}",
                String.valueOf(intent.getData()).replaceAll("access_token=[^&]*", "access_token=<hidden>"));
        var intentData = intent.getData();
        if (intentData == null) {
            return;
        }

        var returnUrl = intentData.toString();

        String state = null;
        // The lazy group stops at the first "&" or at the end: for "...access_token=abc&state=xyz"
        // it captures "xyz".
        var matcher = Pattern.compile("state=(.*?)(&|$)").matcher(returnUrl);
        if (matcher.find()) {
            state = matcher.group(1);
        }
        String token = null;
        matcher = Pattern.compile("access_token=(.*?)(&|$)").matcher(returnUrl);
        if (matcher.find()) {
            token = matcher.group(1);
        }

        if (state == null) {
            FileLogger.debug("PCloudAuthActivity.onTokenReceived: state not found in return url");
        } else if (authState == null || !TextUtils.equals(state, authState)) {
            FileLogger.debug("PCloudAuthActivity.onTokenReceived: mismatched state in return url");
        } else if (token == null) {
            FileLogger.debug("PCloudAuthActivity.onTokenReceived: token not found in return url");
        } else if (TextUtils.isEmpty(token)) {
            FileLogger.debug("PCloudAuthActivity.onTokenReceived: empty token");
        } else {
            // Cleared so the same state cannot be accepted a second time.
            authState = null;
            accessToken = token;
            String locationId = null;
            matcher = Pattern.compile("locationid=(.*?)(&|$)").matcher(returnUrl);
            if (matcher.find()) {
                locationId = matcher.group(1);
            }
            String hostname = null;
            matcher = Pattern.compile("hostname=(.*?)(&|$)").matcher(returnUrl);
            if (matcher.find()) {
                hostname = matcher.group(1);
            }
            // Overwritten even when absent, so a stale hostname never pairs with a new token;
            // locationid is only logged.
            PCloudAuthActivity.hostname = hostname;
            FileLogger.debug("PCloudAuthActivity.onTokenReceived: token=<hidden>, locationid={}, hostname={}", locationId, hostname);
        }

        // Every branch that reaches here finishes, so a rejected redirect also ends the sign-in
        // and leaves accessToken null.
        finish();
    }

    private static String accessToken;
    private static String hostname;
    private static String authState;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @Nullable
        public final String getAccessToken() {
            return accessToken;
        }

        @Nullable
        public final String getHostname() {
            return hostname;
        }
    }

    public static final Companion Companion = new Companion();
}
