package com.cylenex.yandex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.sessions.settings.Osvt.WjQVeVCF;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import com.cylenex.autosync.app.BaseActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.OnBackPressedCallback;
import app.core.WebAuthBinding;
import kotlin.text.StringsKt;

/**
 * Opens a URL in a WebView.
 *
 * Pressing back finishes the activity with RESULT_CANCELED. When a page whose URL starts with the
 * redirect URI from the calling intent starts loading, the activity finishes and opens that URL
 * with an ACTION_VIEW intent.
 */
public final class WebAuthActivity extends BaseActivity {
    /**
     * Holds createIntent, which builds the intent that starts this activity with both required
     * extras.
     */
    public static final Companion Companion = new Companion(null);

    private WebView webView;

    private String redirectUri;

    private void onBackRequested() {
        finishCanceled();
    }

    /**
     * The result is set before finish() so the caller receives RESULT_CANCELED rather than an
     * unset result.
     */
    private void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Override onBackPressed() to finish the activity with RESULT_CANCELED
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackRequested();
                    }
                }
        );

        WebAuthBinding binding = WebAuthBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");

        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        webView = binding.webView;

        // Extract arguments from intent
        Intent intent = this.getIntent();
        // createIntent always puts both extras, so a launch that does not go through it may lack
        // them.
        String url = intent.getStringExtra("WebAuthActivity.ARGUMENT_URL");
        Intrinsics.checkNotNull(url);
        String redirectUri = intent.getStringExtra(WjQVeVCF.aiepMEqmaXSsn);
        Intrinsics.checkNotNull(redirectUri);
        this.redirectUri = redirectUri;

        // Configure WebView settings for no cache, and for supported JavaScript support for log in
        WebSettings webViewSettings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(webViewSettings, "getSettings(...)");
        // No cache is used, so each login loads fresh pages instead of reusing ones stored by an
        // earlier session.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(url, "url");

                FileLogger.debug("WebAuthActivity.onPageStarted: {}", url.replaceAll("access_token=[^&]*", "access_token=<hidden>"));

                // On a match, this activity closes and the redirect URL goes to whichever activity
                // handles ACTION_VIEW for it. This is how the result gets back to the caller.
                if (StringsKt.startsWith(url, redirectUri, false)) {
                    finish();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        };

        // Assign the WebViewClient with the onPageStarted override to the webView
        webView.setWebViewClient(wvc);

        // Start the log in
        if (savedInstanceState == null) {
            // The URL is loaded only on a fresh start. After recreation, onRestoreInstanceState
            // restores the WebView's page, and loading again here would restart the login.
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared while the WebView still exists, before the superclass tears the
        // activity down.
        webView.clearCache(true);

        super.onDestroy();
    }

    // Restore WebView state.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    // Save WebView state.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Creates an Intent that opens a web URL; the activity closes once a page starting with the
         * redirect URI is loaded.
         *
         * @param context The context.
         * @param url The URL to open.
         * @param redirectUri A redirect URI expected to be returned.
         * @return The new Intent.
         */
        public final Intent createIntent(Context context, String url, String redirectUri) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(redirectUri, "redirectUri");

            Intent intent = new Intent(context, WebAuthActivity.class);
            intent.putExtra("WebAuthActivity.ARGUMENT_URL", url);
            intent.putExtra("WebAuthActivity.ARGUMENT_REDIRECT_URI", redirectUri);
            // A non-activity context has no task to join, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }
}
