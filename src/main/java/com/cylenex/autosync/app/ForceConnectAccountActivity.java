/*
 * Gate screen that blocks the app until a remote account has credentials. It shows a message
 * naming the app, the EULA and privacy-policy links as clickable HTML, and, when exactly one
 * account exists, that account's name. The connect button starts ConnectAccountActivity for a
 * result. A successful result, or any account found with credentials on resume, opens MainActivity
 * in a fresh task. The menu offers support, settings and the license purchase screen.
 */
package com.cylenex.autosync.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.settings.SettingsSupportFragment;

import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import app.core.FileLogger;
import app.core.ForceConnectBinding;
import androidx.core.text.HtmlCompat;
import kotlin.jvm.internal.Intrinsics;
import app.core.MenuResources;
import app.core.RemoteAccount;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.ViewIds;

public final class ForceConnectAccountActivity extends BaseActivity {

  /**
   * Finishes this screen and starts MainActivity with NEW_TASK|CLEAR_TASK, which empties the back
   * stack so Back cannot return to the gate.
   */
  private final void openMainActivity() {
    finish();
    Intent mainIntent = new Intent(this, MainActivity.class);
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mainIntent);
  }

  private static final void onAccountResult(ForceConnectAccountActivity activity,
      ActivityResult result) {
    Intrinsics.checkNotNullParameter(result, "result");
    // -1 is Activity.RESULT_OK; a cancelled or failed connect leaves the user on this screen.
    if (result.getResultCode() == -1) {
      activity.openMainActivity();
    }
  }

  private static final void launchConnectAccount(
      ActivityResultLauncher launcher, ForceConnectAccountActivity activity, View view) {
    launcher.launch(new Intent(activity, ConnectAccountActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getSystemInfo().getAppName());
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      // Turns off the Up arrow that BaseActivity.onCreate enabled, since this screen has nowhere
      // to go back to.
      supportActionBar.setDisplayHomeAsUpEnabled(false);
    }
    ForceConnectBinding binding = ForceConnectBinding.inflate(getLayoutInflater());
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
    setContentView(binding.getRoot());
    setSupportActionBar(binding.toolbar);
    binding.titleView
        .setText(StringTemplate.from(this, StringResources.forceConnectMessage)
            .put("app_name", getString(StringResources.appName)).format());
    binding.connectButton.setText(StringResources.connectAccountButton);
    // The template's eula_url and privacy_policy_url placeholders are filled, then the text is
    // parsed as HTML (flag 0 is legacy mode).
    String text = StringTemplate.from(this, StringResources.forceConnectTemplate)
        .put("eula_url", getString(StringResources.eulaUrl))
        .put("privacy_policy_url", getString(StringResources.privacyPolicyUrl))
        .format().toString();
    binding.eulaView.setText(HtmlCompat.fromHtml(text, 0));
    // Without LinkMovementMethod the parsed links would render but not respond to taps.
    binding.eulaView.setMovementMethod(LinkMovementMethod.getInstance());

    RemoteAccount.Companion companion = RemoteAccount.companion;
    // With zero accounts or several, accountView keeps whatever the layout gives it.
    if (companion.count() == 1) {
      RemoteAccount account = companion.first();
      // Throws if first() returns null even though count() reported one account.
      Intrinsics.checkNotNull(account);
      binding.accountView.setText(account.getDisplayName() + "\n" + account.getUsername());
    }

    // The launcher is registered during onCreate because activity-result registration must happen
    // before the activity is started.
    ActivityResultLauncher launcher = registerForActivityResult(new StartActivityForResult(),
        (result) -> onAccountResult(this, (ActivityResult) result));
    binding.connectButton.setOnClickListener((View.OnClickListener) (view) -> {
      launchConnectAccount(launcher, this, view);
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Intrinsics.checkNotNullParameter(menu, "menu");
    MenuInflater menuInflater = getMenuInflater();
    Intrinsics.checkNotNullExpressionValue(menuInflater, "getMenuInflater(...)");
    menuInflater.inflate(MenuResources.forceConnect, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    int itemId = item.getItemId();
    if (itemId == ViewIds.menuSupport) {
      SettingsSupportFragment.Companion.start(this);
    } else if (itemId == ViewIds.menuSettings) {
      startActivity(new Intent(this, SettingsActivity.class));
    } else if (itemId == ViewIds.menuLicense) {
      // A failure to open the license screen is logged and swallowed, and the item still counts as
      // handled.
      try {
        startActivity(new Intent(this, PurchaseLicenseActivity.class));
      } catch (Exception e) {
        FileLogger.error("Can't open license activity", e);
      }
    } else {
      // Unknown items, including Up, fall back to BaseActivity's handling.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Also catches a return from ConnectAccountActivity without RESULT_OK; break stops after the
    // first account with credentials, so MainActivity starts at most once per resume.
    for (RemoteAccount account : (List<RemoteAccount>) RemoteAccount.companion.getAll()) {
      if (account.hasCredentials()) {
        openMainActivity();
        break;
      }
    }
  }
}
