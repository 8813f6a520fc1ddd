/*
 * Connects a WebdavAccount to a WebDAV server through the Nextcloud connection machinery with
 * basic credentials. The constructor restores a client from stored account fields; login builds a
 * new client and checks it by reading root metadata; updateAccountInfo then writes the client's
 * URL and credentials plus quota back into the account; isStillLoggedIn repeats login with the
 * stored values.
 */
package com.cylenex.webdav;

import android.content.Context;
import android.net.Uri;

import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.util.AppContext;
import com.cylenex.nextcloud.NextcloudConnection;
import com.cylenex.nextcloud.QuotaInfo;
import com.cylenex.nextcloud.QuotaOperation;

import tt.BasicCredentials;
import tt.CredentialsFactory;
import tt.Logger;

public class WebdavConnection extends NextcloudConnection {
    WebdavConnection(WebdavAccount account) {
        remoteAccount = account;
        String serverUrl = account.getServerUrl();
        // With no stored URL no client is created here; login creates one.
        if (serverUrl != null) {
            Context context = AppContext.getContext();
            client = WebdavClient.create(Uri.parse(serverUrl), context);
            // The stored authToken is the password.
            client.setCredentials(CredentialsFactory.newBasicCredentials(account.getUsername(), account.getAuthToken()));
        }
    }

    @Override
    public void login(String serverUrl, String username, String password) throws RemoteException {
        Logger.e("WebdavConnection.login: serverUrl={} username={}", serverUrl, username);
        Context context = AppContext.getContext();
        client = WebdavClient.create(Uri.parse(serverUrl), context);

        client.setCredentials(CredentialsFactory.newBasicCredentials(username, password));
        // Root metadata doubles as the credential check: null means the URL or login was rejected
        // and raises AuthRemoteException. The new client is already assigned even when this
        // throws.
        if (getFileMetadata("/") == null) throw new AuthRemoteException("URL not found");
    }

    @Override
    protected void updateAccountInfo() {
        // Save user login information
        String serverUrl = client.getBaseUri().toString();
        // The cast holds because login and the constructor only set basic credentials.
        BasicCredentials credentials = (BasicCredentials)client.getCredentials();
        String username = credentials.getUsername();
        String password = credentials.getPassword();

        WebdavAccount account = (WebdavAccount)remoteAccount;

        account.setServerUrl(serverUrl);
        account.setUsername(username);
        account.setAuthToken(password);

        // For user "u" and base URI U the id is "WebDAV:u@U", so the same user on two servers gets
        // two ids.
        String accountId = "WebDAV:" + username + "@" + serverUrl;
        account.setAccountId(accountId);

        RemoteOperationResult result;

        // Total and used quota
        result = new QuotaOperation("/").execute(client);
        long usedQuota = 0;
        long totalQuota = 0;
        // Quota is only read when result.k() is true; otherwise both values stay 0.
        if (result.k()) {
            long availableQuota;
            QuotaInfo quota = (QuotaInfo)result.c().get(0);
            // A negative used value leaves both at 0 and a negative available value leaves total
            // at 0; used 300 with available 700 gives total 1000.
            if (quota.used >= 0) {
                usedQuota = quota.used;
                if ((availableQuota = quota.available) >= 0)
                    totalQuota = usedQuota + availableQuota;
            }
        }
        account.setUsedQuota(usedQuota);
        account.setTotalQuota(totalQuota);
    }

    @Override
    public boolean isStillLoggedIn() {
        Logger.e("WebdavConnection.isStillLoggedIn");

        if (!isAuthenticated())
            return false;

        if (!(remoteAccount instanceof WebdavAccount))
            return false;

        WebdavAccount account = (WebdavAccount) remoteAccount;
        try {
            // login swaps in a fresh client, so a successful check also refreshes the connection.
            login(account.getServerUrl(),
               account.getUsername(),
               account.getAuthToken());
        } catch (AuthRemoteException e) {
            // User is logged out
            Logger.e("WebdavConnection.isStillLoggedIn: auth error", e);
            return false;
        } catch (RemoteException e) {
            // Remote error
            Logger.e("WebdavConnection.isStillLoggedIn: error", e);
            // Only certificate failures count as logged out; other remote errors fall through to
            // true.
            if (e.getCause() instanceof CertificateCombinedException)
                return false;
        }
        return true;
    }
}
