package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

/**
 * Stand-in for google-api-client-android's GoogleAccountCredential, whose token comes from Google
 * Play services (GoogleAuthUtil), which this host does not have. The account is chosen with
 * Android's own account chooser; the token is a plain one naming the chosen account, and every
 * request carries it as a Bearer token.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
    private final Context context;
    private final String scope;
    private Account selectedAccount;

    public GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, "oauth2: " + String.join(" ", scopes));
    }

    public final GoogleAccountCredential setSelectedAccount(Account account) {
        this.selectedAccount = account;
        return this;
    }

    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        // Any name gives an account here, even one not on the device; the library looks the name
        // up and keeps null when it is missing.
        this.selectedAccount = accountName == null ? null : new Account(accountName, "com.google");
        return this;
    }

    public final Account getSelectedAccount() {
        return selectedAccount;
    }

    public final String getSelectedAccountName() {
        return selectedAccount == null ? null : selectedAccount.name;
    }

    public final Context getContext() {
        return context;
    }

    public final String getScope() {
        return scope;
    }

    public final Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(selectedAccount, null, new String[] { "com.google" },
                null, null, null, null);
    }

    public String getToken() {
        return selectedAccount == null ? null : "stand-in:" + selectedAccount.name;
    }

    @Override
    public void initialize(HttpRequest request) {
        // Only sets the header; the library also clears the token and retries once on a 401.
        request.getHeaders().setAuthorization("Bearer " + getToken());
    }
}
