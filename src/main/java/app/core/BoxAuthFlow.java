/*
 * Implements Box sign-in on top of AuthFlow. startLogin launches the SDK's OAuth screen with the
 * client values from BoxConfig. handleResult turns the returned result code and serialized auth
 * info into onSuccess or onFailure. The account and the connection are fixed at construction and
 * public, and both receive the same auth info object.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.OAuthActivity;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.box.BoxConnection;
import kotlin.jvm.internal.Intrinsics;

/**
 * Box sign-in through the SDK's OAuth screen. The auth info it returns goes to the connection first,
 * then to the account.
 */
public final class BoxAuthFlow extends AuthFlow {
    public final BoxAccount account;
    // Building the connection also loads the client id, secret and redirect URL into BoxConfig.
    public final BoxConnection connection;

    public BoxAuthFlow(BaseActivity activity, BoxAccount account) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
        // createSettings is called once per flow, and this stored connection is the one
        // handleResult authenticates.
        this.connection = account.createSettings();
    }

    @Override
    public void startLogin(ActivityResultLauncher<Intent> launcher) {
        Intrinsics.checkNotNullParameter(launcher, "launcher");
        // "login-try" is logged on every launch, including repeated attempts.
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        launcher.launch(OAuthActivity.createOAuthActivityIntent(getActivity(), BoxConfig.CLIENT_ID,
                BoxConfig.CLIENT_SECRET, BoxConfig.REDIRECT_URL, false));
    }

    @Override
    public void handleResult(int resultCode, Intent data) {
        // On RESULT_OK the connection is authenticated before the account stores the info, then
        // success is reported. A result code other than OK or CANCELED reports nothing, so the
        // callback is not called for it.
        if (resultCode == Activity.RESULT_OK) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
            // A successful result without an "authinfo" extra still ends as a failed login.
            BoxAuthentication.BoxAuthenticationInfo authInfo = data == null ? null
                    : (BoxAuthentication.BoxAuthenticationInfo) data.getSerializableExtra("authinfo");
            if (authInfo != null) {
                this.connection.authenticate(authInfo);
                this.account.setAuthInfo(authInfo);
                onSuccess();
            } else {
                onFailure();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onFailure();
        }
    }
}
