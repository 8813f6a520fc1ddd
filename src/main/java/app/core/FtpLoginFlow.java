/*
 * Runs the FTP sign-in as an activity-result round trip. startLogin sends FtpAuthActivity the
 * account id. handleResult copies the connection fields from the returned intent onto the same
 * FtpAccount instance and calls onSuccess, or calls onFailure on cancel. Analytics events mark the
 * try, the success and the failure.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.content.Intent;

import com.cylenex.ftp.FtpAuthActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.ActivityResultLauncher;

/**
 * Login flow of FTP and FTPS accounts: starts FtpAuthActivity and stores the values it returns on
 * the account.
 */
public final class FtpLoginFlow extends AuthFlow {
    public FtpAccount account;

    public FtpLoginFlow(BaseActivity activity, FtpAccount account) {
        super(activity);
        // Both checks throw when their argument is null, so account is non-null from here on.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
    }

    @Override
    public void handleResult(int resultCode, Intent intent) {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED.
        if (resultCode != -1) {
            // A result code other than OK or cancel ends the flow with neither callback.
            if (resultCode != 0) {
                return;
            }
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onFailure();
            return;
        }
        // An OK result without data also returns with neither callback and leaves the account
        // unchanged.
        if (intent == null) {
            return;
        }
        AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
        String server = intent.getStringExtra("server");
        // Missing extras give null for the strings and 0 for encryption and port, and those values
        // are written to the account as they are.
        int encryption = intent.getIntExtra("encryption", 0);
        int port = intent.getIntExtra("port", 0);
        String path = intent.getStringExtra("path");
        String username = intent.getStringExtra("username");
        FileLogger.debug("FtpAuthActivity.onActivityResult: server: {}, encryption: {}, port: {}, path: {}, username: {}",
                new Object[]{server, encryption, port, path, username});
        this.account.setServer(server);
        this.account.setEncryption(encryption);
        this.account.setPort(port);
        this.account.setPath(path);
        this.account.setUsername(username);
        // The password goes from the intent to the account and is not part of the debug line
        // above.
        this.account.setPassword(intent.getStringExtra("password"));
        onSuccess();
    }

    @Override
    public void startLogin(ActivityResultLauncher launcher) {
        Intrinsics.checkNotNullParameter(launcher, "launcher");
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        Intent intent = new Intent(getActivity(), FtpAuthActivity.class).putExtra("currentAccountId", this.account.getAccountId());
        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
        launcher.launch(intent);
    }
}
