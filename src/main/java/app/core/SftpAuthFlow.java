/*
 * Runs the SFTP login for one account. startLogin logs a "login-try" event and launches
 * SftpAuthActivity with the account's id. handleResult then receives that activity's result code
 * and data. On success it writes the returned server, port, path, credentials and key fields
 * straight onto the account object passed in, so the caller sees the new values when onSuccess
 * runs.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.content.Intent;

import com.cylenex.sftp.SftpAuthActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.ActivityResultLauncher;

/**
 * Login flow of SFTP accounts: starts SftpAuthActivity and stores the values it returns on the
 * account.
 */
public final class SftpAuthFlow extends AuthFlow {
    public ServerAccount account;

    public SftpAuthFlow(BaseActivity activity, ServerAccount account) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
    }

    @Override
    public void handleResult(int resultCode, Intent intent) {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED.
        if (resultCode != -1) {
            // Any result code other than OK or canceled ends here, with no analytics event and
            // neither callback.
            if (resultCode != 0) {
                return;
            }
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onFailure();
            return;
        }
        // An OK result without data also returns quietly, and nothing on the account changes.
        if (intent == null) {
            return;
        }
        AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
        String server = intent.getStringExtra("server");
        int port = intent.getIntExtra("port", 0);
        String privateKey = intent.getStringExtra("privateKey");
        // The private key is logged as "[redacted]" when it is non-empty and as null otherwise.
        // Neither password is logged.
        FileLogger.debug("SftpAuthActivity.onActivityResult: server: {}, port: {}, username: {}, privateKey: {}",
                new Object[]{server, port, intent.getStringExtra("username"), privateKey != null && privateKey.length() > 0 ? "[redacted]" : null});
        // A missing server or username becomes an empty string. Path, password and key fields stay
        // null when absent, and a missing port reads as 0.
        this.account.setServer(server != null ? server : "");
        this.account.setPort(port);
        this.account.setPath(intent.getStringExtra("path"));
        String username = intent.getStringExtra("username");
        this.account.setUsername(username != null ? username : "");
        this.account.setPassword(intent.getStringExtra("password"));
        this.account.setPrivateKeyFileName(intent.getStringExtra("privateKeyFileName"));
        this.account.setPrivateKey(privateKey);
        this.account.setPrivateKeyPassword(intent.getStringExtra("privateKeyPassword"));
        onSuccess();
    }

    @Override
    public void startLogin(ActivityResultLauncher launcher) {
        Intrinsics.checkNotNullParameter(launcher, "launcher");
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        Intent intent = new Intent(getActivity(), SftpAuthActivity.class).putExtra("currentAccountId", this.account.getAccountId());
        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
        launcher.launch(intent);
    }
}
