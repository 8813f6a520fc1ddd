/*
 * The app's main settings screen. It loads preferences_main, tints the icons of all leaf
 * preferences and wires each clickable row to an action: the account list, a section host activity
 * that receives a title and a fragment class name, the license purchase activity looked up by
 * name, or a web page. The version row is filled from the injected AppInfo and cannot be selected.
 * The purchase-license row is kept in a field so that onResume, which runs after
 * onCreatePreferences, can retitle it from PurchaseManager.hasAllAccess each time the screen comes
 * back.
 */
package com.cylenex.autosync.settings

import android.content.Intent
import android.os.Bundle
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.cylenex.autosync.R
import com.cylenex.autosync.iab.PurchaseManager
import com.cylenex.autosync.util.AppInfo
import com.cylenex.autosync.util.FileUtils
import javax.inject.Inject
import app.core.Logger2

class MoreSettingsFragment : SettingsBaseFragment() {

    @field:Inject
    protected lateinit var systemInfo: AppInfo
    /**
     * Assigned in onCreatePreferences and read in onResume, so it relies on the preferences being
     * built before the fragment resumes.
     */
    private lateinit var purchaseLicensePref: Preference

    private fun bindSectionPreference(key: String, title: String, fragmentClass: Class<out Fragment>) {
        // The non-null assertion makes a key missing from the XML throw at screen creation instead
        // of leaving a row with no action.
        val preference = preferenceScreen.findPreference<Preference>(key)!!
        preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openSection(title, fragmentClass, it)
        }
    }

    /**
     * SettingsSectionActivity reads both extras back and builds the fragment from the class name,
     * so only a name crosses the Intent and never an instance. Returning true marks the click as
     * handled.
     */
    private fun openSection(title: String, fragmentClass: Class<out Fragment>, preference: Preference): Boolean {
        startActivity(
            Intent(hostActivity, SettingsSectionActivity::class.java)
                .putExtra(SettingsSectionActivity.EXTRA_TITLE, title)
                .putExtra(SettingsSectionActivity.EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.name)
        )
        return true
    }

    private fun openAccountList(preference: Preference): Boolean {
        startActivity(Intent(hostActivity, AccountListActivity::class.java))
        return true
    }

    private fun openPurchaseLicense(preference: Preference): Boolean {
        try {
            // The class is resolved by name at runtime. A ClassNotFoundException or a failed start
            // is caught and logged, and the click still counts as handled.
            val purchaseClass = Class.forName("com.cylenex.autosync.app.PurchaseLicenseActivity")
            hostActivity.startActivity(Intent(hostActivity, purchaseClass))
        } catch (e: Exception) {
            Logger2.log("Can't open license activity", e)
        }
        return true
    }

    private fun openTwitter(preference: Preference): Boolean {
        FileUtils.openUrl(hostActivity, "https://twitter.com/example_app")
        return true
    }

    private fun openEula(preference: Preference): Boolean {
        FileUtils.openUrl(hostActivity, getString(R.string.eula_url))
        return true
    }

    private fun openPrivacyPolicy(preference: Preference): Boolean {
        FileUtils.openUrl(hostActivity, getString(R.string.privacy_policy_url))
        return true
    }

    /**
     * Groups, including the screen itself, pass the resolved color down to each child, so the
     * theme lookup runs only in the top call. Only leaves are tinted, and group icons stay as they
     * are.
     */
    private fun tintIcons(preference: Preference, color: Int? = null) {
        // Without an explicit color, use the theme's secondary text color
        val effectiveColor = color ?: run {
            val ta = requireContext().theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
            // The default of 0 means an unresolvable attribute gives a fully transparent tint. The
            // TypedArray is recycled after the single read.
            ta.getColor(0, 0).also { ta.recycle() }
        }
        if (preference is PreferenceGroup) {
            for (i in 0 until preference.preferenceCount) {
                tintIcons(preference.getPreference(i), effectiveColor)
            }
        } else {
            // Preferences without an icon are skipped.
            preference.icon?.let { DrawableCompat.setTint(it, effectiveColor) }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_main)

        val screen = preferenceScreen
        tintIcons(screen)

        screen.findPreference<Preference>("PREF_ACCOUNTS")!!
            .onPreferenceClickListener = Preference.OnPreferenceClickListener { openAccountList(it) }

        bindSectionPreference("PREF_CORE_SETTINGS", getString(R.string.label_settings), CoreSettingsFragment::class.java)
        bindSectionPreference("PREF_SUPPORT", getString(R.string.title_support), SettingsSupportFragment::class.java)

        screen.findPreference<Preference>("PREF_VERSION")!!.apply {
            title = systemInfo.editionName
            // Fills the format placeholder of label_version with versionLabel.
            summary = String.format(getString(R.string.label_version), systemInfo.versionLabel)
            isSelectable = false
        }

        purchaseLicensePref = screen.findPreference<Preference>("PREF_PURCHASE_LICENSE")!!
            .also { it.onPreferenceClickListener = Preference.OnPreferenceClickListener(this@MoreSettingsFragment::openPurchaseLicense) }

        screen.findPreference<Preference>("PREF_FOLLOW_TWITTER")!!
            .onPreferenceClickListener = Preference.OnPreferenceClickListener(this::openTwitter)

        screen.findPreference<Preference>("PREF_EULA")!!
            .onPreferenceClickListener = Preference.OnPreferenceClickListener(this::openEula)

        screen.findPreference<Preference>("PREF_PRIVACY_POLICY")!!
            .onPreferenceClickListener = Preference.OnPreferenceClickListener(this::openPrivacyPolicy)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the purchase activity, so a license
        // bought there is reflected without rebuilding the screen.
        purchaseLicensePref.setTitle(
            if (PurchaseManager.hasAllAccess()) R.string.pref_update_license
            else R.string.pref_purchase_license
        )
    }
}
