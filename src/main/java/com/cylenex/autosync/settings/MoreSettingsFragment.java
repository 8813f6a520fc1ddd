/*
 * Builds the "more" settings screen: account list, core settings and support sections, version
 * info, license purchase, rating, translation, EULA, privacy policy and open-source licenses.
 * onCreatePreferences inflates the XML, tints all icons, then attaches one click handler per key.
 * Each handler launches an activity or opens a URI and returns true so the preference library
 * treats the click as consumed. tintPreferenceIcons lives here and CoreSettingsFragment calls it
 * too. prefPurchaseLicense is captured during creation so onResume can retitle it from the current
 * purchase state.
 */
package com.cylenex.autosync.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.constraintlayout.core.widgets.BH.GFsNwKqEm;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.cylenex.autosync.app.PurchaseLicenseActivity;

import java.util.Arrays;

import app.core.AppUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;
import app.core.LicenseChecker;
import app.core.StringFormatter;
import app.core.StringResources;
import app.core.SystemInfo;
import app.core.XmlIds;

public final class MoreSettingsFragment extends SettingsBaseFragment {
    /**
     * Same routing as in CoreSettingsFragment: the key must exist, and a click opens
     * SettingsSectionActivity with the given title resource and fragment class.
     */
    private final void addSectionPreference(String str, int i, Class cls) {
        Preference preference = getPreferenceScreen().findPreference(str);
        Intrinsics.checkNotNull(preference);
        preference.setOnPreferenceClickListener(pref -> openSettingsSection(this, i, cls, pref));
    }

    private static final boolean openAccounts(MoreSettingsFragment moreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        moreSettingsFragment.startActivity(new Intent(moreSettingsFragment.getActivityRef(), AccountListActivity.class));
        return true;
    }

    private static final boolean openEula(MoreSettingsFragment moreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        AppUtils appUtils = AppUtils.INSTANCE;
        Activity activityRef = moreSettingsFragment.getActivityRef();
        // The EULA address comes from a string resource and is opened by AppUtils.openUri against
        // the host activity.
        String string = moreSettingsFragment.getString(StringResources.eulaUrl);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        appUtils.openUri(activityRef, string);
        return true;
    }

    private static final boolean openOssLicenses(MoreSettingsFragment moreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        // The title is set through a static call before the launch, so it is in place when the
        // licenses screen starts.
        OssLicensesMenuActivity.setActivityTitle(moreSettingsFragment.getActivityRef().getString(StringResources.titleOpenSourceLicenses));
        moreSettingsFragment.startActivity(new Intent(moreSettingsFragment.getActivityRef(), OssLicensesMenuActivity.class));
        return true;
    }

    private static final boolean openPrivacyPolicy(MoreSettingsFragment moreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        AppUtils appUtils = AppUtils.INSTANCE;
        Activity activityRef = moreSettingsFragment.getActivityRef();
        String string = moreSettingsFragment.getString(StringResources.privacyPolicyUrl);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        appUtils.openUri(activityRef, string);
        return true;
    }

    private static final boolean openPurchaseLicense(MoreSettingsFragment moreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        // Started from the host activity, not the fragment; any exception is logged and not
        // rethrown, so a failed launch leaves the settings screen usable.
        try {
            moreSettingsFragment.getActivityRef().startActivity(new Intent(moreSettingsFragment.getActivityRef(), PurchaseLicenseActivity.class));
        } catch (Exception e) {
            FileLogger.error("Can't open license activity", e);
        }
        return true;
    }

    private static final boolean openSettingsSection(MoreSettingsFragment moreSettingsFragment, int i, Class cls, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        Intent intent = new Intent(moreSettingsFragment.getActivityRef(), SettingsSectionActivity.class);
        SettingsSectionActivity.Companion companion = SettingsSectionActivity.Companion;
        moreSettingsFragment.startActivity(intent.putExtra(companion.getExtraTitleResourceId(), i).putExtra(companion.getExtraFragmentClassName(), cls.getName()));
        return true;
    }

    private static final boolean rateApp(MoreSettingsFragment moreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "it");
        AppUtils.INSTANCE.rateApp(moreSettingsFragment.getActivityRef());
        return true;
    }

    /**
     * Walks the preference tree recursively and tints every leaf icon with a single color; groups
     * only pass the color down. A null color is resolved once, at the top call, from the theme
     * attribute, and falls back to 0 (fully transparent) when the attribute yields no color;
     * children get the resolved value and never read the theme again.
     */
    static final void tintPreferenceIcons(Context context, Preference preference, Integer num) {
        if (num == null) {
            // android.R.attr.textColorSecondary
            TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{16842808});
            Intrinsics.checkNotNullExpressionValue(attributes, "obtainStyledAttributes(...)");
            num = Integer.valueOf(attributes.getColor(0, 0));
            // The TypedArray must be recycled once its value has been read.
            attributes.recycle();
        }
        // Groups return after recursing, so a group's own icon is never tinted.
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            int count = preferenceGroup.getPreferenceCount();
            for (int i = 0; i < count; i++) {
                Preference child = preferenceGroup.getPreference(i);
                Intrinsics.checkNotNullExpressionValue(child, "getPreference(...)");
                tintPreferenceIcons(context, child, num);
            }
            return;
        }
        Drawable icon = preference.getIcon();
        if (icon != null) {
            DrawableCompat.setTint(icon, num);
        }
    }

    private static final boolean translateApp(MoreSettingsFragment moreSettingsFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(preference, GFsNwKqEm.SmDrPRZBh);
        // Opens a fixed external page with the translation guide.
        AppUtils.INSTANCE.openUri(moreSettingsFragment.getActivityRef(), "https://translate.example/docs/how-to-translate/");
        return true;
    }
    /**
     * Assigned in onCreatePreferences and read in onResume, which the lifecycle calls after
     * creation.
     */
    private Preference prefPurchaseLicense;
    protected SystemInfo systemInfo;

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
        Preference preference = this.prefPurchaseLicense;
        if (preference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefPurchaseLicense");
            preference = null;
        }
        // Rechecked on every resume, so the title switches to the purchased wording once the
        // all-access purchase exists.
        preference.setTitle(LicenseChecker.INSTANCE.hasAllAccessPurchase() ? StringResources.purchasedLicenseTitle : StringResources.purchaseLicenseTitle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        addPreferencesFromResource(XmlIds.moreSettings);
        PreferenceGroup group = getPreferenceScreen();
        PreferenceScreen screen = getPreferenceScreen();
        Intrinsics.checkNotNullExpressionValue(screen, "getPreferenceScreen(...)");
        tintPreferenceIcons(requireContext(), screen, null);
        Preference accountsPreference = group.findPreference("PREF_ACCOUNTS");
        Intrinsics.checkNotNull(accountsPreference);
        accountsPreference.setOnPreferenceClickListener(pref -> openAccounts(this, pref));
        addSectionPreference("PREF_CORE_SETTINGS", StringResources.titleCoreSettings, CoreSettingsFragment.class);
        addSectionPreference("PREF_SUPPORT", StringResources.titleSupport, SettingsSupportFragment.class);
        // The version row shows the app name as its title and the version in its summary, and is
        // made non-selectable so it takes no clicks.
        Preference versionPreference = group.findPreference("PREF_VERSION");
        Intrinsics.checkNotNull(versionPreference);
        SystemInfo systemInfo = getSystemInfo();
        versionPreference.setTitle(systemInfo.getAppName());
        StringFormatter stringFormatter = StringFormatter.INSTANCE;
        String string = getString(StringResources.versionSummaryFormat);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // Arrays.copyOf only builds the one-element varargs array, so the template receives the
        // version as its single argument.
        String format = String.format(string, Arrays.copyOf(new Object[]{systemInfo.getAppVersion()}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        versionPreference.setSummary(format);
        versionPreference.setSelectable(false);
        Preference purchasePreference = group.findPreference("PREF_PURCHASE_LICENSE");
        Intrinsics.checkNotNull(purchasePreference);
        this.prefPurchaseLicense = purchasePreference;
        if (purchasePreference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefPurchaseLicense");
            purchasePreference = null;
        }
        purchasePreference.setOnPreferenceClickListener(pref -> openPurchaseLicense(this, pref));
        Preference ratePreference = group.findPreference("PREF_RATE_APP");
        Intrinsics.checkNotNull(ratePreference);
        ratePreference.setOnPreferenceClickListener(pref -> rateApp(this, pref));
        // The translate entry is optional in the XML, so it is null-checked instead of asserted.
        Preference translatePreference = group.findPreference("PREF_TRANSLATE");
        if (translatePreference != null) {
            translatePreference.setOnPreferenceClickListener(pref -> translateApp(this, pref));
        }
        Preference eulaPreference = group.findPreference("PREF_EULA");
        Intrinsics.checkNotNull(eulaPreference);
        eulaPreference.setOnPreferenceClickListener(pref -> openEula(this, pref));
        Preference privacyPreference = group.findPreference("PREF_PRIVACY_POLICY");
        Intrinsics.checkNotNull(privacyPreference);
        privacyPreference.setOnPreferenceClickListener(pref -> openPrivacyPolicy(this, pref));
        Preference ossPreference = group.findPreference("PREF_OPEN_SOURCE_LICENSES");
        Intrinsics.checkNotNull(ossPreference);
        ossPreference.setOnPreferenceClickListener(pref -> openOssLicenses(this, pref));
    }
}
