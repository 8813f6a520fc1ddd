/*
 * Builds the top-level settings screen from the preferences XML and wires each entry to open its
 * page. Defaults are applied first. Each section entry then launches SettingsSectionActivity with
 * a title and a fragment class name. The SD card and notification entries are removed when the
 * device cannot use them. Options menu handling and activity results are passed on to a
 * SettingsBackupHelper created with this fragment.
 */
package com.cylenex.autosync.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import com.cylenex.autosync.R
import com.cylenex.autosync.util.AppInfo
import com.cylenex.autosync.util.SdCardPaths
import app.core.Logger2

class CoreSettingsFragment : SettingsBaseFragment() {

    protected lateinit var systemInfo: AppInfo
    /**
     * Created when the fragment is constructed; the menu and result overrides below pass all their
     * calls to it.
     */
    private val optionsMenuHelper = SettingsBackupHelper(this)

    private fun bindSectionPreference(
        preferenceKey: String,
        sectionTitle: String,
        sectionFragmentClass: Class<out Fragment>
    ) {
        // The non-null assertion throws at screen creation if the key is absent from
        // R.xml.preferences.
        val preference = preferenceScreen.findPreference<Preference>(preferenceKey)!!
        preference.setOnPreferenceClickListener {
            // Passes the fragment by class name, so SettingsSectionActivity decides which section
            // page to show.
            val intent = Intent(hostActivity, SettingsSectionActivity::class.java)
                .putExtra(SettingsSectionActivity.extraTitle, sectionTitle)
                .putExtra(SettingsSectionActivity.extraFragmentClassName, sectionFragmentClass.name)
            startActivity(intent)
            // Returning true marks the click as handled.
            true
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
        val screen = preferenceScreen

        // Runs before any listener is bound, so the whole screen has its defaults first.
        SettingsFragment.applyDefaults(requireContext(), preferenceScreen)

        bindSectionPreference("PREF_SYNC", getString(R.string.title_sync), SettingsSyncFragment::class.java)
        bindSectionPreference("PREF_DISPLAY", getString(R.string.title_display), GeneralSettingsFragment::class.java)
        bindSectionPreference("PREF_SECURITY", getString(R.string.title_security), SettingsSecurityFragment::class.java)
        bindSectionPreference("PREF_AUTOMATION", getString(R.string.label_automation), SettingsAutomationFragment::class.java)
        bindSectionPreference("PREF_SUPPORT", getString(R.string.title_support), SettingsSupportFragment::class.java)

        val sdCardAccess = screen.findPreference<Preference>("PREF_SD_CARD_ACCESS")!!
        // With no storage paths there is nothing to grant access to, so the entry is dropped
        // rather than left inert.
        if (SdCardPaths.getStoragePaths().isEmpty()) {
            screen.removePreference(sdCardAccess)
        } else {
            sdCardAccess.setOnPreferenceClickListener {
                startActivity(Intent(hostActivity, SdCardAccessActivity::class.java))
                true
            }
        }

        // The app notification settings screen is opened by intent only from API 26; below that
        // the entry is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notifications = screen.findPreference<Preference>("PREF_NOTIFICATIONS")!!
            notifications.setOnPreferenceClickListener {
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("android.provider.extra.APP_PACKAGE", hostContext.packageName)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger2.error("Cannot open {}", "android.settings.APP_NOTIFICATION_SETTINGS", e)
                }
                true
            }
        } else {
            screen.removePreference(screen.findPreference<Preference>("PREF_NOTIFICATIONS")!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        optionsMenuHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the framework never calls onCreateOptionsMenu, and the helper's menu never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        optionsMenuHelper.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return optionsMenuHelper.onOptionsItemSelected(item)
    }
}
