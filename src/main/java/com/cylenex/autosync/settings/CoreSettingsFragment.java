/*
 * Builds the core settings screen from an XML preference resource and attaches click handlers that
 * open sub-screens, system settings pages or the SD card access activity. onCreatePreferences
 * inflates the screen, tints icons with MoreSettingsFragment.tintPreferenceIcons, routes six keys
 * to SettingsSectionActivity through addSectionPreference, and removes the battery, SD card and
 * notification entries when they do not apply. systemInfo must be injected before
 * onCreatePreferences reads it. onResume refreshes the notification summary each time the screen
 * returns to the foreground.
 */
package com.cylenex.autosync.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.core.BatteryOptimization;
import app.core.DisplaySettingsFragment;
import app.core.FileLogger;
import app.core.FileSystemChecker;
import kotlin.jvm.internal.Intrinsics;
import com.cylenex.autosync.app.NotificationHelper;
import app.core.SettingsBackupFragment;
import app.core.StringResources;
import app.core.SystemInfo;
import app.core.XmlIds;

public final class CoreSettingsFragment extends SettingsBaseFragment {
    /**
     * Set by CoreSettingsFragment__MemberInjector and read only through getSystemInfo.
     */
    protected SystemInfo systemInfo;

    /**
     * The key must exist in the XML or checkNotNull throws; a click then opens
     * SettingsSectionActivity with the given title resource and fragment class.
     */
    private final void addSectionPreference(String str, int i, Class cls) {
        Preference preference = getPreferenceScreen().findPreference(str);
        Intrinsics.checkNotNull(preference);
        preference.setOnPreferenceClickListener(pref -> openSettingsSection(this, i, cls, pref));
    }

    private static final boolean openBatteryOptimization(CoreSettingsFragment coreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        // Returning true marks the click as handled, so the preference library does nothing
        // further with it.
        BatteryOptimization.INSTANCE.openBatteryOptimizationSettings(coreSettingsFragment.getActivityRef());
        return true;
    }

    private static final boolean openNotificationSettings(CoreSettingsFragment coreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        // Asks the system for this app's own notification settings page by passing the package
        // name as the app-package extra.
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("android.provider.extra.APP_PACKAGE", coreSettingsFragment.getContextRef().getPackageName());
        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
        try {
            coreSettingsFragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // On a device without that settings screen the failure is only logged; the click is
            // still reported as handled.
            FileLogger.error("Cannot open {}", "android.settings.APP_NOTIFICATION_SETTINGS", e);
        }
        return true;
    }

    private static final boolean openSdCardAccess(CoreSettingsFragment coreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        coreSettingsFragment.startActivity(new Intent(coreSettingsFragment.getActivityRef(), SdCardAccessActivity.class));
        return true;
    }

    private static final boolean openSettingsSection(CoreSettingsFragment coreSettingsFragment, int i, Class cls, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        // The section activity receives the title resource id and the fragment's class name as
        // extras, under key names taken from its Companion.
        Intent intent = new Intent(coreSettingsFragment.getActivityRef(), SettingsSectionActivity.class);
        SettingsSectionActivity.Companion companion = SettingsSectionActivity.Companion;
        coreSettingsFragment.startActivity(intent.putExtra(companion.getExtraTitleResourceId(), i).putExtra(companion.getExtraFragmentClassName(), cls.getName()));
        return true;
    }

    /**
     * Throws an uninitialized-property exception when injection has not run yet.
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
    public void onResume() {
        super.onResume();
        // The notification entry is kept only on API 26+ (see onCreatePreferences), so it is
        // looked up only there; a null summary clears the disabled warning once notifications are
        // enabled again.
        if (Build.VERSION.SDK_INT >= 26) {
            Preference preference = getPreferenceScreen().findPreference("PREF_NOTIFICATIONS");
            Intrinsics.checkNotNull(preference);
            preference.setSummary(NotificationHelper.areNotificationsEnabled() ? null : getString(StringResources.notificationsDisabledSummary));
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        addPreferencesFromResource(XmlIds.coreSettings);
        PreferenceGroup group = getPreferenceScreen();
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        PreferenceScreen screen = getPreferenceScreen();
        Intrinsics.checkNotNullExpressionValue(screen, "getPreferenceScreen(...)");
        MoreSettingsFragment.tintPreferenceIcons(context, screen, null);
        addSectionPreference("PREF_SYNC", StringResources.titleSyncSettings, SettingsSyncFragment.class);
        addSectionPreference("PREF_DISPLAY", StringResources.titleDisplaySettings, DisplaySettingsFragment.class);
        addSectionPreference("PREF_SECURITY", StringResources.titleSecuritySettings, SettingsSecurityFragment.class);
        addSectionPreference("PREF_AUTOMATION", StringResources.titleAutomation, SettingsAutomationFragment.class);
        addSectionPreference("PREF_BACKUP_RESTORE", StringResources.titleBackupRestore, SettingsBackupFragment.class);
        addSectionPreference("PREF_SUPPORT", StringResources.titleSupport, SettingsSupportFragment.class);
        // The battery entry stays only if the app is not yet exempt and either the device does not
        // ask to hide it or the API level is 33+. Example: hidden on API 30 means removed; hidden
        // on API 33 but not exempt means kept; already exempt means removed on any level.
        if ((!getSystemInfo().hideBatteryOptimizationSetting() || Build.VERSION.SDK_INT >= 33) && !BatteryOptimization.INSTANCE.isIgnoringBatteryOptimizations()) {
            Preference preference = group.findPreference("PREF_DISABLE_BATTERY_OPTIMIZATION");
            // Null-checked, unlike the other keys, so a layout without this entry is tolerated
            // here.
            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> openBatteryOptimization(this, pref));
            }
        } else {
            group.removePreferenceRecursively("PREF_DISABLE_BATTERY_OPTIMIZATION");
        }
        Preference sdCardPreference = group.findPreference("PREF_SD_CARD_ACCESS");
        Intrinsics.checkNotNull(sdCardPreference);
        // With no SD cards detected the entry is dropped instead of wired.
        if (FileSystemChecker.INSTANCE.getSdCards().isEmpty()) {
            group.removePreference(sdCardPreference);
        } else {
            sdCardPreference.setOnPreferenceClickListener(pref -> openSdCardAccess(this, pref));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            Preference notificationsPreference = group.findPreference("PREF_NOTIFICATIONS");
            Intrinsics.checkNotNull(notificationsPreference);
            notificationsPreference.setOnPreferenceClickListener(pref -> openNotificationSettings(this, pref));
        } else {
            group.removePreferenceRecursively("PREF_NOTIFICATIONS");
        }
    }
}
