/*
 * Runs the SMB login step of an AuthFlow. startLogin opens SmbAuthActivity for the current
 * account, and handleResult later copies the returned connection fields into that same
 * ShareAccount before signalling success. Each stage logs an analytics event: try, success or
 * fail.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.content.Intent;

import com.cylenex.smb.SmbAuthActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.ActivityResultLauncher;

public final class SmbLoginHandler extends AuthFlow {
    public ShareAccount account;

    public SmbLoginHandler(BaseActivity activity, ShareAccount account) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
    }

    @Override
    public void handleResult(int resultCode, Intent intent) {
        // -1 and 0 are Android's RESULT_OK and RESULT_CANCELED; any other code is ignored and
        // neither callback runs.
        if (resultCode != -1) {
            if (resultCode != 0) {
                return;
            }
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onFailure();
            return;
        }
        // A successful result with no data intent is dropped silently, so onSuccess is not called.
        if (intent == null) {
            return;
        }
        AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
        String server = intent.getStringExtra("server");
        String path = intent.getStringExtra("path");
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        String domain = intent.getStringExtra("domain");
        // The password is read but left out of this debug line.
        FileLogger.debug("SmbAuthActivity.onActivityResult: server: {}, path: {}, username: {}, domain: {}", new Object[]{server, path, username, domain});
        this.account.setServer(server);
        this.account.setPath(path);
        this.account.setUsername(username);
        this.account.setPassword(password);
        this.account.setDomain(domain);
        onSuccess();
    }

    @Override
    public void startLogin(ActivityResultLauncher launcher) {
        Intrinsics.checkNotNullParameter(launcher, "launcher");
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        // Passes the account id so the auth screen can tell which account it is editing.
        Intent intentPutExtra = new Intent(getActivity(), SmbAuthActivity.class).putExtra("currentAccountId", this.account.getAccountId());
        Intrinsics.checkNotNullExpressionValue(intentPutExtra, "putExtra(...)");
        launcher.launch(intentPutExtra);
    }
}
