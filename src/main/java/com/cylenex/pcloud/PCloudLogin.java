package com.cylenex.pcloud;

import android.content.Intent;

import org.jetbrains.annotations.NotNull;

import app.core.ActivityResultLauncher;
import app.core.AppUtils;
import app.core.AuthFlow;
import app.core.HostActivity;
import app.core.Intrinsics;
import app.core.PCloudAccount;

public final class PCloudLogin extends AuthFlow {
    public PCloudLogin(@NotNull HostActivity activity, @NotNull PCloudAccount account) {
        super(activity);
        Intrinsics.f(activity, "activity");
        Intrinsics.f(account, "account");
        this.account = account;
    }

    private @NotNull PCloudAccount account;

    @Override
    public void checkLogin() {
        // accessToken is non-null only when the last sign-in redirect passed the state check and
        // carried a non-empty token.
        var accessToken = PCloudAuthActivity.Companion.getAccessToken();
        if (accessToken != null) {
            account.updateTokens(accessToken, PCloudAuthActivity.Companion.getHostname());
            AppUtils.logEvent$default(AppUtils.INSTANCE, "login-success", null, 2, null);
            onSuccess();
        } else {
            AppUtils.logEvent$default(AppUtils.INSTANCE, "login-fail", null, 2, null);
            onFailure();
        }
    }

    @Override
    public void startLogin(@NotNull ActivityResultLauncher launcher) {
        Intrinsics.f(launcher, "launcher");

        AppUtils.logEvent$default(AppUtils.INSTANCE, "login-try", null, 2, null);
        var intent = new Intent(getActivity(), PCloudAuthActivity.class);
        // The launch result carries no data. The token returns only through PCloudAuthActivity's
        // static fields, which checkLogin reads.
        launcher.a(intent);
    }
}
