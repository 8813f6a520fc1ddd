/*
 * Collects a WebDAV server URL, username and password, validates them, and logs in on a background
 * thread, returning the credentials to the caller on success. onCreate builds the form, optionally
 * prefills it from a stored account whose id arrives in the "currentAccountId" extra, creates the
 * connection and the AuthFlow from that account, and only then registers with EventBus.
 * doConnectAccount validates input, hands the button to the AuthFlow and runs
 * WebdavConnection.login off the main thread. The outcome comes back as a ConnectResult event, a
 * certificate failure also as a CertificateCombinedException event, both handled on the main
 * thread; the certificate dialog's callback reruns doConnectAccount.
 */
package com.cylenex.webdav;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.sync.remote.RemoteException;

import java.security.cert.X509Certificate;
import java.util.Iterator;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.ThreadMode;

import app.core.AccountSetupBinding;
import app.core.AuthFlow;
import app.core.AppUtils;
import app.core.BackgroundExecutor;
import app.core.RemoteAccount;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;
import app.core.StringResources;
import app.core.StringTemplate;
import org.greenrobot.eventbus.Subscribe;
import app.core.UrlUtils;
import app.core.WebDavAccount;
import app.core.WebdavConnection;
import app.core.WebdavLoginHandler;
import com.cylenex.nextcloud.CertificateDialogHelper;

public final class WebdavAuthActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreate; every later read goes through a null check whose Intrinsics call throws, so
     * the "= null" assignment after each such call never runs.
     */
    private AccountSetupBinding binding;
    private AuthFlow authenticator;
    /**
     * Either the stored WebDavAccount matched by id or a fresh one; remoteConnection and
     * authenticator are both built from this same object.
     */
    private WebDavAccount remoteAccount;
    private WebdavConnection remoteConnection;
    /**
     * Whatever bindButton returned when the last login started, handed back to restoreButton after
     * a failure; it is null until the first attempt passes validation.
     */
    private AuthFlow.ButtonState authSession;
    /**
     * serverUrl, username and password hold the values captured by the last doConnectAccount call;
     * the background login reads them, and the success intent returns them, starting as empty
     * strings.
     */
    private String serverUrl = "";
    private String username = "";
    private String password = "";

    /**
     * Receives the ConnectResult posted by the background login; ThreadMode.MAIN lets it touch
     * views even though the post came from a worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onAccountConnectEvent(ConnectResult result) {
        // On success the AuthFlow is told first, then the three captured values go back to the
        // caller as the "serverUrl", "username" and "password" extras with RESULT_OK before
        // finishing.
        if (result.getSuccess()) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
            AuthFlow authFlow = this.authenticator;
            if (authFlow == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authenticator");
                authFlow = null;
            }
            authFlow.onSuccess();
            Intent intent = new Intent().putExtra("serverUrl", this.serverUrl).putExtra("username", this.username).putExtra("password", this.password);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // On failure the form is reset for another try: the progress bar is hidden, the failure
        // hint is shown and the button is restored with the state saved when the attempt began.
        AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
        AuthFlow authFlow3 = this.authenticator;
        if (authFlow3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
            authFlow3 = null;
        }
        authFlow3.onFailure();
        AccountSetupBinding accountSetupBinding = this.binding;
        if (accountSetupBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding = null;
        }
        accountSetupBinding.progressBar.setVisibility(View.INVISIBLE);
        AccountSetupBinding accountSetupBinding2 = this.binding;
        if (accountSetupBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding2 = null;
        }
        accountSetupBinding2.hintText.setText(StringResources.loginFailedMessage);
        AccountSetupBinding accountSetupBinding3 = this.binding;
        if (accountSetupBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding3 = null;
        }
        accountSetupBinding3.hintText.setVisibility(View.VISIBLE);
        AuthFlow authFlow4 = this.authenticator;
        if (authFlow4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticator");
            authFlow4 = null;
        }
        AccountSetupBinding accountSetupBinding4 = this.binding;
        if (accountSetupBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding4 = null;
        }
        authFlow4.restoreButton(accountSetupBinding4.button, this.authSession);
    }

    /**
     * Delivered after the failed ConnectResult when login failed because of the server
     * certificate, so the failure hint is already on screen when the dialog appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCertificateError(CertificateCombinedException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        CertificateDialogHelper certificateDialog = CertificateDialogHelper.INSTANCE;
        X509Certificate serverCertificate = e.getServerCertificate();
        Intrinsics.checkNotNullExpressionValue(serverCertificate, "getServerCertificate(...)");
        // The callback retries with a null view; doConnectAccount ignores its argument and reads
        // the current field contents again.
        certificateDialog.show(this, serverCertificate, () -> {
            doConnectAccount(null);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getSystemInfo().getAppName());
        AccountSetupBinding inflate = AccountSetupBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        AccountSetupBinding accountSetupBinding = this.binding;
        if (accountSetupBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding = null;
        }
        setSupportActionBar(accountSetupBinding.toolbar);
        AccountSetupBinding accountSetupBinding2 = this.binding;
        if (accountSetupBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding2 = null;
        }
        // The setup description is a template whose "cloud_name" placeholder is filled with
        // "WebDAV".
        accountSetupBinding2.statusText.setText(StringTemplate.from(this, StringResources.accountSetupDescription).put("cloud_name", "WebDAV").format());
        // One watcher is shared by all three inputs: any edit hides the hint and clears the errors
        // on both passwordLayout and serverLayout, so stale validation or login messages vanish as
        // soon as the user types.
        TextWatcher textWatcher = new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                Intrinsics.checkNotNullParameter(s, "s");
                AccountSetupBinding hintBinding = WebdavAuthActivity.this.binding;
                if (hintBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    hintBinding = null;
                }
                hintBinding.hintText.setVisibility(View.INVISIBLE);
                AccountSetupBinding passwordBinding = WebdavAuthActivity.this.binding;
                if (passwordBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    passwordBinding = null;
                }
                passwordBinding.passwordLayout.setError(null);
                AccountSetupBinding serverBinding = WebdavAuthActivity.this.binding;
                if (serverBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    serverBinding = null;
                }
                serverBinding.serverLayout.setError(null);
            }
        };
        AccountSetupBinding accountSetupBinding3 = this.binding;
        if (accountSetupBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding3 = null;
        }
        // As read back in doConnectAccount, passwordInput holds the server URL, serverInput the
        // username and emailInput the password.
        accountSetupBinding3.passwordInput.addTextChangedListener(textWatcher);
        AccountSetupBinding accountSetupBinding4 = this.binding;
        if (accountSetupBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding4 = null;
        }
        accountSetupBinding4.serverInput.addTextChangedListener(textWatcher);
        AccountSetupBinding accountSetupBinding5 = this.binding;
        if (accountSetupBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding5 = null;
        }
        accountSetupBinding5.emailInput.addTextChangedListener(textWatcher);
        Intent intent = getIntent();
        // A missing intent or missing extra both lead to the else branch and a new, empty
        // WebDavAccount.
        String currentAccountId = intent != null ? intent.getStringExtra("currentAccountId") : null;
        if (currentAccountId != null) {
            // Linear search over the stored accounts; the first whose id equals currentAccountId
            // wins and later duplicates are ignored.
            Iterator it = RemoteAccount.getAccounts().iterator();
            Object match;
            while (true) {
                if (!it.hasNext()) {
                    match = null;
                    break;
                }
                Object next = it.next();
                if (Intrinsics.areEqual(((RemoteAccount) next).getAccountId(), currentAccountId)) {
                    match = next;
                    break;
                }
            }
            WebDavAccount existingAccount = null;
            // A match that is not a WebDavAccount is treated like no match, so a fresh account is
            // used instead.
            if (match instanceof WebDavAccount) {
                existingAccount = (WebDavAccount) match;
            }
            this.remoteAccount = existingAccount == null ? new WebDavAccount() : existingAccount;
            AccountSetupBinding accountSetupBinding6 = this.binding;
            if (accountSetupBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding6 = null;
            }
            // Prefills the URL and username fields from the account; the password field is left
            // blank.
            TextView textView = accountSetupBinding6.passwordInput;
            WebDavAccount webDavAccount = this.remoteAccount;
            if (webDavAccount == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                webDavAccount = null;
            }
            textView.setText(webDavAccount.getBaseUrl());
            AccountSetupBinding accountSetupBinding7 = this.binding;
            if (accountSetupBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding7 = null;
            }
            TextView textView2 = accountSetupBinding7.serverInput;
            WebDavAccount webDavAccount2 = this.remoteAccount;
            if (webDavAccount2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                webDavAccount2 = null;
            }
            textView2.setText(webDavAccount2.getUsername());
            WebDavAccount webDavAccount3 = this.remoteAccount;
            if (webDavAccount3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
                webDavAccount3 = null;
            }
            // When the account already has a base URL, the URL and username fields are locked, so
            // only the password can be changed for an existing account.
            if (!UrlUtils.isEmpty(webDavAccount3.getBaseUrl())) {
                AccountSetupBinding accountSetupBinding8 = this.binding;
                if (accountSetupBinding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    accountSetupBinding8 = null;
                }
                accountSetupBinding8.passwordInput.setEnabled(false);
                AccountSetupBinding accountSetupBinding9 = this.binding;
                if (accountSetupBinding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    accountSetupBinding9 = null;
                }
                accountSetupBinding9.serverInput.setEnabled(false);
            }
        } else {
            this.remoteAccount = new WebDavAccount();
        }
        WebDavAccount webDavAccount4 = this.remoteAccount;
        if (webDavAccount4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            webDavAccount4 = null;
        }
        // Both the connection and the login handler are created here, after remoteAccount is
        // settled, because doConnectAccount and the event handlers rely on them.
        this.remoteConnection = webDavAccount4.createSettings();
        WebDavAccount webDavAccount5 = this.remoteAccount;
        if (webDavAccount5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteAccount");
            webDavAccount5 = null;
        }
        this.authenticator = new WebdavLoginHandler(this, webDavAccount5);
        // Registration comes last so no event can reach the handlers before binding, authenticator
        // and remoteConnection are set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops a login that finishes after the activity is destroyed from being
        // delivered to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads and normalizes the three fields, stops at the first validation error, and otherwise
     * starts the login; it is also the certificate dialog's retry path.
     */
    public final void doConnectAccount(View view) {
        AccountSetupBinding accountSetupBinding = this.binding;
        String str = null;
        if (accountSetupBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding = null;
        }
        Editable text = accountSetupBinding.passwordInput.getText();
        // Leading and trailing whitespace is trimmed from the URL before the slash stripping
        // below.
        String url = String.valueOf(text != null ? StringsKt.trim(text) : null);
        // Strip trailing slashes from the server URL
        int end$iv = url.length() - 1;
        int last$iv = url.length();
        while (true) {
            if (end$iv < 0) {
                break;
            }
            int it$iv = end$iv;
            end$iv--;
            if (url.charAt(it$iv) != '/') {
                str = url.subSequence(0, last$iv).toString();
                break;
            }
            last$iv = end$iv + 1;
        }
        String str2 = str;
        String str3 = str2;
        if (str3 == null) {
            str = "";
        }
        this.serverUrl = str;
        AccountSetupBinding accountSetupBinding2 = this.binding;
        if (accountSetupBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding2 = null;
        }
        Editable text2 = accountSetupBinding2.serverInput.getText();
        // The username is trimmed like the URL.
        this.username = String.valueOf(text2 != null ? StringsKt.trim(text2) : null);
        AccountSetupBinding accountSetupBinding3 = this.binding;
        if (accountSetupBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountSetupBinding3 = null;
        }
        // The password is taken exactly as typed, so surrounding spaces are kept, and it may be
        // empty; no check below rejects an empty password.
        this.password = String.valueOf(accountSetupBinding3.emailInput.getText());
        if (Intrinsics.areEqual(this.serverUrl, "")) {
            AccountSetupBinding accountSetupBinding4 = this.binding;
            if (accountSetupBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding4 = null;
            }
            accountSetupBinding4.passwordLayout.setError(getString(StringResources.serverUrlRequiredError));
            return;
        } else if (!StringsKt.startsWith(this.serverUrl, "http://", false) && !StringsKt.startsWith(this.serverUrl, "https://", false)) {
            AccountSetupBinding accountSetupBinding5 = this.binding;
            if (accountSetupBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding5 = null;
            }
            accountSetupBinding5.passwordLayout.setError(getString(StringResources.invalidServerUrlError));
            return;
        } else if (Intrinsics.areEqual(this.username, "")) {
            AccountSetupBinding accountSetupBinding6 = this.binding;
            if (accountSetupBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding6 = null;
            }
            accountSetupBinding6.serverLayout.setError(getString(StringResources.usernameRequiredError));
            return;
        } else {
            // Validation passed: the button is handed to the AuthFlow, whose returned state is
            // kept for restoreButton, the progress bar shows and any old hint is hidden.
            AuthFlow authFlow = this.authenticator;
            if (authFlow == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authenticator");
                authFlow = null;
            }
            AccountSetupBinding accountSetupBinding7 = this.binding;
            if (accountSetupBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding7 = null;
            }
            this.authSession = authFlow.bindButton(accountSetupBinding7.button);
            AccountSetupBinding accountSetupBinding8 = this.binding;
            if (accountSetupBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding8 = null;
            }
            accountSetupBinding8.progressBar.setVisibility(View.VISIBLE);
            AccountSetupBinding accountSetupBinding9 = this.binding;
            if (accountSetupBinding9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountSetupBinding9 = null;
            }
            accountSetupBinding9.hintText.setVisibility(View.INVISIBLE);
            // Try to connect off the main thread and report the outcome via the event bus
            BackgroundExecutor.instance.execute(() -> {
                try {
                    WebdavConnection webdavConnection = this.remoteConnection;
                    if (webdavConnection == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("remoteConnection");
                        webdavConnection = null;
                    }
                    // The lambda reads serverUrl, username and password when it runs, so they are
                    // the values captured just before, unless another call has replaced them
                    // meanwhile.
                    webdavConnection.login(this.serverUrl, this.username, this.password);
                    EventBus.getDefault().post(new ConnectResult(true));
                } catch (RemoteException e) {
                    EventBus.getDefault().post(new ConnectResult(false));
                    Throwable cause = e.getCause();
                    if (cause instanceof CertificateCombinedException) {
                        EventBus.getDefault().post(cause);
                    }
                }
            });
        }
    }

    /**
     * Immutable event carrying the login outcome from the worker thread to onAccountConnectEvent.
     */
    public static final class ConnectResult {
        private final boolean success;

        public ConnectResult(boolean success) {
            this.success = success;
        }

        public final boolean getSuccess() {
            return this.success;
        }
    }

    /**
     * Holds no members; the public constructor that takes a DefaultConstructorMarker only
     * delegates to the private one and is what the static Companion field uses.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker it) {
            this();
        }
    }
}
