/*
 * Runs a Yandex Disk sign-in for one account. startLogin logs an attempt and opens
 * YandexAuthActivity through the caller's result launcher. checkLogin runs afterwards and reads
 * the token that activity left in its companion. It then either stores the token on the account
 * and reports success, or reports failure, and logs an analytics event either way.
 */
package com.cylenex.yandex;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import app.core.AppUtils;
import app.core.AuthFlow;
import app.core.DiskAccount;
import com.cylenex.autosync.app.BaseActivity;
import kotlin.jvm.internal.Intrinsics;

public final class YandexLoginAction extends AuthFlow {

    private DiskAccount account;

    public YandexLoginAction(BaseActivity activity, DiskAccount account) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
    }

    @Override
    public void checkLogin() {
        String token = YandexAuthActivity.companion.getToken();
        // Only a null token counts as failure; any non-null string is stored as the access token.
        if (token != null) {
            account.setAccessToken(token);
            // mask 2: the event's second parameter takes its default value
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
            onSuccess();
            return;
        }
        AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
        onFailure();
    }

    @Override
    public void startLogin(ActivityResultLauncher launcher) {
        Intrinsics.checkNotNullParameter(launcher, "launcher");
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        launcher.launch(new Intent(getActivity(), YandexAuthActivity.class));
    }
}
