/*
 * Builds the support settings screen from XML and wires each item. The user guide and FAQ open
 * URLs, the email item shows a FAQ reminder dialog at most once a week before opening the contact
 * screen, the send-log item gzips the log file and shares it through a FileProvider, and the
 * unlock code opens a string-edit dialog. Between onResume and onPause the fragment listens for
 * shared preference changes, toggling log writing and the send-log item, switching analytics
 * collection, or showing a dialog when the unlock code changes. systemInfo must be injected before
 * getSystemInfo is used, and Companion.start opens the screen inside SettingsSectionActivity.
 */
package com.cylenex.autosync.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hierynomus.smbj.transport.tcp.tunnel.Vf.XUfojPqdIIdlWW;
import com.cylenex.autosync.app.AppDialogs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;
import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.SystemInfo;
import app.core.XmlIds;

public final class SettingsSupportFragment extends SettingsBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
  public static final Companion Companion = new Companion(null);
  /**
   * Preference key that stores when the FAQ reminder dialog was last shown, in milliseconds since
   * the epoch.
   */
  private final String faqShownAtKey;
  private final long dayMillis;
  /**
   * Kept so the change listener can enable or disable the send-log item; it is assigned in
   * onCreatePreferences.
   */
  private Preference prefSendLogFile;
  private final long faqCooldownMillis;

  protected SystemInfo systemInfo;

  public SettingsSupportFragment() {
    String value = "DidReadFAQShownAt";
    this.faqShownAtKey = value;
    this.dayMillis = TimeUnit.DAYS.toMillis(1);
    // Seven days: 7 × 86,400,000 = 604,800,000 ms.
    this.faqCooldownMillis = 7L * this.dayMillis;
  }

  /**
   * Click handler for the user guide item; the result of openUri becomes the click-handled flag.
   */
  private static final boolean openUserGuide$lambda$2(SettingsSupportFragment this$0, Preference it) {
    Intrinsics.checkNotNullParameter(it, "it");
    AppUtils appUtils = AppUtils.INSTANCE;
    Activity activityRef = this$0.getActivityRef();
    String string = this$0.getActivityRef().getString(StringResources.userGuideUrl);
    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
    return appUtils.openUri(activityRef, string);
  }

  private static final boolean openFaq$lambda$3(SettingsSupportFragment this$0, Preference it) {
    Intrinsics.checkNotNullParameter(it, "it");
    AppUtils appUtils = AppUtils.INSTANCE;
    Activity activityRef = this$0.getActivityRef();
    String string = this$0.getActivityRef().getString(StringResources.faqUrl);
    Intrinsics.checkNotNullExpressionValue(string, XUfojPqdIIdlWW.qskHvhKLEWsZcC);
    return appUtils.openUri(activityRef, string);
  }

  private static final boolean onEmailDevClick$lambda$5(SettingsSupportFragment this$0, Preference it) {
    Intrinsics.checkNotNullParameter(it, "it");
    // A missing timestamp reads as 0, so on a first click the elapsed time is the whole epoch
    // offset and the dialog branch runs.
    long lastShownAt = this$0.getPrefs().getLong(this$0.faqShownAtKey, 0L);
    long i = System.currentTimeMillis();
    // The FAQ prompt is shown at most once per cooldown period before contacting support
    if (i - lastShownAt < this$0.faqCooldownMillis) {
      Intent intent = new Intent(this$0.getActivityRef(), ContactSupportActivity.class);
      this$0.startActivity(intent);
    } else {
      // The timestamp is saved before the dialog appears, so cancelling the dialog still starts a
      // new cooldown.
      this$0.getPrefs().edit().putLong(this$0.faqShownAtKey, i).apply();
      // The positive button opens the contact screen; the negative button only dismisses the
      // dialog.
      new AlertDialog.Builder(this$0.getActivityRef()).setTitle(StringResources.didReadFaqTitle).setMessage(StringResources.didReadFaqMessage).setPositiveButton(StringResources.contactSupportLabel, (dialog, which) -> startContactSupport(this$0, dialog, which)).setNegativeButton(StringResources.cancelLabel, null).show();
    }
    return true;
  }

  /**
   * Target of the dialog's positive button; the dialog and the button index are ignored.
   */
  private static final void startContactSupport(SettingsSupportFragment this$0, DialogInterface dialog, int which) {
    Intent intent = new Intent(this$0.getActivityRef(), ContactSupportActivity.class);
    this$0.startActivity(intent);
  }

  private static final boolean sendLogFile$lambda$6(SettingsSupportFragment this$0, Preference it) {
    Intrinsics.checkNotNullParameter(it, "it");
    SystemInfo systemInfo = this$0.getSystemInfo();
    String string = systemInfo.getAppName();
    Intent intent = new Intent("android.intent.action.SEND");
    Intent intent2 = intent;
    // The recipient array holds the single string returned by getFeedbackText.
    intent2.putExtra("android.intent.extra.EMAIL", new String[]{AppDialogs.instance.getFeedbackText()});
    // The subject is the app name, the version and a .log.gz suffix; for example, name App and
    // version 2.1 give "App 2.1.log.gz".
    intent2.putExtra("android.intent.extra.SUBJECT", string + " " + systemInfo.getAppVersion() + ".log.gz");
    // The body asks for English and leaves blank lines for the user's text, then lists the app
    // name, OS build, manufacturer, model, device, Android release and API level.
    intent2.putExtra("android.intent.extra.TEXT", "(Please write in English)\n\n\n\n\n\n" + string + "\n" + systemInfo.osBuild + "\n" + systemInfo.manufacturer + " " + systemInfo.model + " (" + android.os.Build.DEVICE + ")\nAndroid " + systemInfo.osRelease + " (" + android.os.Build.VERSION.SDK_INT + ")");
    AppUtils appUtils = AppUtils.INSTANCE;
    // The source log lies in the external app directory under the name from getSupportUrl; its
    // compressed copy uses the same path plus .gz.
    File file = new File(appUtils.getExternalAppDir(), AppDialogs.instance.getSupportUrl());
    File zippedFile = new File(file.getPath() + ".gz");
    appUtils.gzipFile(file, zippedFile);
    // The authority must match a FileProvider declared for this package. getUriForFile throws
    // IllegalArgumentException when the file lies outside that provider's configured paths.
    String authority = this$0.getContextRef().getPackageName() + ".fileprovider";
    Uri uri = FileProvider.getUriForFile(this$0.getContextRef(), authority, zippedFile);
    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the content URI.
    intent2.addFlags(1);
    intent2.putExtra("android.intent.extra.STREAM", uri);
    intent2.setType("application/gzip");
    // The send intent is wrapped in a chooser. If no activity can be started, a long toast is
    // shown instead, and the click still counts as handled.
    try {
      this$0.startActivity(Intent.createChooser(intent2, this$0.getString(StringResources.sendLogFileChooserTitle)));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this$0.getActivityRef(), StringResources.noMatchingAppMessage, Toast.LENGTH_LONG).show();
    }
    return true;
  }

  /**
   * Throws Kotlin's UninitializedPropertyAccessException when injection has not yet set
   * systemInfo; the null return after it is never reached.
   */
  protected final SystemInfo getSystemInfo() {
    SystemInfo systemInfo = this.systemInfo;
    if (systemInfo != null) {
      return systemInfo;
    }
    Intrinsics.throwUninitializedPropertyAccessException("systemInfo");
    return null;
  }

  @Override
  public void onPause() {
    // Unregistering here pairs with the registration in onResume, so preference changes are
    // handled only while the screen is resumed.
    getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A licensed install with no stored unlock code loses the unlock-code item. Later resumes find
    // the item already removed, and nothing else happens.
    if (getSystemInfo().isLicensed() && getPrefs().getString("PREF_UNLOCK_CODE", null) == null) {
      getPreferenceScreen().removePreferenceRecursively("PREF_UNLOCK_CODE");
    }
    // Registered only after the screen has been adjusted.
    getPrefs().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
    // When the log-file value is unset it reads as false. App-wide log writing and the send-log
    // item's enabled state both follow the new value.
    if (Intrinsics.areEqual("PREF_LOGFILE_ENABLED", key)) {
      boolean enabled = sharedPreferences.getBoolean(key, false);
      AppContext.app().setLogFileEnabled(enabled);
      // Stays null until onCreatePreferences has run.
      if (this.prefSendLogFile != null) {
        this.prefSendLogFile.setEnabled(enabled);
      }
    } else if (Intrinsics.areEqual("PREF_SEND_USAGE_STATS", key)) {
      // Usage stats default to true, so an absent value leaves Firebase collection on.
      boolean enabled = sharedPreferences.getBoolean(key, true);
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.get());
      Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "getInstance(...)");
      firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    } else if (Intrinsics.areEqual("PREF_UNLOCK_CODE", key)) {
      AppDialogs.instance.showErrorDialog(getActivityRef(), getString(StringResources.unlockCodeChangedMessage));
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Each findPreference call below expects its key to exist in this XML; checkNotNull throws
    // NullPointerException if one is missing.
    addPreferencesFromResource(XmlIds.settingsSupport);
    final PreferenceGroup screen = getPreferenceScreen();
    Preference prefUserGuide = screen.findPreference("PREF_USER_GUIDE");
    Intrinsics.checkNotNull(prefUserGuide);
    prefUserGuide.setOnPreferenceClickListener(it -> openUserGuide$lambda$2(this, it));
    Preference prefFAQ = screen.findPreference("PREF_FAQ");
    Intrinsics.checkNotNull(prefFAQ);
    prefFAQ.setOnPreferenceClickListener(it -> openFaq$lambda$3(this, it));
    Preference prefEmailDev = screen.findPreference("PREF_EMAIL_DEV");
    Intrinsics.checkNotNull(prefEmailDev);
    Preference emailDevPref = prefEmailDev;
    // The summary comes from a template whose support_email placeholder is filled with
    // getFeedbackText.
    emailDevPref.setSummary(StringTemplate.from(this, StringResources.emailDevSummary).put("support_email", AppDialogs.instance.getFeedbackText()).format());
    emailDevPref.setOnPreferenceClickListener(it -> onEmailDevClick$lambda$5(this, it));
    Preference prefSendLogFile = screen.findPreference("PREF_SEND_LOGFILE");
    Intrinsics.checkNotNull(prefSendLogFile);
    this.prefSendLogFile = prefSendLogFile;
    Preference prefLogFileEnabled = screen.findPreference("PREF_LOGFILE_ENABLED");
    Intrinsics.checkNotNull(prefLogFileEnabled);
    // The log-file item must be a CheckBoxPreference in the XML, or this cast throws
    // ClassCastException.
    TwoStatePreference cbPrefLogFileEnable = (CheckBoxPreference) prefLogFileEnabled;
    Preference preference = this.prefSendLogFile;
    if (preference == null) {
      Intrinsics.throwUninitializedPropertyAccessException("prefSendLogFile");
      preference = null;
    }
    // The send-log item starts out enabled or disabled to match the checkbox; afterwards
    // onSharedPreferenceChanged keeps the two in step.
    preference.setEnabled(cbPrefLogFileEnable.isChecked());
    Preference preference2 = this.prefSendLogFile;
    if (preference2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("prefSendLogFile");
      preference2 = null;
    }
    preference2.setOnPreferenceClickListener(it -> sendLogFile$lambda$6(this, it));
    Preference prefUnlockCode = screen.findPreference("PREF_UNLOCK_CODE");
    Intrinsics.checkNotNull(prefUnlockCode);
    // Opens a string-edit dialog bound to the default shared preferences under PREF_UNLOCK_CODE,
    // and always reports the click as handled.
    prefUnlockCode.setOnPreferenceClickListener(it -> {
      Intrinsics.checkNotNullParameter(it, "it");
      AppUtils appUtils = AppUtils.INSTANCE;
      Context contextRef = this.getContextRef();
      SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContextRef());
      Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "getDefaultSharedPreferences(...)");
      appUtils.showStringPreferenceDialog(contextRef, prefUnlockCode, defaultSharedPreferences, "PREF_UNLOCK_CODE");
      return true;
    });
  }

  public static final class Companion {
    private Companion() {
    }
    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }

    /**
     * Launches SettingsSectionActivity with the support title and this class's name, which that
     * activity instantiates in its fragment container.
     */
    public final void start(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intent intent = new Intent(activity, SettingsSectionActivity.class).putExtra(SettingsSectionActivity.Companion.getExtraTitleResourceId(), StringResources.supportSettingsTitle).putExtra(SettingsSectionActivity.Companion.getExtraFragmentClassName(), SettingsSupportFragment.class.getName());
      activity.startActivity(intent);
    }
  }
}
