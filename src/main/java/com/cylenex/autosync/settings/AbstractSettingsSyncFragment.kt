/*
 * Backs the sync settings screen: it inflates the sync preference XML, keeps references to the
 * preferences it manages, and removes entries that the device or remote does not support. While
 * the fragment is resumed, it listens to shared preferences. Each change reruns
 * refreshPreferences, which copies the chosen list labels into summaries and shows or hides
 * autosync options. Some keys also refresh or reschedule autosync. The Wi-Fi allowlist and
 * denylist are edited in WifiSelectorActivity and written back to settings in onActivityResult.
 * Both settings and systemInfo must be assigned before onCreatePreferences runs.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.cylenex.autosync.R
import com.cylenex.autosync.app.WarningDialogs
import com.cylenex.autosync.app.WifiSelectorActivity
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.remote.RemoteCapabilities
import com.cylenex.autosync.util.ActivityUtils
import app.core.SystemInfo

abstract class AbstractSettingsSyncFragment : SettingsBaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Read by the Wi-Fi click handlers, onActivityResult and the smart change detection check, so
     * it must be set before any of them runs.
     */
    lateinit var settings: SyncSettings
    lateinit var systemInfo: SystemInfo

    private lateinit var prefUploadMaxFileSize: ListPreference
    private lateinit var prefDownloadMaxFileSize: ListPreference
    private lateinit var prefUploadMaxFileSize3g: ListPreference
    private lateinit var prefDownloadMaxFileSize3g: ListPreference
    private lateinit var prefSmartChangeDetection: CheckBoxPreference

    private lateinit var prefErrorTryAgain: ListPreference
    private lateinit var prefErrorWaitBeforeRetry: ListPreference
    private lateinit var prefErrorMaxRetryAttempts: ListPreference

    private lateinit var prefAutosyncEnabled: SwitchPreferenceCompat
    private lateinit var prefAutosyncBatterySavingWarning: Preference
    private lateinit var prefAutosyncInterval: ListPreference
    /**
     * Looked up without a non-null assertion, so the XML may lack this key; every use goes through
     * a safe call.
     */
    private var prefAutosyncRetryInterval: ListPreference? = null
    private lateinit var prefAutosyncInstantUploadEnabled: CheckBoxPreference
    private lateinit var prefAutosyncChargingOnly: CheckBoxPreference
    private lateinit var prefAutosyncBatteryMin: ListPreference
    private lateinit var prefAutosyncNetwork: ListPreference
    /**
     * Both Wi-Fi list preferences are nullable for the same reason and are only touched through
     * safe calls.
     */
    private var prefAutosyncWifiAllowlist: Preference? = null
    private var prefAutosyncWifiDenylist: Preference? = null
    private lateinit var prefAutosync3gRoaming: CheckBoxPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_sync)

        val screen = preferenceScreen

        // The !! throws if the XML lacks the key. The field keeps the preference even after
        // removal, because onSharedPreferenceChanged still reads and writes it.
        prefSmartChangeDetection = screen.findPreference("PREF_SMART_CHANGE_DETECTION")!!
        if (SystemInfo.getInstance().isChangeDetectionUnsupported()) {
            screen.removePreference(prefSmartChangeDetection)
        }

        prefUploadMaxFileSize = screen.findPreference("PREF_UPLOAD_MAX_FILE_SIZE")!!
        prefDownloadMaxFileSize = screen.findPreference("PREF_DOWNLOAD_MAX_FILE_SIZE")!!
        prefUploadMaxFileSize3g = screen.findPreference("PREF_UPLOAD_MAX_FILE_SIZE_3G")!!
        prefDownloadMaxFileSize3g = screen.findPreference("PREF_DOWNLOAD_MAX_FILE_SIZE_3G")!!
        // When limits are supported, only the two upload lists get replacement entries and values.
        // Otherwise those lists get a listener instead, and the download lists are unchanged in
        // both branches.
        if (systemInfo.supportsFileSizeLimits()) {
            prefUploadMaxFileSize.setEntries(R.array.displayFileSizeLimits)
            prefUploadMaxFileSize.setEntryValues(R.array.fileSizeLimits)
            prefUploadMaxFileSize3g.setEntries(R.array.displayFileSizeLimits)
            prefUploadMaxFileSize3g.setEntryValues(R.array.fileSizeLimits)
        } else {
            val onChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                if (newValue == "-1") {
                    WarningDialogs.showFileSizeWarning(hostContext)
                    false
                } else {
                    true
                }
            }
            prefUploadMaxFileSize.setOnPreferenceChangeListener(onChangeListener)
            prefUploadMaxFileSize3g.setOnPreferenceChangeListener(onChangeListener)
        }

        prefErrorTryAgain = screen.findPreference("PREF_ERROR_TRY_AGAIN")!!
        prefErrorWaitBeforeRetry = screen.findPreference("PREF_ERROR_WAIT_BEFORE_RETRY")!!
        prefErrorMaxRetryAttempts = screen.findPreference("PREF_ERROR_MAX_RETRIES")!!

        prefAutosyncEnabled = screen.findPreference("PREF_AUTOSYNC_ENABLED")!!
        prefAutosyncBatterySavingWarning = screen.findPreference("PREF_AUTOSYNC_BATTERY_SAVING_WARNING")!!
        prefAutosyncInterval = screen.findPreference("PREF_AUTOSYNC_INTERVAL")!!
        // No assertion here, so the field stays null when the key is absent.
        prefAutosyncRetryInterval = screen.findPreference("PREF_AUTOSYNC_RETRY_INTERVAL")
        prefAutosyncInstantUploadEnabled = screen.findPreference("PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED")!!

        // Below API 23 the warning is removed from the screen, but the field still points to it,
        // so refreshPreferences keeps setting its visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            screen.removePreference(prefAutosyncBatterySavingWarning)
        } else {
            prefAutosyncBatterySavingWarning.summary = getString(R.string.message_battery_saving_kills_autosync) +
                    " " + getString(R.string.label_upgrade_more_info)
            prefAutosyncBatterySavingWarning.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ActivityUtils.openUrl(hostContext, getString(R.string.battery_saving_warning_settings_url))
                true
            }
        }

        prefAutosyncNetwork = screen.findPreference("PREF_AUTOSYNC_NETWORKS")!!
        if (RemoteCapabilities.isExcludePatternsUnsupported()) {
            // The recursive removal finds the key inside nested categories too, not only among the
            // screen's direct children.
            screen.removePreferenceRecursively("PREF_EXCLUDE_PATTERNS")
        } else {
            screen.findPreference<Preference>("PREF_EXCLUDE_PATTERNS")!!
                .setOnPreferenceClickListener {
                    startActivity(Intent(hostContext, ExcludePatternsActivity::class.java))
                    true
                }
        }
        // Below API 26 the metered Wi-Fi option is removed, though its key is still listed for
        // rescheduling in onSharedPreferenceChanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            screen.removePreferenceRecursively("PREF_AUTOSYNC_METERED_WIFI")
        }
        prefAutosyncWifiAllowlist = screen.findPreference("PREF_AUTOSYNC_WIFI_ALLOWLIST")
        prefAutosyncWifiAllowlist?.setOnPreferenceClickListener {
            // Sends the current allowlist under the same extra key that onActivityResult reads the
            // selection back from.
            val i = Intent(activity, WifiSelectorActivity::class.java)
                .putExtra("com.cylenex.selectedWifis", settings.wifiAllowlist)
            startActivityForResult(i, WIFI_ALLOWLIST_REQUEST_CODE)
            true
        }
        prefAutosyncWifiDenylist = screen.findPreference("PREF_AUTOSYNC_WIFI_DENYLIST")
        prefAutosyncWifiDenylist?.setOnPreferenceClickListener {
            val i = Intent(activity, WifiSelectorActivity::class.java)
                .putExtra("com.cylenex.denylistMode", true)
                .putExtra("com.cylenex.selectedWifis", settings.wifiDenylist)
            startActivityForResult(i, WIFI_DENYLIST_REQUEST_CODE)
            true
        }

        prefAutosync3gRoaming = screen.findPreference("PREF_AUTOSYNC_ROAMING_3G")!!
        prefAutosyncChargingOnly = screen.findPreference("PREF_AUTOSYNC_CHARGING_ONLY")!!
        prefAutosyncBatteryMin = screen.findPreference("PREF_AUTOSYNC_BATTERY_MIN")!!
    }

    /**
     * Only RESULT_OK is handled, so a cancelled selector leaves both lists unchanged. An OK result
     * without the extra stores an empty array, which clears the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == WIFI_ALLOWLIST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selected = data?.getStringArrayExtra("com.cylenex.selectedWifis") ?: emptyArray()
            settings.wifiAllowlist = selected

            ActivityUtils.refreshAutosync()

        } else if (requestCode == WIFI_DENYLIST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selected = data?.getStringArrayExtra("com.cylenex.selectedWifis") ?: emptyArray()
            settings.wifiDenylist = selected

            ActivityUtils.refreshAutosync()
        }
    }

    /**
     * Pairs with the registration in onResume, so changes are only handled while the screen is in
     * front.
     */
    override fun onPause() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
        // Refreshing here picks up any values that changed while the listener was unregistered.
        refreshPreferences()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Refreshes first so that summaries and visibility match the new value before any side
        // effect runs.
        refreshPreferences()

        // Reverts a check that the device cannot honour. setChecked(false) saves the value and
        // calls back with the same key, but isChecked is then false, so this branch does not run
        // again.
        if ("PREF_SMART_CHANGE_DETECTION" == key && prefSmartChangeDetection.isChecked() && systemInfo.isChangeDetectionUnsupported()) {
            prefSmartChangeDetection.setChecked(false)
            settings.setSmartChangeDetection(false)
            showSmartChangeDetectionUnsupported()
        }

        if ("PREF_AUTOSYNC_ENABLED" == key) {
            // Runs on every toggle of the switch, both on and off.
            ActivityUtils.refreshAutosync()
        }

        // Turning autosync off does not reschedule, while the other listed keys reschedule on any
        // change.
        if (("PREF_AUTOSYNC_ENABLED" == key && sharedPreferences.getBoolean(key, false))
            || "PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED" == key
            || "PREF_AUTOSYNC_INTERVAL" == key
            || "PREF_AUTOSYNC_CHARGING_ONLY" == key
            || "PREF_AUTOSYNC_BATTERY_MIN" == key
            || "PREF_AUTOSYNC_NETWORKS" == key
            || "PREF_AUTOSYNC_METERED_WIFI" == key
            || "PREF_AUTOSYNC_ROAMING_3G" == key) {
            SyncScheduler.reschedule()
        }
    }

    private fun refreshPreferences() {
        // getEntry gives the display label for the stored value. If the value matches no entry it
        // is null and the summary is cleared.
        prefUploadMaxFileSize.setSummary(prefUploadMaxFileSize.getEntry())
        prefDownloadMaxFileSize.setSummary(prefDownloadMaxFileSize.getEntry())
        prefUploadMaxFileSize3g.setSummary(prefUploadMaxFileSize3g.getEntry())
        prefDownloadMaxFileSize3g.setSummary(prefDownloadMaxFileSize3g.getEntry())

        prefErrorTryAgain.setSummary(prefErrorTryAgain.getEntry())
        prefErrorWaitBeforeRetry.setSummary(prefErrorWaitBeforeRetry.getEntry())
        prefErrorMaxRetryAttempts.setSummary(prefErrorMaxRetryAttempts.getEntry())

        prefAutosyncInterval.setSummary(prefAutosyncInterval.getEntry())
        prefAutosyncRetryInterval?.setSummary(prefAutosyncRetryInterval?.getEntry())
        prefAutosyncBatteryMin.setSummary(prefAutosyncBatteryMin.getEntry())
        prefAutosyncNetwork.setSummary(prefAutosyncNetwork.getEntry())
        // The !! depends on the empty default, and trim stops whitespace-only text from counting
        // as a selection.
        val wifiDenylistSelection = sharedPrefs.getString("PREF_AUTOSYNC_WIFI_DENYLIST", "")!!.trim()
        prefAutosyncWifiDenylist?.setSummary(wifiDenylistSelection)
        val wifiAllowlistSelection = sharedPrefs.getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "")!!.trim()
        // For example, an empty allowlist and a denylist of "HomeNet" select the
        // all-except-disallowed label. A non-empty allowlist shows its own text whatever the
        // denylist holds.
        if (TextUtils.isEmpty(wifiAllowlistSelection)) {
            if (TextUtils.isEmpty(wifiDenylistSelection)) {
                prefAutosyncWifiAllowlist?.setSummary(getString(R.string.label_all_wifi_networks))
            } else {
                prefAutosyncWifiAllowlist?.setSummary(getString(R.string.label_all_except_disallowed_wifi_networks))
            }
        } else {
            prefAutosyncWifiAllowlist?.setSummary(wifiAllowlistSelection)
        }

        // Every autosync option follows the main switch. The lines after the early return then
        // narrow two of them further.
        val enabled = prefAutosyncEnabled.isChecked
        prefAutosyncBatterySavingWarning.isVisible = enabled
        prefAutosyncInterval.isVisible = enabled
        prefAutosyncRetryInterval?.isVisible = enabled
        prefAutosyncInstantUploadEnabled.isVisible = enabled
        prefAutosyncChargingOnly.isVisible = enabled
        prefAutosyncBatteryMin.isVisible = enabled
        prefAutosyncNetwork.isVisible = enabled
        prefAutosyncWifiAllowlist?.isVisible = enabled
        prefAutosyncWifiDenylist?.isVisible = enabled
        prefAutosync3gRoaming.isVisible = enabled

        // With autosync off, all options stay hidden and the rules below are skipped.
        if (!enabled) return

        val networks = prefAutosyncNetwork.value
        // Roaming applies only when "any" network is allowed. For any other choice it is hidden
        // and, if checked, unchecked. That saves false and triggers a roaming key change, which
        // reschedules sync.
        prefAutosync3gRoaming.isVisible = (networks == "any")
        if (networks != "any") prefAutosync3gRoaming.isChecked = false

        val chargingOnly = prefAutosyncChargingOnly.isChecked
        // A charging-only setting makes the minimum battery level irrelevant, so that option is
        // hidden.
        prefAutosyncBatteryMin.isVisible = !chargingOnly
    }

    companion object {
        /**
         * These codes tell the two WifiSelectorActivity launches apart when onActivityResult runs.
         */
        private const val WIFI_ALLOWLIST_REQUEST_CODE = 101
        private const val WIFI_DENYLIST_REQUEST_CODE = 102
    }
}
