/*
 * Runs a WebDAV sign-in through a separate activity and copies its result into the account.
 * startLogin launches the auth screen with the account's ID. handleResult later reads the server
 * URL, username and password from the returned intent, writes them onto the account and reports
 * success, or reports failure on cancellation. Starting the login and each reported outcome also
 * log an analytics event.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.content.Intent;
import androidx.activity.result.ActivityResultLauncher;

import com.microsoft.identity.common.java.telemetry.KizM.RsQurnFIdbmI;
import com.cylenex.webdav.WebdavAuthActivity;
import kotlin.jvm.internal.Intrinsics;

public final class WebdavLoginHandler extends AuthFlow {
   public WebDavAccount account;
   
   public WebdavLoginHandler(BaseActivity activity, WebDavAccount account) {
      super(activity);
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(account, "account");
      this.account = account;
   }

   @Override
   public void handleResult(int resultCode, Intent data) {
      // -1 is RESULT_OK and 0 is RESULT_CANCELED; any other code, or an OK result without data,
      // triggers neither callback.
      if (resultCode != -1) {
         if (resultCode == 0) {
            AppUtils.INSTANCE.logAnalyticsEvent("login-fail", null);
            this.onFailure();
         }
      } else if (data != null) {
         AppUtils.INSTANCE.logAnalyticsEvent("login-success", null);
         Object[] args = new Object[2];
         String serverUrl = data.getStringExtra("serverUrl");
         args[0] = serverUrl;
         String username = data.getStringExtra(RsQurnFIdbmI.Lomr);
         args[1] = username;
         String password = data.getStringExtra("password");
         // Only the URL and username are logged; the password goes straight into the account as
         // its auth token.
         FileLogger.debug("WebdavAuthActivity.onActivityResult: serverUrl: {}, username: {}", args);
         this.account.setServerUrl(serverUrl);
         this.account.setUsername(username);
         this.account.setAuthToken(password);
         this.onSuccess();
      }
   }

   @Override
   public void startLogin(ActivityResultLauncher launcher) {
      Intrinsics.checkNotNullParameter(launcher, "launcher");
      AppUtils.INSTANCE.logAnalyticsEvent("login-try", null);
      Intent intent = (new Intent(this.getActivity(), WebdavAuthActivity.class)).putExtra("currentAccountId", this.account.getAccountId());
      Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
      launcher.launch(intent);
   }
}
