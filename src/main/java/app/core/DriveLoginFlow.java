/*
 * Drives Google Drive sign-in through an activity result. startLogin logs an attempt and launches
 * the chooser intent from the account's connection, and handleResult decides the outcome. A
 * cancelled or empty result fails at once on the calling thread. Otherwise the chosen name is
 * selected and the fetch runs on TaskExecutor, with success or failure posted back to the UI
 * thread.
 */
package app.core;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drive.DriveConnection;

/**
 * Google Drive sign-in: the user picks a Google account in the account chooser, the connection
 * selects it, and the account info is then fetched and stored (fetchAccountInfo does that) off the main
 * thread.
 */
public final class DriveLoginFlow extends AuthFlow {
    private final DriveAccount account;

    public DriveLoginFlow(BaseActivity activity, DriveAccount account) {
        super(activity);
        this.account = account;
    }

    @Override
    public void startLogin(ActivityResultLauncher<Intent> launcher) {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        launcher.launch(account.createSettings().getAccountChooserIntent());
    }

    @Override
    public void handleResult(int resultCode, Intent data) {
        // Null data is treated like a missing account name.
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode != Activity.RESULT_OK || accountName == null) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onFailure();
            return;
        }
        DriveConnection connection = account.createSettings();
        connection.selectAccount(accountName);
        // Network work stays off the UI thread; only onSuccess and onFailure are posted back to
        // it.
        TaskExecutor.INSTANCE.execute(() -> {
            try {
                account.fetchAccountInfo();
                AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
                getActivity().runOnUiThread(this::onSuccess);
            } catch (Exception e) {
                FileLogger.error("Google Drive login failed", e);
                AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
                // Disconnects the connection the name was selected on, before failure is reported.
                connection.disconnect();
                getActivity().runOnUiThread(this::onFailure);
            }
        });
    }
}
