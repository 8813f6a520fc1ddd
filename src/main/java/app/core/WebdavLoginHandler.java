package app.core;

import android.content.Intent;

import com.microsoft.identity.common.java.telemetry.KizM.RsQurnFIdbmI;
import com.cylenex.webdav.WebdavAuthActivity;

public final class WebdavLoginHandler extends AuthFlow {
   public WebDavAccount account;
   
   public WebdavLoginHandler(HostActivity activity, WebDavAccount account) {
      Preconditions.checkNotNullParameter(activity, "activity");
      Preconditions.checkNotNullParameter(account, "account");
      super(activity);
      this.account = account;
   }

   @Override
   public void handleActivityResult(int resultCode, Intent data) {
      // -1 and 0 are RESULT_OK and RESULT_CANCELED. Any other code is ignored without notifying
      // success or failure.
      if (resultCode != -1) {
         if (resultCode == 0) {
            AppUtils.logEvent(AppUtils.INSTANCE, "login-fail", null, 2, null);
            this.notifyFailure();
         }
      } else if (data != null) {
         AppUtils.logEvent(AppUtils.INSTANCE, "login-success", null, 2, null);
         Object[] args = new Object[2];
         String serverUrl = data.getStringExtra("serverUrl");
         args[0] = serverUrl;
         String username = data.getStringExtra(RsQurnFIdbmI.Lomr);
         args[1] = username;
         String password = data.getStringExtra("password");
         // The password is read but left out of this debug log.
         Logger2.debug("WebdavAuthActivity.onActivityResult: serverUrl: {}, username: {}", args);
         this.account.setServerUrl(serverUrl);
         this.account.setUsername(username);
         // The password becomes the account's auth token.
         this.account.setAuthToken(password);
         this.notifySuccess();
      }
   }

   @Override
   public void launchLogin(ResultLauncher launcher) {
      Preconditions.checkNotNullParameter(launcher, "launcher");
      AppUtils.logEvent(AppUtils.INSTANCE, "login-try", null, 2, null);
      // Passes the current account id to the auth activity.
      Intent intent = (new Intent(this.getActivity(), WebdavAuthActivity.class)).putExtra("currentAccountId", this.account.getAccountId());
      Preconditions.checkNotNullValue(intent, "putExtra(...)");
      launcher.launch(intent);
   }
}
