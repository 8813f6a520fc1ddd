/*
 * Runs the login step of an auth flow: startLogin opens MegaLoginActivity for a result under a
 * fixed request code, and consumeActivityResult later picks out that code, stores the returned
 * session key on the account and reports success or failure to the base flow, while other request
 * codes go to the superclass.
 */
package com.cylenex.mega;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.cylenex.autosync.app.BaseActivity;
import app.core.AppUtils;
import app.core.AuthFlow;
import app.core.StorageAccount;

public class MegaAuthAction extends AuthFlow {
    private static final int REQUEST_LOGIN = 100;
    private StorageAccount mAccount;

    public MegaAuthAction(BaseActivity activity, StorageAccount account) {
        super(activity);
        mAccount = account;
    }

    @Override
    public boolean consumeActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            // Only RESULT_OK and RESULT_CANCELED fire a callback; any other result code for this
            // request is still reported as consumed, with neither callback run.
            if (resultCode == Activity.RESULT_OK) {
                AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
                // The key is read from the sessionKey extra; with no account it is dropped, but
                // onSuccess still runs.
                String sessionKey = data.getStringExtra("sessionKey");
                if (mAccount != null) {
                    mAccount.setSessionKey(sessionKey);
                }
                onSuccess();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
                onFailure();
            }
        } else {
            return super.consumeActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    @Override
    public void startLogin(ActivityResultLauncher<Intent> launcher) {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        Intent intent = new Intent(getActivity(), MegaLoginActivity.class);
        if (mAccount != null) {
            String currentAccountId = mAccount.getAccountId();
            intent.putExtra("currentAccountId", currentAccountId == null ? "<new account>" : currentAccountId);
        }
        // The result comes back through the hosting activity's onActivityResult.
        getActivity().startActivityForResult(intent, REQUEST_LOGIN);
    }
}
