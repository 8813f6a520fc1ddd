/*
 * Hands sign-in to the settings object the account creates and maps its two callbacks onto
 * AuthFlow's onSuccess and onFailure. Both are posted to the UI thread, whichever thread the
 * callback ran on.
 */
package app.core;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.cylenex.autosync.app.BaseActivity;

/**
 * Signs a OneDrive account in through its connection's Microsoft sign-in and reports back on the main
 * thread; the hosting screen then fetches and stores the account info.
 */
public final class OneDriveLoginFlow extends AuthFlow {
    private final OneDriveAccount account;

    public OneDriveLoginFlow(BaseActivity activity, OneDriveAccount account) {
        super(activity);
        this.account = account;
    }

    @Override
    public void startLogin(ActivityResultLauncher<Intent> launcher) {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        account.createSettings().login(getActivity(), new Callback2() {
            @Override
            public void onFailure(Exception e) {
                // Only this path writes the error log and the "login-fail" event; a false result
                // in onResult reports failure without either.
                FileLogger.error("OneDrive login failed", e);
                AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
                getActivity().runOnUiThread(OneDriveLoginFlow.this::onFailure);
            }

            @Override
            public void onResult(boolean success) {
                // The early return keeps onSuccess from also being posted after a failure.
                if (!success) {
                    getActivity().runOnUiThread(OneDriveLoginFlow.this::onFailure);
                    return;
                }
                AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
                getActivity().runOnUiThread(OneDriveLoginFlow.this::onSuccess);
            }
        });
    }
}
