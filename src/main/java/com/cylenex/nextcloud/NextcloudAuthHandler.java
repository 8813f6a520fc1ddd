/*
 * Drives Nextcloud and ownCloud login by starting NextcloudAuthActivity under request code 100.
 * When that activity returns, the handler copies its server URL, username and token into the
 * account, then reports success or failure to the base class.
 */
package com.cylenex.nextcloud;

import android.app.Activity;
import android.content.Intent;

import com.cylenex.autosync.sync.remote.RemoteAuthenticator;
import app.core.AppUtils;

import app.core.FileLogger;

public class NextcloudAuthHandler extends RemoteAuthenticator {

    private NextcloudAccount account;

    NextcloudAuthHandler(Activity activity, NextcloudAccount account) {
        super(activity);
        this.account = account;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are left to the base class.
        if (requestCode != 100)
            return super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
            String serverUrl = data.getStringExtra("serverUrl");
            String username = data.getStringExtra("username");
            // The extra named password is what gets stored as the auth token; the log line below
            // leaves it out.
            String token = data.getStringExtra("password");

            FileLogger.info("NextcloudAuthActivity.onActivityResult: serverUrl: {}, username: {}", serverUrl, username);
            account.setServerUrl(serverUrl);
            account.setUserName(username);
            account.setAuthToken(token);
            onLoginSuccess();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onLoginFailed();
        }
        // Returns true for every request code 100 result, including result codes other than OK and
        // CANCELED, which trigger neither callback.
        return true;
    }

    @Override
    public void startLogin() {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);

        Intent intent = new Intent(context, NextcloudAuthActivity.class)
                .putExtra("cloudName", account.getTypeName())
                .putExtra("currentAccountId", account.getAccountId());

        // Launches from the activity when one is set, else from the fragment; with neither, no
        // login screen starts.
        if (activity != null)
            activity.startActivityForResult(intent, 100);
        else if (fragment != null)
            fragment.startActivityForResult(intent, 100);
    }

}
