package com.cylenex.mega;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.sync.remote.CloudConnector;
import app.core.AppUtils;

public class MegaAuthAction extends CloudConnector {
    private static final int REQUEST_LOGIN = 100;
    private MegaAccount mAccount;

    public MegaAuthAction(Activity activity, MegaAccount account) {
        super(activity);
        mAccount = account;
    }

    /**
     * Only REQUEST_LOGIN is handled here. A result code other than OK or CANCELED is consumed with
     * no callback.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
                // If the extra is absent, getStringExtra gives null, and the account stays logged
                // out.
                String sessionKey = data.getStringExtra("sessionKey");
                mAccount.setSessionKey(sessionKey);
                onLoginSuccess();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
                onLoginFailed();
            }
        } else {
            return super.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    @Override
    public void startLogin() {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        Intent intent = new Intent(mContext, MegaLoginActivity.class);
        if (mAccount != null) {
            String currentAccountId = mAccount.getAccountId();
            // The placeholder marks a login for an account that has no id yet.
            intent.putExtra("currentAccountId", currentAccountId == null ? "<new account>" : currentAccountId);
        }
        // The activity is preferred over the fragment. With neither, no login screen is started.
        Activity activity = mActivity;
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            Fragment fragment = mFragment;
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_LOGIN);
            }
        }
    }
}
