package com.cylenex.yandex;

import android.content.Intent;

import app.core.ActivityResultLauncher;
import app.core.AppUtils;
import app.core.AuthFlow;
import app.core.CloudAccount;
import app.core.HostActivity;
import app.core.Intrinsics;

public final class YandexLoginAction extends AuthFlow {

    private CloudAccount account;

    public YandexLoginAction(HostActivity activity, CloudAccount account) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
    }

    @Override
    public void checkLoginResult() {
        String token = YandexAuthActivity.companion.getToken();
        if (token != null) {
            account.setToken(token);
            // mask 2: the event's second parameter takes its default value
            AppUtils.trackEvent$default(AppUtils.INSTANCE, "login-success", null, 2, null);
            onSuccess();
            return;
        }
        AppUtils.trackEvent$default(AppUtils.INSTANCE, "login-fail", null, 2, null);
        onFailure();
    }

    @Override
    public void startLogin(ActivityResultLauncher launcher) {
        Intrinsics.checkNotNullParameter(launcher, "launcher");
        AppUtils.trackEvent$default(AppUtils.INSTANCE, "login-try", null, 2, null);
        launcher.launch(new Intent(getContext(), YandexAuthActivity.class));
    }
}
