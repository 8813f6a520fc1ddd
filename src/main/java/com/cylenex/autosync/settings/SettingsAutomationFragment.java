/*
 * Manages the automation settings screen: an on/off switch, a secret code shown in a summary and
 * edited through a string dialog, and a link to the list of available actions. onCreatePreferences
 * caches the three preferences, creates a random secret if none is stored, and may force the
 * switch off depending on an account check. While resumed the fragment listens to
 * SharedPreferences, and every change refreshes the secret row. Turning automation on without a
 * valid license either reverts the switch and offers an upgrade, or offers a trial. Listener
 * registration is paired across onResume and onPause.
 */
package com.cylenex.autosync.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.cylenex.autosync.sync.SyncSettings;

import java.security.SecureRandom;
import java.util.Random;

import androidx.appcompat.app.AlertDialog;
import app.core.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import app.core.LicenseChecker;
import app.core.PluralResources;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.XmlIds;

public final class SettingsAutomationFragment extends SettingsBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Draws each of eight characters uniformly with SecureRandom from a 22-character alphabet,
     * giving 22^8, about 5.5e10, possible codes.
     */
    private final String generateSecretCode() {
        char[] charArray = "abcdefhkmnpqtvx2346789".toCharArray();
        Intrinsics.checkNotNullExpressionValue(charArray, "toCharArray(...)");
        StringBuilder sb = new StringBuilder(6);
        Random secureRandom = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            sb.append(charArray[secureRandom.nextInt(charArray.length)]);
        }
        String code = sb.toString();
        Intrinsics.checkNotNullExpressionValue(code, "toString(...)");
        return code;
    }

    /**
     * Opens AppUtils' string dialog bound to the secret key; if that dialog writes the key, the
     * change listener refreshes the summary.
     */
    private static final boolean onSecretCodeClick(SettingsAutomationFragment settingsAutomationFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        AppUtils appUtils = AppUtils.INSTANCE;
        Context context = settingsAutomationFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        Preference preference2 = settingsAutomationFragment.prefSecretCode;
        if (preference2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefSecretCode");
            preference2 = null;
        }
        appUtils.showStringPreferenceDialog(context, preference2, settingsAutomationFragment.getPrefs(), "PREF_AUTOMATION_SECRET");
        return true;
    }

    private static final boolean openAvailableActions(SettingsAutomationFragment settingsAutomationFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        AppUtils appUtils = AppUtils.INSTANCE;
        Activity activityRef = settingsAutomationFragment.getActivityRef();
        String string = settingsAutomationFragment.getString(StringResources.automationActionsUrl);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        appUtils.openUri(activityRef, string);
        return true;
    }

    /**
     * Cancel button of the trial offer: switches automation back off in both the switch and
     * SyncSettings.
     */
    private static final void onDisableConfirmed(SettingsAutomationFragment settingsAutomationFragment, DialogInterface dialogInterface, int i) {
        TwoStatePreference twoStatePreference = settingsAutomationFragment.prefEnabled;
        if (twoStatePreference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefEnabled");
            twoStatePreference = null;
        }
        twoStatePreference.setChecked(false);
        settingsAutomationFragment.getSettings().setAutomationEnabled(false);
    }

    /**
     * Start-trial button of the trial offer: passes the current time to
     * LicenseChecker.setLicenseExpiry for "Automation" and leaves the switch on.
     */
    private static final void onTrialDismissed(DialogInterface dialogInterface, int i) {
        LicenseChecker.INSTANCE.setLicenseExpiry("Automation", System.currentTimeMillis());
    }

    /**
     * Upgrade button: hands the host activity to LicenseChecker's purchase screen.
     */
    private static final void onUpgradeConfirmed(SettingsAutomationFragment settingsAutomationFragment, DialogInterface dialogInterface, int i) {
        LicenseChecker.INSTANCE.getInstance().openPurchaseScreen(settingsAutomationFragment.getActivityRef());
    }

    /**
     * The secret row is enabled only while automation is on, and its summary always shows the
     * secret currently held by SyncSettings.
     */
    private final void refreshSecretCodePref() {
        boolean isAutomationEnabled = getSettings().isAutomationEnabled();
        Preference preference = this.prefSecretCode;
        Preference preference2 = null;
        if (preference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefSecretCode");
            preference = null;
        }
        preference.setEnabled(isAutomationEnabled);
        Preference preference3 = this.prefSecretCode;
        if (preference3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefSecretCode");
        } else {
            preference2 = preference3;
        }
        preference2.setSummary(StringTemplate.from(this, StringResources.automationSecretSummary).put("secret", getSettings().getAutomationSecret()).format().toString());
    }
    /**
     * The three preference fields are cached in onCreatePreferences and read by the click, dialog
     * and change handlers afterwards.
     */
    private SwitchPreferenceCompat prefEnabled;
    private Preference prefSecretCode;
    private Preference prefAvailActions;
    /**
     * Injected; read through getSettings, which throws if injection has not run.
     */
    public SyncSettings settings;

    public final SyncSettings getSettings() {
        SyncSettings syncSettings = this.settings;
        if (syncSettings != null) {
            return syncSettings;
        }
        Intrinsics.throwUninitializedPropertyAccessException("settings");
        return null;
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so no change
        // callback reaches a paused fragment.
        getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPrefs().registerOnSharedPreferenceChangeListener(this);
        // This refresh picks up any change made while the listener was unregistered.
        refreshSecretCodePref();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        // Any key change refreshes the secret row, not only the automation keys.
        refreshSecretCodePref();
        // The license flow runs only when the enabled key changed to true and the Automation
        // license is not valid; otherwise the change is accepted as is.
        if (Intrinsics.areEqual(str, "PREF_AUTOMATION_ENABLED") && getSettings().isAutomationEnabled() && !LicenseChecker.INSTANCE.isLicenseValid("Automation")) {
            LicenseChecker licenseChecker = LicenseChecker.INSTANCE;
            if (licenseChecker.isTrialActive("Automation")) {
                // Trial branch: the switch is reverted at once, in the UI and in SyncSettings,
                // before the upgrade dialog shows, so automation stays off whichever button is
                // pressed.
                TwoStatePreference twoStatePreference = this.prefEnabled;
                if (twoStatePreference == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefEnabled");
                    twoStatePreference = null;
                }
                twoStatePreference.setChecked(false);
                getSettings().setAutomationEnabled(false);
                new AlertDialog.Builder(getContextRef()).setMessage(StringResources.automationUpgradeMessage).setNegativeButton(StringResources.buttonCancel, null).setPositiveButton(StringResources.buttonUpgrade, (dialogInterface, i) -> onUpgradeConfirmed(this, dialogInterface, i)).show();
            } else if (!licenseChecker.hasActiveLicense("Automation")) {
                // No active license: the trial-day count both picks the plural form and fills the
                // message, e.g. 7 days gives the plural text with 7 inserted. Cancel turns
                // automation off again, while Start trial leaves it on. If a license is active but
                // not valid, no dialog appears.
                new AlertDialog.Builder(getContextRef()).setMessage(getResources().getQuantityString(PluralResources.trialOfferMessage, licenseChecker.getFreeTrialDays(), Integer.valueOf(licenseChecker.getFreeTrialDays()))).setNegativeButton(StringResources.buttonCancel, (dialogInterface, i) -> onDisableConfirmed(this, dialogInterface, i)).setPositiveButton(StringResources.buttonStartTrial, (dialogInterface, i) -> onTrialDismissed(dialogInterface, i)).show();
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        addPreferencesFromResource(XmlIds.automationSettings);
        PreferenceGroup group = getPreferenceScreen();
        Preference enabledPreference = group.findPreference("PREF_AUTOMATION_ENABLED");
        Intrinsics.checkNotNull(enabledPreference);
        // The cast requires the XML to declare this key as a switch; another preference type
        // throws ClassCastException here.
        SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) enabledPreference;
        this.prefEnabled = switchPreferenceCompat;
        if (switchPreferenceCompat == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefEnabled");
            switchPreferenceCompat = null;
        }
        // The summary template gets the app name in its app_name placeholder.
        switchPreferenceCompat.setSummary(StringTemplate.from(this, StringResources.automationEnabledSummary).put("app_name", getString(StringResources.appName)).format().toString());
        Preference secretPreference = group.findPreference("PREF_AUTOMATION_SECRET");
        Intrinsics.checkNotNull(secretPreference);
        this.prefSecretCode = secretPreference;
        if (secretPreference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefSecretCode");
            secretPreference = null;
        }
        secretPreference.setOnPreferenceClickListener(pref -> onSecretCodeClick(this, pref));
        Preference actionsPreference = group.findPreference("PREF_AUTOMATION_ACTIONS");
        Intrinsics.checkNotNull(actionsPreference);
        this.prefAvailActions = actionsPreference;
        if (actionsPreference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefAvailActions");
            actionsPreference = null;
        }
        actionsPreference.setOnPreferenceClickListener(pref -> openAvailableActions(this, pref));
        // A secret is generated only when none is stored yet, so later creations of the screen
        // keep the existing code.
        if (getSettings().getAutomationSecret() == null) {
            getSettings().setAutomationSecret(generateSecretCode());
        }
        // When isAccountRestricted returns false, both the switch and the stored setting are set
        // to off on every creation of the screen.
        if (!LicenseChecker.INSTANCE.isAccountRestricted("Automation")) {
            TwoStatePreference twoStatePreference = this.prefEnabled;
            if (twoStatePreference == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefEnabled");
                twoStatePreference = null;
            }
            twoStatePreference.setChecked(false);
            getSettings().setAutomationEnabled(false);
        }
    }
}
