/*
 * Starts the Nextcloud sign-in screen with the account's type name and id. A successful result
 * fills in the account's server URL, user name and token and then triggers the success callback,
 * while a cancelled one triggers the failure callback. Each stage is also logged as an analytics
 * event.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.nextcloud.NextcloudAuthActivity;

import android.content.Intent;
import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;

/**
 * Login flow of Nextcloud and ownCloud accounts: NextcloudAuthActivity asks for the server URL,
 * user name and password, and the values it returns go on the account.
 */
public final class NextcloudLoginTask extends AuthFlow {
   public NextcloudAccount account;

   public NextcloudLoginTask(BaseActivity activity, NextcloudAccount account) {
      super(activity);
      // These checks run after the AuthFlow constructor has already received the activity; a null
      // argument throws NullPointerException.
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(account, "account");
      this.account = account;
   }

   @Override
   public void handleResult(int resultCode, Intent data) {
      // Any result code other than RESULT_OK and RESULT_CANCELED is ignored.
      if (resultCode != -1) {
         if (resultCode == 0) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            this.onFailure();
         }
      } else if (data != null) {
         // Reached only for RESULT_OK with data; RESULT_OK without data calls neither onSuccess
         // nor onFailure.
         AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
         String serverUrl = data.getStringExtra("serverUrl");
         String username = data.getStringExtra("username");
         // The token comes back in the "password" extra and stays out of the log.
         FileLogger.info("NextcloudAuthActivity.onActivityResult: serverUrl: {}, username: {}", serverUrl, username);
         // All three values are stored before onSuccess runs, so the success handler sees a filled
         // account; a missing extra is stored as null.
         this.account.setServerUrl(serverUrl);
         this.account.setUserName(username);
         this.account.setAuthToken(data.getStringExtra("password"));
         this.onSuccess();
      }
   }

   @Override
   public void startLogin(ActivityResultLauncher launcher) {
      Intrinsics.checkNotNullParameter(launcher, "launcher");
      AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
      Intent intent = new Intent(this.getActivity(), NextcloudAuthActivity.class)
              .putExtra("cloudName", this.account.getTypeName())
              .putExtra("currentAccountId", this.account.getAccountId());
      launcher.launch(intent);
   }
}
