/*
 * AuthFlow for pCloud. startLogin launches PCloudAuthActivity through the given launcher.
 * checkLogin then reads the token that activity leaves in its static fields, and it sees one only
 * after a redirect has been accepted. It saves the token and hostname into the account and reports
 * success or failure through AuthFlow.
 */
package com.cylenex.pcloud;

import android.content.Intent;

import org.jetbrains.annotations.NotNull;

import androidx.activity.result.ActivityResultLauncher;
import app.core.AppUtils;
import app.core.AuthFlow;
import com.cylenex.autosync.app.BaseActivity;
import kotlin.jvm.internal.Intrinsics;
import app.core.PCloudAccount;

public final class PCloudLogin extends AuthFlow {
    public PCloudLogin(@NotNull BaseActivity activity, @NotNull PCloudAccount account) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
    }

    private @NotNull PCloudAccount account;

    @Override
    public void checkLogin() {
        var accessToken = PCloudAuthActivity.Companion.getAccessToken();
        // Null means the user canceled or the redirect was rejected, since PCloudAuthActivity
        // clears the token at each new attempt.
        if (accessToken != null) {
            account.updateTokens(accessToken, PCloudAuthActivity.Companion.getHostname());
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
            onSuccess();
        } else {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onFailure();
        }
    }

    @Override
    public void startLogin(@NotNull ActivityResultLauncher launcher) {
        Intrinsics.checkNotNullParameter(launcher, "launcher");

        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        // No extras are sent, since PCloudAuthActivity makes and keeps its own state.
        var intent = new Intent(getActivity(), PCloudAuthActivity.class);
        launcher.launch(intent);
    }
}
