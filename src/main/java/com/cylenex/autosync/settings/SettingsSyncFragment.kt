/*
 * Builds the sync settings screen from an XML preference resource, binds its list and checkbox
 * preferences, and keeps their summaries and enabled states in step with the stored values. Some
 * choices need more than a list pick, so change listeners catch them: an upgrade prompt for
 * unlicensed size options, a days-and-hours dialog for a custom schedule, and a Wi-Fi selector
 * activity whose result is written to the injected sync settings. While the fragment is resumed it
 * listens to shared preference changes. Each change redraws every summary, and for autosync keys
 * it also asks the sync scheduler to re-check monitoring and its schedule. refreshSummaries reads
 * the fields bound in onCreatePreferences, so it depends on that method having run first.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.flexbox.FlexboxLayout
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.WifiSelectorActivity
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import app.core.AccountFactory
import androidx.appcompat.app.AlertDialog
import com.cylenex.autosync.util.AppContext
import app.core.AppUtils
import app.core.ArrayIds
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.core.LayoutIds
import app.core.StringResources
import app.core.SystemInfo
import app.core.ViewIds
import app.core.XmlIds

/**
 * Acts as its own shared preference listener. Registration is tied to onResume and onPause, so
 * callbacks arrive only while the screen is in the foreground.
 */
class SettingsSyncFragment :
    SettingsBaseFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds sync values that the screen reads and writes directly, such as the custom schedule
     * lists and the Wi-Fi allow and deny lists, next to the preferences bound to XML keys.
     */
    @Inject lateinit var settings: SyncSettings

    /**
     * Consulted only in onCreatePreferences, to pick which entry arrays the size and interval
     * lists offer.
     */
    @Inject lateinit var systemInfo: SystemInfo

    /**
     * Bound once in onCreatePreferences with a non-null assertion, so a key missing from the XML
     * resource throws there rather than later in refreshSummaries.
     */
    private lateinit var uploadMaxFileSizePref: ListPreference
    private lateinit var downloadMaxFileSizePref: ListPreference
    private lateinit var uploadMaxFileSize3gPref: ListPreference
    private lateinit var downloadMaxFileSize3gPref: ListPreference
    private lateinit var errorTryAgainPref: ListPreference
    private lateinit var errorWaitBeforeRetryPref: ListPreference
    private lateinit var errorMaxRetriesPref: ListPreference

    private lateinit var autosyncEnabledPref: SwitchPreferenceCompat
    private lateinit var batterySavingWarningPref: Preference
    private lateinit var autosyncIntervalPref: ListPreference
    private lateinit var autosyncNetworkPref: ListPreference
    /**
     * Nullable because these are looked up without an assertion, and the metered Wi-Fi option is
     * also removed below Android O. Every later use goes through a safe call.
     */
    private var wifiAllowlistPref: Preference? = null
    private var wifiDenylistPref: Preference? = null
    private var meteredWifiPref: CheckBoxPreference? = null
    private lateinit var roaming3gPref: CheckBoxPreference
    private lateinit var slow2gPref: CheckBoxPreference
    private lateinit var chargingOnlyPref: CheckBoxPreference
    private lateinit var batteryMinPref: ListPreference

    @Suppress("unused_parameter")
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?,
    ) {
        addPreferencesFromResource(XmlIds.settingsSync)

        uploadMaxFileSizePref = findPreference<ListPreference>("PREF_UPLOAD_MAX_FILE_SIZE")!!
        downloadMaxFileSizePref = findPreference<ListPreference>("PREF_DOWNLOAD_MAX_FILE_SIZE")!!
        uploadMaxFileSize3gPref = findPreference<ListPreference>("PREF_UPLOAD_MAX_FILE_SIZE_3G")!!
        downloadMaxFileSize3gPref = findPreference<ListPreference>("PREF_DOWNLOAD_MAX_FILE_SIZE_3G")!!

        // Licensed installs get replacement entry arrays for the two upload size lists. Otherwise
        // the default entries stay and a change listener guards them.
        if (systemInfo.isLicensed()) {
            uploadMaxFileSizePref.setEntries(ArrayIds.maxFileSizeEntries)
            uploadMaxFileSizePref.setEntryValues(ArrayIds.maxFileSizeValues)
            uploadMaxFileSize3gPref.setEntries(ArrayIds.maxFileSizeEntries)
            uploadMaxFileSize3gPref.setEntryValues(ArrayIds.maxFileSizeValues)
        } else {
            // file size option handler
            val onFileSizeChange = Preference.OnPreferenceChangeListener { preference, newValue ->
                // the "-1" option prompts the user to upgrade instead of being stored
                if (newValue == "-1") {
                    val activity = activityRef
                    AppDialogs.instance.startUpgradeActivity(activity)
                    // Returning false rejects the change, so the stored size stays as it was while
                    // the upgrade screen opens.
                    return@OnPreferenceChangeListener false
                }
                true
            }
            // The listener guards only the two upload lists; the download lists have no change
            // listener.
            uploadMaxFileSizePref.setOnPreferenceChangeListener(onFileSizeChange)
            uploadMaxFileSize3gPref.setOnPreferenceChangeListener(onFileSizeChange)
        }

        errorTryAgainPref = findPreference<ListPreference>("PREF_ERROR_TRY_AGAIN")!!
        errorWaitBeforeRetryPref = findPreference<ListPreference>("PREF_ERROR_WAIT_BEFORE_RETRY")!!
        errorMaxRetriesPref = findPreference<ListPreference>("PREF_ERROR_MAX_RETRIES")!!
        autosyncEnabledPref = findPreference<SwitchPreferenceCompat>("PREF_AUTOSYNC_ENABLED")!!
        batterySavingWarningPref = findPreference<Preference>("PREF_AUTOSYNC_BATTERY_SAVING_WARNING")!!
        autosyncIntervalPref = findPreference<ListPreference>("PREF_AUTOSYNC_INTERVAL")!!

        if (systemInfo.isLicensed()) {
            autosyncIntervalPref.setEntries(ArrayIds.autosyncIntervalEntries)
            autosyncIntervalPref.setEntryValues(ArrayIds.autosyncIntervalValues)
        }

        // A fixed interval is stored as picked. The "-1" choice is refused here, and the dialog
        // writes the value itself once a schedule is confirmed.
        autosyncIntervalPref.setOnPreferenceChangeListener { preference, newValue ->
            if (newValue == "-1") {
                // custom schedule option selected
                showScheduleDialog()
                return@setOnPreferenceChangeListener false
            }
            // Picking any fixed interval clears the custom days and hours, so an old custom
            // selection is not kept alongside a fixed interval.
            settings.autosyncDaysOfWeek = emptyList()
            settings.autosyncHoursOfDay = emptyList()
            true
        }

        // The summary is the warning string and the advice string joined by one space. Clicking
        // opens the help URL taken from string resources.
        batterySavingWarningPref.summary =
            "${getString(StringResources.batterySavingWarning)} ${getString(StringResources.batterySavingAdvice)}"
        batterySavingWarningPref.setOnPreferenceClickListener {
            val activity = activityRef
            AppUtils.openUri(activity, getString(StringResources.batterySavingHelpUrl))
            true
        }

        autosyncNetworkPref = findPreference<ListPreference>("PREF_AUTOSYNC_NETWORKS")!!

        // The exclude patterns entry is removed when AccountFactory reports multiple factories or
        // when no patterns are stored. Otherwise clicking it opens ExcludePatternsActivity.
        if (AccountFactory.hasMultipleFactories() || settings.excludePatterns.isEmpty()) {
            preferenceScreen.removePreferenceRecursively("PREF_EXCLUDE_PATTERNS")
        } else {
            // exclude patterns option handler
            findPreference<Preference>("PREF_EXCLUDE_PATTERNS")!!.setOnPreferenceClickListener {
                startActivity(Intent(activityRef, ExcludePatternsActivity::class.java))
                true
            }
        }

        // DropSync and MegaSync do not offer the parallel transfers option
        if (arrayListOf(
                "com.cylenex.dropsync",
                "com.cylenex.megasync",
            ).contains(AppContext.get().packageName)
        ) {
            preferenceScreen.removePreferenceRecursively("PREF_PARALLEL_TRANSFERS")
        }

        // Only show metered Wi-Fi option if we're running Android Oreo+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            preferenceScreen.removePreferenceRecursively("PREF_AUTOSYNC_METERED_WIFI")
            // Cleared so that later safe calls on this field skip the removed preference.
            meteredWifiPref = null
        } else {
            meteredWifiPref =
                findPreference<CheckBoxPreference>("PREF_AUTOSYNC_METERED_WIFI")
        }

        // Registered during creation, as the activity result API requires registration before the
        // fragment is started. The callback stores the chosen networks only on RESULT_OK, so
        // cancelling leaves the allowlist unchanged, and a missing extra becomes an empty array.
        val selectWifiLauncher =
            registerForActivityResult(StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val selectedWifis =
                        result.data?.getStringArrayExtra("com.cylenex.selectedWifis")
                            ?: emptyArray()
                    settings.wifiAllowlist = selectedWifis
                    // The Wi-Fi list keys are not among those handled in
                    // onSharedPreferenceChanged, so the scheduler re-check is requested here.
                    SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
                }
            }

        wifiAllowlistPref = findPreference<Preference>("PREF_AUTOSYNC_WIFI_ALLOWLIST")
        wifiAllowlistPref?.setOnPreferenceClickListener {
            // Sends the current allowlist under the same extra key that the result is read back
            // from.
            val intent =
                Intent(
                    activity,
                    WifiSelectorActivity::class.java,
                ).putExtra(
                    "com.cylenex.selectedWifis",
                    settings.wifiAllowlist,
                )
            selectWifiLauncher.launch(intent)
            true
        }

        val selectDenylistLauncher =
            registerForActivityResult(StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val selectedWifis =
                        result.data?.getStringArrayExtra("com.cylenex.selectedWifis")
                            ?: emptyArray()
                    settings.wifiDenylist = selectedWifis
                    SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
                }
            }

        wifiDenylistPref = findPreference<Preference>("PREF_AUTOSYNC_WIFI_DENYLIST")
        wifiDenylistPref?.setOnPreferenceClickListener {
            // Uses the same extra key as the allowlist flow, plus the denylist mode flag, so one
            // selector activity serves both lists.
            val intent =
                Intent(
                    activity,
                    WifiSelectorActivity::class.java,
                ).putExtra("com.cylenex.denylistMode", true)
                    .putExtra(
                        "com.cylenex.selectedWifis",
                        settings.wifiDenylist,
                    )
            selectDenylistLauncher.launch(intent)
            true
        }

        roaming3gPref = findPreference<CheckBoxPreference>("PREF_AUTOSYNC_ROAMING_3G")!!
        slow2gPref = findPreference<CheckBoxPreference>("PREF_AUTOSYNC_SLOW_2G")!!

        // Setting the checkboxes persists them and fires onSharedPreferenceChanged. Example:
        // switching to "any" checks slow 2G and unchecks roaming; any other value unchecks both,
        // and refreshSummaries then disables both.
        autosyncNetworkPref.setOnPreferenceChangeListener { preference, newValue ->
            slow2gPref.isChecked = newValue == "any"
            roaming3gPref.isChecked = false
            true
        }

        chargingOnlyPref = findPreference<CheckBoxPreference>("PREF_AUTOSYNC_CHARGING_ONLY")!!
        batteryMinPref = findPreference<ListPreference>("PREF_AUTOSYNC_BATTERY_MIN")!!
    }

    /**
     * Builds a checkbox grid for seven days and 24 hours, prefilled from the stored custom
     * schedule. A new schedule is stored only when OK is pressed with at least one day and one
     * hour checked.
     */
    private fun showScheduleDialog() {
        val view =
            LayoutInflater.from(context).inflate(LayoutIds.scheduleDialog, null)
        // Working copies; the stored lists change only through the OK handler below.
        val selectedDays = ArrayList(settings.autosyncDaysOfWeek)
        val selectedHours = ArrayList(settings.autosyncHoursOfDay)
        // The positive button exists only once the dialog is shown, so it is held in a mutable box
        // that the show listener fills and updateOkButtonState reads.
        val okButton = Ref.ObjectRef<Button>()
        // Days are stored as 1-based indexes (1..7), hours as 0..23.
        val daysOfWeekCheckBoxes = ArrayList<CheckBox>()
        val hoursOfDayCheckBoxes = ArrayList<CheckBox>()

        // OK is enabled only when at least one day and one hour are checked. Before the button is
        // captured, the safe call does nothing.
        fun updateOkButtonState() {
            okButton.element?.isEnabled =
                run {
                    val hasAnyDays = daysOfWeekCheckBoxes.any { it.isChecked }
                    val hasAnyHours = hoursOfDayCheckBoxes.any { it.isChecked }
                    hasAnyDays && hasAnyHours
                }
        }

        val onScheduleChanged = { updateOkButtonState() }

        val daysOfWeekLayout = view.findViewById<FlexboxLayout>(ViewIds.daysOfWeek)
        for ((index, day) in listOf(
            StringResources.monday,
            StringResources.tuesday,
            StringResources.wednesday,
            StringResources.thursday,
            StringResources.friday,
            StringResources.saturday,
            StringResources.sunday,
        ).withIndex()) {
            val checkBox = CheckBox(context)
            checkBox.setPaddingRelative(0, 0, 10, 0)
            checkBox.setText(day)

            daysOfWeekLayout.addView(checkBox)
            daysOfWeekCheckBoxes.add(checkBox)
            // Example: a stored day 1 checks Monday, and a stored day 7 checks Sunday.
            if (selectedDays.contains(index + 1)) {
                checkBox.isChecked = true
            }
            checkBox.setOnCheckedChangeListener { _, _ -> onScheduleChanged.invoke() }
        }

        val daysOfHourLayout = view.findViewById<ViewGroup>(ViewIds.hoursOfDay)
        for (index in 0..23) {
            val checkbox = CheckBox(context)
            checkbox.setPaddingRelative(0, 0, 10, 0)
            checkbox.setText("$index:00")
            // Converts 80 sp to pixels for the current display, giving every hour box the same
            // width in the grid.
            checkbox.width =
                TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_SP, 80f, context?.resources?.displayMetrics)
                    .toInt()
            daysOfHourLayout.addView(checkbox)
            hoursOfDayCheckBoxes.add(checkbox)

            if (selectedHours.contains(index)) {
                checkbox.isChecked = true
            }
            checkbox.setOnCheckedChangeListener { _, _ -> onScheduleChanged.invoke() }
        }

        // Both buttons get null listeners, and the positive click handler is replaced in the show
        // listener. This keeps OK from closing the dialog by itself; it closes only through
        // dismiss below.
        val dialog =
            AlertDialog.Builder(activityRef)
                .setView(view)
                .setTitle(StringResources.scheduleDialogTitle)
                .setNegativeButton(StringResources.cancel, null)
                .setPositiveButton(StringResources.ok, null)
                .create()

        dialog.setOnShowListener {
            okButton.element = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // Runs once on show to set the initial OK state. Example: with no stored schedule
            // every box is unchecked, so OK starts disabled.
            onScheduleChanged.invoke()
            okButton.element?.setOnClickListener {
                // if okBtn is enabled, this means user has made some selection
                selectedDays.clear()
                for ((index, cb) in daysOfWeekCheckBoxes.withIndex()) {
                    if (cb.isChecked) {
                        selectedDays.add(index + 1)
                    }
                }

                selectedHours.clear()
                for ((index, cb) in hoursOfDayCheckBoxes.withIndex()) {
                    if (cb.isChecked) {
                        selectedHours.add(index)
                    }
                }

                // Checked again here, since the enabled state is the only other guard on OK.
                if (selectedDays.isNotEmpty() && selectedHours.isNotEmpty()) {
                    settings.autosyncDaysOfWeek = selectedDays
                    settings.autosyncHoursOfDay = selectedHours
                    // -1 marks the interval as custom. Assigning the preference value persists the
                    // same string, which fires onSharedPreferenceChanged and redraws the summary
                    // with the chosen days and hours.
                    settings.autosyncInterval = -1
                    autosyncIntervalPref.value = settings.autosyncInterval.toString()
                    dialog.dismiss()
                }
            }
        }

        dialog.show()
    }

    /**
     * Sets each list summary to its selected entry label and recomputes enabled states. It is
     * called on resume and after every shared preference change.
     */
    private fun refreshSummaries() {
        uploadMaxFileSizePref.summary = uploadMaxFileSizePref.entry
        downloadMaxFileSizePref.summary = downloadMaxFileSizePref.entry
        uploadMaxFileSize3gPref.summary = uploadMaxFileSize3gPref.entry
        downloadMaxFileSize3gPref.summary = downloadMaxFileSize3gPref.entry

        errorTryAgainPref.summary = errorTryAgainPref.entry
        errorWaitBeforeRetryPref.summary = errorWaitBeforeRetryPref.entry
        errorMaxRetriesPref.summary = errorMaxRetriesPref.entry

        if (settings.autosyncInterval < 0) {
            // custom schedule selected, show the chosen days and hours instead
            val selectedDays = settings.autosyncDaysOfWeek
            val selectedDaysDisplay = ArrayList<String>()

            // Exactly seven stored entries are shown as the every-day string instead of a list of
            // names.
            if (selectedDays.size == 7) {
                selectedDaysDisplay.add(getString(StringResources.everyDay))
            } else {
                // The leading 0 is a placeholder so that list indexes 1..7 match the stored day
                // numbers. Example: stored days [1, 3] give Monday and Wednesday.
                for ((index, day) in listOf(
                    0,
                    StringResources.monday,
                    StringResources.tuesday,
                    StringResources.wednesday,
                    StringResources.thursday,
                    StringResources.friday,
                    StringResources.saturday,
                    StringResources.sunday,
                ).withIndex()) {
                    if (selectedDays.contains(index)) {
                        selectedDaysDisplay.add(getString(day))
                    }
                }
            }

            val selectedHours = settings.autosyncHoursOfDay
            val selectedHoursDisplay = ArrayList<String>()
            for (index in 0..23) {
                if (selectedHours.contains(index)) {
                    selectedHoursDisplay.add("$index:00")
                }
            }

            // Example: days [1, 3] and hours [8, 20] give two lines, the Monday and Wednesday
            // names and then "8:00, 20:00".
            autosyncIntervalPref.summary = selectedDaysDisplay.joinToString(", ") + "\n" + selectedHoursDisplay.joinToString(", ")
        } else {
            autosyncIntervalPref.summary = autosyncIntervalPref.entry
        }

        batteryMinPref.summary = batteryMinPref.entry

        autosyncNetworkPref.summary = autosyncNetworkPref.entry

        // Reads the raw string values under the same keys; a missing key reads as an empty string.
        val denylist = prefs.getString("PREF_AUTOSYNC_WIFI_DENYLIST", "")!!.trim()
        wifiDenylistPref?.summary = denylist

        val allowlist = prefs.getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "")!!.trim()
        // An empty allowlist with an empty denylist shows the any-Wi-Fi text. An empty allowlist
        // with a denylist shows the any-except-denylist text. A non-empty allowlist is shown as
        // stored.
        if (TextUtils.isEmpty(allowlist)) {
            if (TextUtils.isEmpty(denylist)) {
                wifiAllowlistPref?.summary = getString(StringResources.anyWifi)
            } else {
                wifiAllowlistPref?.summary = getString(StringResources.anyWifiExceptDenylist)
            }
        } else {
            wifiAllowlistPref?.summary = allowlist
        }

        // Autosync options are only enabled while autosync is on
        val enabled = autosyncEnabledPref.isChecked
        batterySavingWarningPref.isEnabled = enabled
        autosyncIntervalPref.isEnabled = enabled
        chargingOnlyPref.isEnabled = enabled
        batteryMinPref.isEnabled = enabled
        autosyncNetworkPref.isEnabled = enabled
        wifiAllowlistPref?.isEnabled = enabled
        wifiDenylistPref?.isEnabled = enabled
        roaming3gPref.isEnabled = enabled
        slow2gPref.isEnabled = enabled
        meteredWifiPref?.isEnabled = enabled

        // Leaving early keeps every option disabled. The network and battery rules below only
        // narrow options that are already enabled.
        if (!enabled) return

        // Enable/disable the 3g and roaming settings as needed
        roaming3gPref.isEnabled = "any" == autosyncNetworkPref.value
        slow2gPref.isEnabled = "any" == autosyncNetworkPref.value

        // Enable/disable the battery min as needed
        batteryMinPref.isEnabled = !chargingOnlyPref.isChecked
    }

    /**
     * Unregistered before super, so no callback redraws summaries once the screen leaves the
     * foreground.
     */
    override fun onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    /**
     * Refreshing right after registering picks up values changed while the listener was off.
     */
    override fun onResume() {
        super.onResume()

        // Register for shared preference change listener
        prefs.registerOnSharedPreferenceChangeListener(this)

        // Refresh summaries
        refreshSummaries()
    }

    /**
     * Every key redraws the summaries. Only the autosync keys listed below also request the
     * scheduler re-check, which runs asynchronously.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?,
    ) {
        // Reset preferences summary
        refreshSummaries()

        // Check sync monitoring on some preference changes
        when (key) {
            "PREF_AUTOSYNC_ENABLED",
            "PREF_AUTOSYNC_INTERVAL",
            "PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED",
            "PREF_AUTOSYNC_BATTERY_MIN",
            "PREF_AUTOSYNC_CHARGING_ONLY",
            "PREF_AUTOSYNC_NETWORKS",
            "PREF_AUTOSYNC_METERED_WIFI",
            "PREF_AUTOSYNC_SLOW_2G",
            "PREF_AUTOSYNC_ROAMING_3G",
            -> {
                SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
            }
        }
    }
}
