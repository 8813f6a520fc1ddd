/*
 * Signs a user in to Microsoft identity through MSAL and keeps the resulting account, access token
 * and expiry for Graph calls. A single multiple-account client app is created lazily and reused,
 * and on creation it loads the accounts MSAL already knows; loginSilent searches those by the id
 * stored in the settings. login runs the interactive flow and reports through a Callback2,
 * loginSilent blocks while it renews the token, and logout removes the account and clears the
 * token. MSAL's own logging is routed into FileLogger and limited to errors.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.app.Activity;
import android.text.TextUtils;

import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.Logger;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalDeclinedScopeException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class MsalAuth {
    
    /**
     * Must stay above the static block below, which calls init on it; static initializers run in
     * text order, so a later declaration would still be null there.
     */
    public static final Companion Companion = new Companion();

    static {
        Companion.init(Companion);
        Logger.getInstance().setExternalLogger((tag, level, message, containsPII) -> log(tag, level, message, containsPII));
    }
    
    /**
     * Requested by interactive login, and by silent login when the settings ask for extended
     * scopes.
     */
    public static final String[] DEFAULT_SCOPES = {
            "User.Read",
            "Files.ReadWrite.All",
            "Sites.ReadWrite.All"
    };
    
    /**
     * DEFAULT_SCOPES without Sites.ReadWrite.All; loginSilent uses it when extended scopes are
     * off.
     */
    public static final String[] LIMITED_SCOPES = {
        "User.Read", "Files.ReadWrite.All"
    };

    /**
     * Supplies the stored MSAL account id and the scope choice used by silent login.
     */
    public final OneDriveAccount settings;
    /**
     * Built on first use by getOrCreateApp; it stays null while creation fails, so each later call
     * tries again.
     */
    public IMultipleAccountPublicClientApplication msalApp;
    /**
     * Raw list of IAccount fetched only when the app is created; never null once getOrCreateApp
     * has run.
     */
    public List cachedAccounts;
    /**
     * Non-null means logged in; set by a successful login or by the id match in loginSilent, and
     * cleared by logout.
     */
    public IAccount account;
    public String accessToken;
    /**
     * Drives the early refresh in loginSilent; logout leaves it unchanged.
     */
    public Date accessTokenExpiresOn;
    
    public MsalAuth(OneDriveAccount settings) {
        this.settings = settings;
    }

    /**
     * Maps MSAL levels onto FileLogger, formatted as "(tag) message": ERROR goes to error, WARNING
     * to warn, and null or any other level to verbose.
     */
    public static final void log(String tag, Logger.LogLevel level, String message, boolean containsPII) {
        if (level == null) {
            FileLogger.verbose("({}) {}", tag, message);
            return;
        }
        switch (level) {
            case ERROR:
                FileLogger.error("({}) {}", tag, message);
                break;
            case WARNING:
                FileLogger.warn("({}) {}", tag, message);
                break;
            default:
                FileLogger.verbose("({}) {}", tag, message);
                break;
        }
    }
    
    /**
     * Checks only for a held account, not whether its token is still valid.
     */
    public final boolean isLoggedIn() {
        return account != null;
    }

    /**
     * URL of Microsoft Graph HTTP endpoint; the "onedrive.graph.url" system property points it elsewhere
     */
    public final String getGraphBaseUrl() {
        return System.getProperty("onedrive.graph.url", "https://graph.microsoft.com/v1.0");
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getEmail() {
        return account == null ? null : account.getUsername();
    }

    public final String getAccountId() {
        // Unique id of the login account
        return account == null ? null : account.getId();
    }

    /**
     * Starts interactive sign-in from activity with DEFAULT_SCOPES and the login hint.
     * authListener gets onResult(true) on success, onResult(false) on cancel, and onFailure when
     * the app can't be created or on errors other than declined scopes.
     */
    public final synchronized void login(final Activity activity, final Callback2 authListener, String loginHint) {
        final IMultipleAccountPublicClientApplication app = getOrCreateApp();
        if (app == null) {
            authListener.onFailure(new Exception("Can't create MSAL app"));
            return;
        }

        app.acquireToken(
                new AcquireTokenParameters.Builder()
                    .startAuthorizationFromActivity(activity)
                    .withScopes(kotlin.collections.ArraysKt.asList(MsalAuth.DEFAULT_SCOPES))
                    .withLoginHint(loginHint)
                    .withCallback(
                        new AuthenticationCallback() {
                            @Override
                            public void onCancel() {
                                FileLogger.debug("User cancelled login");
                                authListener.onResult(false);
                            }

                            @Override
                            public void onError(MsalException e) {
                                if (e instanceof MsalDeclinedScopeException) {
                                    MsalDeclinedScopeException ex = (MsalDeclinedScopeException)e;
                                    FileLogger.debug("Declined scopes: {}", ex.getDeclinedScopes());
                                    // Handle silent consent only for the scopes that were consented
                                    app.acquireTokenSilentAsync(ex.getSilentParametersForGrantedScopes());
                                } else {
                                    // Handle other exceptions
                                    FileLogger.error("Can't login", e);
                                    authListener.onFailure(e);
                                }
                            }

                            @Override
                            public void onSuccess(IAuthenticationResult authenticationResult) {
                                // Stores account, token and expiry for the getters and for the
                                // early-refresh check in loginSilent.
                                account = authenticationResult.getAccount();
                                accessToken = authenticationResult.getAccessToken();
                                accessTokenExpiresOn = authenticationResult.getExpiresOn();
                                FileLogger.debug("MsalAuth.login: account: id={} username={}",
                                        account.getId(), account.getUsername());
                                // Only a ten-character prefix of the token is written to the log.
                                FileLogger.debug("MsalAuth.login: accessToken: {}", getAccessToken() == null ? null : (getAccessToken().substring(0, 10) + "..."));
                                FileLogger.debug("MsalAuth.login: accessToken expiresOn: {}", authenticationResult.getExpiresOn());
                                authListener.onResult(true);
                            }
                        }
                    )
                .build()
        );
    }
    
    /**
     * Blocks current thread!
     */
    public final synchronized void loginSilent(final boolean forceRefresh) {
        final IMultipleAccountPublicClientApplication app = getOrCreateApp();
        if (app == null) {
            return;
        }

        // With no break, the last cached account whose id matches wins; if none matches, an
        // account held from earlier is kept.
        String accountId = settings.getMsalAccountId();
        for(IAccount acc: (List<IAccount>) cachedAccounts) {
            if (TextUtils.equals(accountId, acc.getId())) {
                account = acc;
            }
        }
        // No match and no earlier account means there is nothing to refresh, so no token is
        // requested.
        if (account == null) {
            FileLogger.error("MsalAuth.loginSilent: can't find MSAL account id={} email={}",
                    settings.getAccountId(), settings.getDisplayLabel());
            return;
        }

        FileLogger.verbose("MsalAuth.loginSilent: account: id={} username={} forceRefreshToken={} accessToken={} accessTokenExpiresOn={}",
                account.getId(),
                account.getUsername(),
                forceRefresh,
                accessToken == null ? null : accessToken.substring(0, 10) + "...",
                accessTokenExpiresOn);

        boolean forceRefreshToken;
        // Refreshes early when the known token expires within 20 minutes: an expiry 10 minutes
        // ahead gives 10 < 20 and forces a refresh, while 30 minutes ahead keeps the caller's
        // flag. With no known expiry the caller's flag is used as given.
        if (!forceRefresh && accessTokenExpiresOn != null && accessTokenExpiresOn.getTime() < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(20)) {
            forceRefreshToken = true;
            FileLogger.verbose("MsalAuth.loginSilent: token expires soon, force refresh accessTokenExpiresOn={}", accessTokenExpiresOn);
        } else {
            forceRefreshToken = forceRefresh;
        }

        try {
            // Synchronous MSAL call, which is where the thread blocks; the common authority is
            // used.
            IAuthenticationResult authenticationResult = app.acquireTokenSilent(
                new AcquireTokenSilentParameters.Builder()
                    .withScopes(kotlin.collections.ArraysKt.asList(settings.useExtendedScopes() ? DEFAULT_SCOPES : LIMITED_SCOPES))
                    .forAccount(account)
                    .fromAuthority("https://login.microsoftonline.com/common")
                    .forceRefresh(forceRefreshToken)
                    .build()
            );
            // Replacing the expiry here lets the next call's early-refresh check see the new
            // value.
            account = authenticationResult.getAccount();
            accessToken = authenticationResult.getAccessToken();
            accessTokenExpiresOn = authenticationResult.getExpiresOn();
            FileLogger.verbose("MsalAuth.loginSilent: accessToken: {}", accessToken == null ? null : (accessToken.substring(0, 10) + "..."));
            FileLogger.verbose("MsalAuth.loginSilent: forceRefreshToken={} accessTokenExpiresOn: {}", forceRefreshToken, accessTokenExpiresOn);
        } catch (MsalUiRequiredException ex) {
            FileLogger.error("MsalAuth.loginSilent: failed, UI (re)login required", ex);
            logout();
        } catch (Exception ex) {
            FileLogger.error("MsalAuth.loginSilent: failed", ex);
            if (ex instanceof MsalDeclinedScopeException) {
                MsalDeclinedScopeException dsEx = (MsalDeclinedScopeException)ex;
                FileLogger.error("Declined scopes: {}", dsEx.getDeclinedScopes());
            }
            else {
                // Classes missing at runtime: drop the account so the user logs in again
                for (Throwable e = ex; e != null; e = e.getCause()) {
                    if (e instanceof NoClassDefFoundError || e instanceof ClassNotFoundException) {
                        FileLogger.error("MsalAuth.loginSilent: failed, unexpected exception, re-login required", ex);
                        logout();
                    }
                }
            }
        }
    }
    
    
    /**
     * Asks MSAL to remove the account, with LogoutCallback only logging the outcome, and clears
     * account and token at once without waiting for it; with no account or no app it just clears
     * them.
     */
    public final synchronized void logout() {
        if (account != null) {
            FileLogger.debug("MsalAuth.logout: account id={} username={}", account.getId(), account.getUsername());
    
            final IMultipleAccountPublicClientApplication app = getOrCreateApp();
            if (app != null) {
                app.removeAccount(
                    account,
                    new LogoutCallback(account)
                );
            }
        }
        account = null;
        accessToken = null;
    }

    
    /**
     * Creates the app once from AppContext and the raw MSAL config. On MsalException or
     * InterruptedException msalApp stays null and null is returned, so callers must check for it.
     */
    private synchronized IMultipleAccountPublicClientApplication getOrCreateApp() {
        if (this.msalApp != null) {
            return msalApp;
        }
        try {
            this.msalApp = PublicClientApplication.createMultipleAccountPublicClientApplication(
                    AppContext.get(),
                    RawResources.msalConfig
            );
            // Applies the logger settings again now that the app exists, as was done at class
            // load.
            Companion.init(Companion);
            // Blocking fetch of the accounts MSAL already holds; later sign-ins do not update this
            // list.
            cachedAccounts = msalApp.getAccounts();
        } catch (final MsalException ex) {
            FileLogger.error("Fatal error: can't create MSAL app", ex);
        } catch (final InterruptedException ex) {
            FileLogger.error("Fatal error: can't create MSAL app", ex);
        }
        // Keeps the list non-null even when creation or the account fetch failed.
        if (cachedAccounts == null) {
            cachedAccounts = new ArrayList();
        }
        return msalApp;
    }

    public static final class Companion {
        public Companion() {
        }
        
        public static final void init(Companion companion) {
            companion.configureLogger();
        }

        /**
         * Turns off logcat output and PII, and limits MSAL logging to errors.
         */
        private final void configureLogger() {
            Logger.getInstance().setEnableLogcatLog(false);
            Logger.getInstance().setLogLevel(Logger.LogLevel.ERROR);
            Logger.getInstance().setEnablePII(false);
        }
    }


}
