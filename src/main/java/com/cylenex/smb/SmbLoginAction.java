/*
 * Drives SMB sign-in: startLogin opens SmbAuthActivity for a result under request code 100, and
 * onActivityResult copies the returned server, path, user, password and domain into the SmbAccount
 * before reporting success, or reports failure on cancel.
 */
package com.cylenex.smb;

import android.app.Activity;
import android.content.Intent;

import com.cylenex.autosync.sync.remote.CloudConnector;
import app.core.AppUtils;

import app.core.FileLogger;

public class SmbLoginAction extends CloudConnector {
    private SmbAccount account;

    SmbLoginAction(Activity context, SmbAccount account) {
        super(context);
        this.account = account;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 100, the one startLogin uses, is handled here; every other code goes to the
        // base class.
        if (requestCode != 100)
            return super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);

            String server = data.getStringExtra("server");
            String path = data.getStringExtra("path");
            String username = data.getStringExtra("username");
            String password = data.getStringExtra("password");
            String domain = data.getStringExtra("domain");
            // The password is read but kept out of this log line.
            FileLogger.debug("SmbAuthActivity.onActivityResult: server: {}, path: {}, username: {}, domain: {}", server, path, username, domain);

            // Save user login information
            account.setServer(server);
            account.setPath(path);
            account.setUsername(username);
            account.setPassword(password);
            account.setDomain(domain);
            // The fields are set first, so the account already holds the new login when
            // loginSucceeded is called.
            loginSucceeded();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            loginFailed();
        }

        // Any result for code 100 counts as handled, including codes other than OK and CANCELED,
        // which call neither callback.
        return true;
    }

    @Override
    public void startLogin() {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        Intent webDAVIntent = new Intent(context, SmbAuthActivity.class)
                .putExtra("currentAccountId", account.getAccountId());
        // The intent goes through the activity if set, else the fragment; with neither, nothing is
        // started.
        if (activity != null) {
            activity.startActivityForResult(webDAVIntent, 100);
        } else if (fragment != null) {
            fragment.startActivityForResult(webDAVIntent, 100);
        }
    }
}
