// Stand-in for MSAL's com.microsoft.identity.client.PublicClientApplication. No Microsoft sign-in service is
// reachable here: an interactive sign-in signs in the local user named by the login hint (or by the
// "msal.user" system property) and hands out a fresh access token; accounts are kept in the app's
// shared preferences so silent sign-in finds them after a restart. With the "msal.refuse" system
// property set the service refuses the sign-in (the user declined), as MSAL reports it: onError.
package com.microsoft.identity.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private final SharedPreferences accounts;

    private PublicClientApplication(Context context) {
        accounts = context.getSharedPreferences("msal_accounts", Context.MODE_PRIVATE);
    }

    /**
     * Ignores configFileResourceId, whereas MSAL reads the app's client id, redirect URI and
     * account mode from that raw resource.
     */
    public static IMultipleAccountPublicClientApplication createMultipleAccountPublicClientApplication(Context context, int configFileResourceId) throws InterruptedException, MsalException {
        return new PublicClientApplication(context);
    }

    @Override
    public List<IAccount> getAccounts() {
        List<IAccount> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : accounts.getAll().entrySet()) {
            list.add(new Account(e.getKey(), String.valueOf(e.getValue())));
        }
        return list;
    }

    /**
     * Shows no sign-in screen and ignores the activity and scopes, whereas MSAL opens an
     * interactive prompt from the activity and asks for those scopes.
     */
    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        if (Boolean.getBoolean("msal.refuse")) {
            parameters.callback.onError(new MsalException("access_denied: the user declined to sign in"));
            return;
        }
        String username = !TextUtils.isEmpty(parameters.loginHint) ? parameters.loginHint : System.getProperty("msal.user", "user@localhost");
        Account account = new Account(UUID.nameUUIDFromBytes(username.toLowerCase().getBytes()).toString(), username);
        accounts.edit().putString(account.id, account.username).commit();
        Logger.getInstance().log(Logger.LogLevel.INFO, "signed in " + username);
        parameters.callback.onSuccess(new Result(account));
    }

    /**
     * Checks only that the account is stored and ignores scopes, authority and forceRefresh, then
     * makes a new token on each call; MSAL serves a cached token until forceRefresh or expiry.
     */
    @Override
    public IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters) throws MsalException {
        IAccount account = parameters.account;
        if (account == null || !accounts.contains(account.getId())) {
            throw new MsalUiRequiredException("No signed-in account, interactive sign-in required");
        }
        return new Result(account);
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        try {
            acquireTokenSilent(parameters);
        } catch (MsalException e) {
            Logger.getInstance().log(Logger.LogLevel.ERROR, e.toString());
        }
    }

    @Override
    public void removeAccount(IAccount account, RemoveAccountCallback callback) {
        accounts.edit().remove(account.getId()).commit();
        callback.onRemoved();
    }

    private static final class Account implements IAccount {
        final String id;
        final String username;

        Account(String id, String username) {
            this.id = id;
            this.username = username;
        }

        @Override
        public String getId() { return id; }

        @Override
        public String getUsername() { return username; }
    }

    private static final class Result implements IAuthenticationResult {
        private final IAccount account;
        private final String accessToken = UUID.randomUUID().toString();
        private final Date expiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);

        Result(IAccount account) {
            this.account = account;
        }

        @Override
        public IAccount getAccount() { return account; }

        @Override
        public String getAccessToken() { return accessToken; }

        @Override
        public Date getExpiresOn() { return expiresOn; }
    }
}
