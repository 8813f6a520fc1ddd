/*
 * Runs the Box OAuth sign-in: startLogin opens the SDK's OAuth activity with request code 100 from
 * the inherited activity, or else the fragment, and onActivityResult handles that code when it
 * returns. A returned session is stored on the account's connection and saved through the account
 * before onLoginSucceeded is called, while other request codes go to the superclass.
 */
package com.cylenex.box;

import android.app.Activity;
import android.content.Intent;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.OAuthActivity;
import com.cylenex.autosync.sync.remote.CloudConnector;
import app.core.AppUtils;

public class BoxLoginHandler extends CloudConnector {
    /**
     * Taken from the account at construction; a successful login writes its session into this
     * connection.
     */
    private BoxConnection connection;

    public BoxLoginHandler(Activity activity, BoxAccount account) {
        super(activity);
        this.connection = account.getConnection();
    }

    @Override
    public void startLogin() {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        Intent intent = OAuthActivity.createOAuthActivityIntent(context,
                com.box.androidsdk.content.BoxConfig.CLIENT_ID,
                com.box.androidsdk.content.BoxConfig.CLIENT_SECRET,
                com.box.androidsdk.content.BoxConfig.REDIRECT_URL, false);
        if (activity != null) {
            // Request code 100 must match the case in onActivityResult, or the result would be
            // passed to the superclass instead.
            activity.startActivityForResult(intent, 100);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, 100);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
                    // The session is read from the "authinfo" extra; if it is absent the login is
                    // reported as failed.
                    BoxAuthentication.BoxAuthenticationInfo accountAuthInfo = (BoxAuthentication.BoxAuthenticationInfo) data.getSerializableExtra("authinfo");
                    if (accountAuthInfo != null) {
                        connection.setAuthInfo(accountAuthInfo);
                        connection.getAccount().saveAuthInfo(accountAuthInfo);
                        onLoginSucceeded();
                    } else {
                        onLoginFailed();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
                    onLoginFailed();
                }
                // Code 100 is reported as handled whatever the result code was.
                return true;
            }

            default:
                return super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
