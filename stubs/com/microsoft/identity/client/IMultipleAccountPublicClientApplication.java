// Stand-in for MSAL's com.microsoft.identity.client.IMultipleAccountPublicClientApplication: an app that keeps several signed-in accounts.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IMultipleAccountPublicClientApplication {
    interface RemoveAccountCallback {
        void onRemoved();

        void onError(MsalException exception);
    }

    List<IAccount> getAccounts() throws InterruptedException, MsalException;

    void acquireToken(AcquireTokenParameters parameters);

    IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters) throws MsalException, InterruptedException;

    void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters);

    void removeAccount(IAccount account, RemoveAccountCallback callback);
}
