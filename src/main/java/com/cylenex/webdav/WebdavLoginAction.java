/*
 * Runs the interactive WebDAV login: startLogin opens WebdavAuthActivity for a result under
 * request code 100, and onActivityResult stores the returned URL, user and password in the
 * WebdavAccount, then signals success, or signals failure when the user cancels.
 */
package com.cylenex.webdav;

import android.app.Activity;
import android.content.Intent;

import com.cylenex.autosync.sync.remote.CloudConnector;
import app.core.AppUtils;

import app.core.FileLogger;

class WebdavLoginAction extends CloudConnector {
    private WebdavAccount account;

    WebdavLoginAction(Activity context, WebdavAccount account) {
        super(context);
        this.account = account;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than 100, the one startLogin uses, belong to the base class.
        if (requestCode != 100)
            return super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);

            String serverUrl = data.getStringExtra("serverUrl");
            String username = data.getStringExtra("username");
            String password = data.getStringExtra("password");
            FileLogger.debug("WebdavAuthActivity.onActivityResult: serverUrl: {}, username: {}",
                    serverUrl, username);

            // Save user login information
            account.setServerUrl(serverUrl);
            account.setUsername(username);
            // The password is kept as the account's auth token, which WebdavConnection later sends
            // as the basic-auth password.
            account.setAuthToken(password);

            loginSucceeded();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            loginFailed();
        }

        // Returns true for code 100 even when the result is neither OK nor CANCELED and no
        // callback fires.
        return true;
    }

    @Override
    public void startLogin() {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        Intent webDAVIntent = new Intent(context, WebdavAuthActivity.class)
                .putExtra("currentAccountId", account.getAccountId());
        if (activity != null) {
            activity.startActivityForResult(webDAVIntent, 100);
        } else if (fragment != null) {
            fragment.startActivityForResult(webDAVIntent, 100);
        }
    }
}
