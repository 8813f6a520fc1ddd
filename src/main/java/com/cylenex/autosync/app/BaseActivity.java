/*
 * Base class for the app's screens. It applies the saved locale before the context is attached,
 * and in onCreate it injects dependencies and sets the default theme before the superclass builds
 * the window. On every resume it records whether battery optimization applies (to the log and as a
 * Crashlytics key), reloads purchases, refreshes stale config and shows the app lock if needed.
 * The settings and systemInfo fields are filled by BaseActivity__MemberInjector; their getters
 * throw while a field is still null.
 */
package com.cylenex.autosync.app;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.cylenex.autosync.sync.SyncSettings;

import org.greenrobot.eventbus.ThreadMode;

import androidx.appcompat.app.ActionBar;
import com.cylenex.autosync.applock.AppLockGate;
import app.core.AppDependencies;
import app.core.BillingManager;
import app.core.AppThemes;
import app.core.BatteryOptimization;
import app.core.FileLogger;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;
import app.core.LicenseChecker;
import app.core.LocaleHelper;
import app.core.StringResources;
import org.greenrobot.eventbus.Subscribe;
import app.core.SystemInfo;

public abstract class BaseActivity extends AppCompatActivity {

  public SyncSettings settings;
  public SystemInfo systemInfo;

  /**
   * Compares only the simple class name, so any subclass named MainActivity in any package counts.
   */
  private boolean isMainActivity() {
    return Intrinsics.areEqual(BaseActivity.this.getClass().getSimpleName(), "MainActivity");
  }

  public final SyncSettings getSettings() {
    SyncSettings settings = this.settings;
    if (settings != null) {
      return settings;
    }
    // Throws, so an activity that reads settings before injection fails here rather than getting
    // null.
    Intrinsics.throwUninitializedPropertyAccessException("settings");
    return null;
  }

  public final SystemInfo getSystemInfo() {
    SystemInfo systemInfo = this.systemInfo;
    if (systemInfo != null) {
      return systemInfo;
    }
    Intrinsics.throwUninitializedPropertyAccessException("systemInfo");
    return null;
  }

  /** Inflates a data-binding layout, makes it the content view and returns its binding. */
  public final androidx.databinding.ViewDataBinding inflateAndSetContentView(int layoutId) {
    return androidx.databinding.DataBindingUtil.setContentView(this, layoutId);
  }

  protected boolean handleHomeUp() {
    finish();
    return true;
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    Intrinsics.checkNotNullParameter(newBase, "base");
    LocaleHelper localeHelper = LocaleHelper.instance;
    // The base context is wrapped before super sees it, so resources loaded through this activity
    // resolve in the chosen locale.
    super.attachBaseContext(localeHelper.applyLocale(newBase, localeHelper.getLocale(newBase)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so injected fields exist for anything the superclass or
    // subclasses do during creation.
    AppDependencies.inject(this);
    // The theme has to be set before super.onCreate and before any content view is inflated, or
    // the views use the manifest theme.
    setTheme(AppThemes.DEFAULT);
    super.onCreate(savedInstanceState);
    ActionBar supportActionBar = BaseActivity.this.getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    if (item.getItemId() == android.R.id.home) {
      // The main screen keeps the framework's default Up handling; other screens call
      // handleHomeUp, which by default finishes and returns true.
      if (BaseActivity.this.isMainActivity() || !handleHomeUp()) {
        return super.onOptionsItemSelected(item);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    AppLockGate.refreshUnlockTime();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Ignoring battery optimizations gives batteryOptimized=false; otherwise it is true.
    if (BatteryOptimization.INSTANCE.isIgnoringBatteryOptimizations()) {
      FileLogger.debug("Doze: battery not optimized");
      FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCustomKey("batteryOptimized",
          Boolean.FALSE);
    } else {
      FileLogger.debug("Doze: battery optimized");
      FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCustomKey("batteryOptimized",
          Boolean.TRUE);
    }
    LicenseChecker.INSTANCE.loadPurchasesAndDetails();
    AppConfig.loader.refreshConfigIfStale();
    // Runs last, after super.onResume and the refresh calls.
    AppLockGate.showLockIfNeeded(this);
  }

  /**
   * EventBus invokes this on the main thread for posted ProductTypeBase events, but only while the
   * instance is registered.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onUpgradeCompletedEvent(BillingManager.ProductTypeBase event) {
    AppDialogs.instance.showErrorDialog(BaseActivity.this,
        getString(StringResources.upgradeCompleted));
  }
}
