package app.core;

import android.content.Intent;

import com.cylenex.smb.SmbAuthActivity;

public final class SmbLoginHandler extends AuthFlow {
    public Account account;

    public SmbLoginHandler(HostActivity activity, Account account) {
        gJ.f(activity, "activity");
        gJ.f(account, "account");
        super(activity);
        this.account = account;
    }

    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED. A cancel counts as a failed login, and any
        // other code is ignored.
        if (resultCode != -1) {
            if (resultCode != 0) {
                return;
            }
            AppUtils.trackEvent(AppUtils.INSTANCE, "login-fail", null, 2, null);
            onLoginFailed();
            return;
        }
        // An OK result without data tracks nothing and fires neither callback.
        if (intent == null) {
            return;
        }
        AppUtils.trackEvent(AppUtils.INSTANCE, "login-success", null, 2, null);
        String server = intent.getStringExtra("server");
        String path = intent.getStringExtra("path");
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        String domain = intent.getStringExtra("domain");
        // The log line leaves out the password, which is still stored on the account below.
        Logger2.log("SmbAuthActivity.onActivityResult: server: {}, path: {}, username: {}, domain: {}", new Object[]{server, path, username, domain});
        this.account.setServer(server);
        this.account.setPath(path);
        this.account.setUsername(username);
        this.account.setPassword(password);
        this.account.setDomain(domain);
        onLoginSucceeded();
    }

    @Override
    public void startLogin(j3 launcher) {
        gJ.f(launcher, "launcher");
        AppUtils.trackEvent(AppUtils.INSTANCE, "login-try", null, 2, null);
        // Only the account id goes to the auth activity. The entered values come back as extras in
        // onActivityResult.
        Intent intentPutExtra = new Intent(getActivity(), SmbAuthActivity.class).putExtra("currentAccountId", this.account.getId());
        gJ.e(intentPutExtra, "putExtra(...)");
        launcher.a(intentPutExtra);
    }
}
