/*
 * Receives the outcome of removing an account from an MSAL multiple-account app and only logs it
 * at debug level. It holds the account so that both success and error can report its id and
 * username.
 */
package app.core;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public final class LogoutCallback implements IMultipleAccountPublicClientApplication.RemoveAccountCallback {

    public final IAccount account;

    public LogoutCallback(IAccount account) {
        this.account = account;
    }

    @Override
    public void onRemoved() {
        FileLogger.debug("MsalAuth.logout: account removed id={} username={}", account.getId(), account.getUsername());
    }

    @Override
    public void onError(MsalException e) {
        FileLogger.debug("MsalAuth.logout: error removing account id={} username={}", account.getId(), account.getUsername(), e);
    }
}
