/*
 * Collects a server URL, username and password, validates them, and checks them by logging in on a
 * background executor. The result returns to the main thread through EventBus. loginInBackground
 * posts a LoginResultEvent, which onAccountConnectEvent turns into either a RESULT_OK result with
 * the credentials or an on-screen error. A certificate failure also posts the
 * CertificateCombinedException, which onCertificateError shows in a dialog whose callback repeats
 * the whole connect flow. onCreate must register with EventBus before any login runs, and
 * onDestroy unregisters.
 */
package com.cylenex.nextcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.sync.remote.RemoteException;

import java.security.cert.X509Certificate;
import java.util.Iterator;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.ThreadMode;

import app.core.AuthFlow;
import app.core.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import app.core.FileLogger;
import app.core.FormBinding3;
import kotlin.jvm.internal.Intrinsics;
import app.core.BackgroundExecutor;
import app.core.NextcloudAccount;
import app.core.RemoteAccount;
import app.core.NextcloudLoginTask;
import app.core.StringResources;
import app.core.StringTemplate;
import org.greenrobot.eventbus.Subscribe;
import app.core.UrlUtils;

/**
 * Activity to connect a Nextcloud account.
 */
public final class NextcloudAuthActivity extends BaseActivity {
    /**
     * View binding created in onCreate. Each later access is guarded by a check that throws if it
     * is still null.
     */
    private FormBinding3 binding;
    /**
     * Created from the chosen account in onCreate; loginInBackground calls login on it off the
     * main thread.
     */
    private NextcloudConnection remoteConnection;
    private NextcloudAccount remoteAccount;
    private AuthFlow authenticator;
    /**
     * serverUrl, username and password hold the normalised form input. doConnectAccount writes
     * them before starting the background login that reads them, and a successful login returns
     * them as result extras.
     */
    private String serverUrl = "";
    private String username = "";
    private String password = "";

    /**
     * Button state returned by bindButton when a login starts, passed back to restoreButton after
     * a failure.
     */
    private AuthFlow.ButtonState pendingAuth;

    public static final Companion companion = new Companion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getSystemInfo().getAppName());

        binding = FormBinding3.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        Intent intent = getIntent();
        // The caller may pass a cloud name for the intro text; without it a generic label is used.
        String cloudName = (intent != null) ? intent.getStringExtra("cloudName") : null;
        if (cloudName == null) cloudName = "Nextcloud/ownCloud";
        binding.introText.setText(StringTemplate.from(this, StringResources.connectAccountIntro).put("cloud_name", cloudName).format());

        // Any edit in the three inputs hides the error message and clears the field errors left by
        // validation or a failed login.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // hide connection error flag
                binding.errorMessage.setVisibility(View.INVISIBLE);
                binding.serverUrlLayout.setError(null);
                binding.usernameLayout.setError(null);
            }
        };
        binding.serverUrlInput.addTextChangedListener(watcher);
        binding.usernameInput.addTextChangedListener(watcher);
        binding.passwordInput.addTextChangedListener(watcher);

        Intent intent2 = getIntent();
        String currentAccount = (intent2 != null) ? intent2.getStringExtra("currentAccountId") : null;
        String accountId = currentAccount;
        // When an account id is passed, accounts are searched in order for the first with that id.
        // No match, or a match that is not a NextcloudAccount, falls back to a new empty account.
        if (accountId != null) {
            Iterable accounts = (Iterable) RemoteAccount.getAccounts();
            Object match = null;
            Object account;
            Iterator iterator = accounts.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    Object it = element;

                    if (!Intrinsics.areEqual(((RemoteAccount) it).getAccountId(), accountId)) {
                        continue;
                    }

                    match = element;
                    account = match;
                    break;
                }

                account = null;
                break;
            }
            NextcloudAccount nextcloudAccount = account instanceof NextcloudAccount ? (NextcloudAccount)account : null;

            if (nextcloudAccount == null) nextcloudAccount = new NextcloudAccount();
            remoteAccount = nextcloudAccount;

            binding.serverUrlInput.setText(remoteAccount.getBaseUrl());
            binding.usernameInput.setText(remoteAccount.getUsername());

            // An account that already has a base URL gets its server URL and username fields
            // disabled, leaving the password editable.
            if (!UrlUtils.isEmpty(remoteAccount.getBaseUrl())) {
                binding.serverUrlInput.setEnabled(false);
                binding.usernameInput.setEnabled(false);
            }
        } else {
            remoteAccount = new NextcloudAccount();
        }

        // The connection and the authenticator are built from the chosen account before
        // registering for the result events.
        remoteConnection = remoteAccount.createSettings();
        authenticator = new NextcloudLoginTask(this, remoteAccount);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the background executor and reports only by posting events, which
     * onAccountConnectEvent and onCertificateError receive on the main thread. A RemoteException
     * whose cause is CertificateCombinedException posts that cause after the failure event.
     */
    private final void loginInBackground() {
        try {
            NextcloudConnection connection = remoteConnection;
            if (connection == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteConnection");
            }
            NextcloudConnection nextcloudConnection = connection;
            nextcloudConnection.login(serverUrl, username, password);
            EventBus.getDefault().post(new LoginResultEvent(true));
        } catch (RemoteException e) {
            FileLogger.error("Login failed", e);
            EventBus.getDefault().post(new LoginResultEvent(false));
            Throwable cause = e.getCause();
            if (cause instanceof CertificateCombinedException) {
                EventBus.getDefault().post(cause);
            }
        }
    }

    /**
     * Called from the certificate dialog: rereads the form and repeats validation and login; the
     * view argument is not used.
     */
    private final void retryConnect() {
        doConnectAccount(null);
    }

    /**
     * Click handler for the connect button. It normalises and validates the input on the main
     * thread, then hands the login to the background executor.
     */
    public final void doConnectAccount(View view) {
        // Normalize input
        FormBinding3 formBinding3 = binding;
        if (formBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formBinding3 = null;
        }
        Editable urlText = formBinding3.serverUrlInput.getText();
        final String cleanUrl = String.valueOf(urlText != null ? StringsKt.trim(urlText) : null);
        int endIdx = cleanUrl.length()-1;
        String modifiedUrl = "";
        if (endIdx >= 0) {
            // Eliminar slashes finales
            int i = endIdx;
            while (true) {
                int newIdx = i - 1;
                final char c = cleanUrl.charAt(i);
                if (c!='/') {
                    modifiedUrl = cleanUrl.subSequence(0, i+1).toString();
                    break;
                }
                if (newIdx >= 0)
                    i = newIdx;
                else
                    break;
            }
        }
        serverUrl = modifiedUrl;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");

        }
        Editable usernameText = binding.usernameInput.getText();
        username = String.valueOf(usernameText != null ? StringsKt.trim(usernameText) : null);
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");

        }
        // The password is taken as typed, without trimming, and is never checked for emptiness.
        password = String.valueOf(binding.passwordInput.getText());

        // Validate input
        if (Intrinsics.areEqual(serverUrl, "")) {
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            binding.serverUrlLayout.setError(getString(StringResources.serverUrlRequired));
            return;
        }

        if ((!StringsKt.startsWith(serverUrl, "http://", false)) && (!StringsKt.startsWith(serverUrl, "https://", false))) {
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");

            }
            binding.serverUrlLayout.setError(getString(StringResources.serverUrlInvalid));
            return;
        }

        // As with the URL checks, a failure sets an error on its field and returns before the
        // button, progress bar or network are touched.
        if (Intrinsics.areEqual(username, "")) {
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            binding.usernameLayout.setError(getString(StringResources.usernameRequired));
            return;
        }

        AuthFlow authFlow = authenticator;
        if (authFlow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
            authFlow = null;
        }

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        // The state returned here is kept so a failed login can restore the button.
        pendingAuth = authFlow.bindButton(binding.connectButton);

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        binding.errorMessage.setVisibility(View.INVISIBLE);

        // Login
        BackgroundExecutor.instance.execute(() -> {
            loginInBackground();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onAccountConnectEvent(LoginResultEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event.isSuccess()) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);

            AuthFlow authFlow = authenticator;
            if (authFlow == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authenticator");
                authFlow = null;
            }
            authFlow.onSuccess();

            // Extras carry the normalised URL, the trimmed username and the raw password.
            Intent intent = new Intent()
                    .putExtra("serverUrl", serverUrl)
                    .putExtra("username", username)
                    .putExtra("password", password);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);

        AuthFlow authFlow = authenticator;
        if (authFlow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
            authFlow = null;
        }
        authFlow.onFailure();

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        binding.progressBar.setVisibility(View.INVISIBLE);

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        binding.errorMessage.setText(StringResources.loginFailed);
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        binding.errorMessage.setVisibility(View.VISIBLE);

        authFlow = authenticator;
        if (authFlow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
        }

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        authFlow.restoreButton(binding.connectButton, pendingAuth);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCertificateError(CertificateCombinedException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        CertificateDialogHelper dialogs = CertificateDialogHelper.INSTANCE;
        X509Certificate serverCertificate = e.getServerCertificate();
        Intrinsics.checkNotNullExpressionValue(serverCertificate, "getServerCertificate(...)");
        dialogs.show(this, serverCertificate, () -> { retryConnect(); });
    }

    /**
     * Static accessor exposing the private binding to code outside the class.
     */
    public static final FormBinding3 getBinding(NextcloudAuthActivity activity) {
        return activity.binding;
    }

    /**
     * Holder with no members; the marker constructor delegates to the private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker vn) {
            this();
        }
    }

    /**
     * Immutable result posted by loginInBackground and consumed by onAccountConnectEvent.
     */
    public static final class LoginResultEvent {
        private final boolean success;

        public LoginResultEvent(boolean success) {
            this.success = success;
        }

        public final boolean isSuccess() {
            return this.success;
        }
    }
}
