/*
 * The automation settings screen. On creation it fills the switch summary from a template, makes
 * sure SyncSettings holds a secret code, and wires the secret row to sharing and the actions row
 * to a web page. While the fragment is resumed it listens to SharedPreferences, registering in
 * onResume and unregistering in onPause. Every change refreshes the secret row. Turning automation
 * on runs a license gate: a purchase keeps it on, an expired trial switches it off and offers the
 * purchase screen, and any other disallowed case offers a trial or a cancel that switches it back
 * off.
 */
package com.cylenex.autosync.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.cylenex.autosync.R
import com.cylenex.autosync.iab.PurchaseManager
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.FileUtils
import com.cylenex.autosync.util.TemplateBuilder
import java.security.SecureRandom
import javax.inject.Inject

class SettingsAutomationFragment : SettingsBaseFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var enabledPref: SwitchPreferenceCompat
    private lateinit var secretCodePref: Preference
    private lateinit var actionsPref: Preference

    @field:Inject
    lateinit var settings: SyncSettings

    // 8 random characters from an alphabet without easily confused symbols
    private fun generateSecretCode(): String {
        // There are 22 symbols, and nextInt(22) picks an index from 0 to 21 uniformly. The range
        // 0..7 runs eight times, so there are 22^8 = 54,875,873,536 possible codes.
        val symbols = "abcdefhkmnpqtvx2346789".toCharArray()
        val buf = StringBuilder(6)
        val rnd = SecureRandom()
        for (i in 0..7) {
            buf.append(symbols[rnd.nextInt(symbols.size)])
        }
        return buf.toString()
    }

    private fun shareSecretCode(preference: Preference): Boolean {
        context.let { FileUtils.shareSecret(it, secretCodePref, sharedPrefs, "PREF_AUTOMATION_SECRET") }
        // Returning true marks the click as handled.
        return true
    }

    private fun openAutomationActions(preference: Preference): Boolean {
        FileUtils.openUrl(hostActivity, getString(R.string.automation_actions_url))
        return true
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_automation)

        val screen = preferenceScreen
        enabledPref = screen.findPreference<SwitchPreferenceCompat>("PREF_AUTOMATION_ENABLED")!!.apply {
            // Substitutes the app name into the app_name placeholder of the summary template.
            val prefs = TemplateBuilder.create(this@SettingsAutomationFragment, R.string.pref_automation_enabled_summary)
            prefs.put("app_name", getString(R.string.app_name))
            summary = prefs.build().toString()
        }

        secretCodePref = screen.findPreference<Preference>("PREF_AUTOMATION_SECRET")!!
            .also { it.onPreferenceClickListener = Preference.OnPreferenceClickListener(this@SettingsAutomationFragment::shareSecretCode) }

        actionsPref = screen.findPreference<Preference>("PREF_AUTOMATION_ACTIONS")!!
            .also { it.onPreferenceClickListener = Preference.OnPreferenceClickListener(this@SettingsAutomationFragment::openAutomationActions) }

        // A code is generated only when none is stored, so the same code survives later visits to
        // this screen.
        if (settings.automationSecret == null) {
            settings.automationSecret = generateSecretCode()
        }

        // Whenever isLicenseBlocked reports false for Automation, both the switch and the stored
        // setting are forced off each time the screen is created.
        if (!PurchaseManager.isLicenseBlocked("Automation")) {
            enabledPref.isChecked = false
            settings.isAutomationEnabled = false
        }
    }

    override fun onPause() {
        // Unregistering before super pairs with the registration in onResume, so at most one
        // registration is active and no callbacks arrive while paused.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
        // Changes made while paused were not heard, so the summary is refreshed once here.
        updateSecretSummary()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // The listener fires for every key, so the secret row is refreshed on any change, not just
        // the switch.
        updateSecretSummary()

        // Only a switch to enabled is gated. Turning automation off never reaches the license
        // checks.
        if (key == "PREF_AUTOMATION_ENABLED" && settings.isAutomationEnabled) {
            if (PurchaseManager.hasPurchase("Automation")) {
                return
            }
            // Checks run in this order: an owned purchase, then an expired trial, then a trial
            // that has not been started.
            if (PurchaseManager.isTrialExpired("Automation")) {
                enabledPref.isChecked = false
                settings.isAutomationEnabled = false
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.feature_is_available_with_purchase)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.purchase) { di, i -> openPurchaseFlow(di, i) }
                    .show()
            } else if (!PurchaseManager.isAllowed("Automation")) {
                // nDays both selects the plural form and fills the number. For example, 3 picks
                // the "other" form in English and shows 3.
                val nDays = PurchaseManager.getRemainingTrialDays()
                AlertDialog.Builder(requireContext())
                    .setMessage(resources.getQuantityString(R.plurals.trial_days_remaining, nDays, nDays))
                    .setNegativeButton(R.string.cancel) { di, i -> disableAutomation(di, i) }
                    .setPositiveButton(R.string.start_trial) { di, i -> startTrial(di, i) }
                    .show()
            }
        }
    }

    private fun openPurchaseFlow(di: DialogInterface, i: Int) {
        PurchaseManager.getInstance().openPurchaseScreen(hostActivity)
    }

    private fun disableAutomation(di: DialogInterface, i: Int) {
        enabledPref.isChecked = false
        settings.isAutomationEnabled = false
    }

    private fun startTrial(di: DialogInterface, i: Int) {
        val now = System.currentTimeMillis()
        // Records the current time as the Automation trial start and leaves the switch on.
        PurchaseManager.setTrialStart("Automation", now)
    }

    private fun updateSecretSummary() {
        val isEnabled = settings.isAutomationEnabled
        // The secret row is shown only while automation is enabled.
        secretCodePref.isVisible = isEnabled
        val prefs = TemplateBuilder.create(this@SettingsAutomationFragment, R.string.pref_automation_secret_summary)
        prefs.put("secret", settings.automationSecret)
        secretCodePref.summary = prefs.build().toString()
    }
}
