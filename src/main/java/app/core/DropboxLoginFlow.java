/*
 * startLogin sets a flag that checkLogin, run on resume, consumes once, so a single sign-in yields
 * exactly one success or failure callback. Both tokens, and the access token's expiry, are stored
 * before the worker fetch starts, and a failed fetch disconnects the account's connection before
 * onFailure is posted.
 */
package app.core;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.cylenex.autosync.app.BaseActivity;
import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;

/**
 * Dropbox sign-in through the SDK's PKCE screen. The screen returns no data: when the hosting
 * activity comes back (resume), the credential it left is stored in the account, and the account
 * info is then fetched and stored (fetchAccountInfo does that) off the main thread.
 */
public final class DropboxLoginFlow extends AuthFlow {
    private final CloudAccount account;
    /**
     * Set only by startLogin and cleared on the first check after it.
     */
    private boolean started;

    public DropboxLoginFlow(BaseActivity activity, CloudAccount account) {
        super(activity);
        this.account = account;
    }

    @Override
    public void startLogin(ActivityResultLauncher<Intent> launcher) {
        AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
        started = true;
        Auth.startOAuth2PKCE(getActivity(), getActivity().getString(StringResources.app_key),
                DropboxConnection.Companion.buildClient());
    }

    @Override
    public void resume() {
        checkLogin();
    }

    @Override
    public void checkLogin() {
        // Only a return from the sign-in screen counts; an ordinary resume is no answer.
        if (!started) {
            return;
        }
        // Cleared before the credential is read, so later resumes return early even if this check
        // fails.
        started = false;
        DbxCredential credential = Auth.getDbxCredential();
        // Null means the sign-in screen left no credential, so the attempt fails.
        if (credential == null) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            onFailure();
            return;
        }
        // Stored before the fetch starts, so the account already holds the new tokens when
        // fetchAccountInfo runs.
        account.setAccessToken(credential.getAccessToken(), credential.getExpiresAt());
        account.setRefreshToken(credential.getRefreshToken());
        TaskExecutor.INSTANCE.execute(() -> {
            try {
                account.fetchAccountInfo();
                AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
                getActivity().runOnUiThread(this::onSuccess);
            } catch (Exception e) {
                FileLogger.error("Dropbox login failed", e);
                AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
                account.createSettings().disconnect();
                getActivity().runOnUiThread(this::onFailure);
            }
        });
    }
}
