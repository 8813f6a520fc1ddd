/*
 * Manages passcode protection for the app's settings. Turning the protection switch on is noticed
 * through the shared-preference listener, which prompts for a numeric passcode and then asks for
 * it again. The passcode is stored only when both entries match. Otherwise, or when input is empty
 * or cancelled, the switch and settings.isPinProtected are reset. updatePreferenceStates ties the
 * dependent preferences to the switch and runs after every dialog result and every preference
 * change. settings and systemInfo are lateinit and must be assigned before onCreatePreferences,
 * which reads settings.isPinProtected.
 */
package com.cylenex.autosync.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncSettings
import app.core.SystemInfo
import app.core.AppUtils
import app.core.AppUtils.TextInputCallback

class SettingsSecurityFragment : SettingsBaseFragment(), OnSharedPreferenceChangeListener {

    protected lateinit var settings: SyncSettings
    protected lateinit var systemInfo: SystemInfo

    private lateinit var prefPasscodeProtected: SwitchPreferenceCompat
    private lateinit var prefPasscode: Preference
    private lateinit var prefPasscodeTimeout: ListPreference
    private lateinit var prefFingerprintUnlock: CheckBoxPreference
    private lateinit var prefOnlyProtectAppSettings: CheckBoxPreference

    @Suppress("SameParameterValue")
    private fun promptSetPasscode(protectSettings: Boolean) {
        // A non-empty first entry leads to the retype dialog. A null result (empty text or Cancel)
        // always turns protection off, whichever flow started the prompt.
        val createDialog = createPasscodeDialog(
            activityRef,
            getString(R.string.title_set_passcode),
            TextInputCallback { value ->
                if (value != null) {
                    promptRetypePasscode(value, protectSettings)

                } else {
                    // No passcode entered or dialog cancelled
                    AppUtils.showToast(activityRef, getString(R.string.security_settings_passcode_not_set))
                    // Unchecking a checked switch persists the value and so re-enters
                    // onSharedPreferenceChanged. Because the switch is then unchecked, no new
                    // prompt opens.
                    prefPasscodeProtected.setChecked(false)
                    settings.isPinProtected = false
                }
                updatePreferenceStates()
            }
        )
        createDialog.show()
    }

    /**
     * Returns true only on API 23 or higher, with USE_FINGERPRINT granted and fingerprint hardware
     * present. Whether any fingerprint is enrolled is not checked.
     */
    private fun isFingerprintAvailable(): Boolean {
        var available = false

        if (Build.VERSION.SDK_INT >= 23) {
            val permissionStatus = ContextCompat.checkSelfPermission(
                contextRef,
                android.Manifest.permission.USE_FINGERPRINT
            )
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                // The safe cast gives null when the service is absent, and the `== true` test
                // treats that null as unavailable.
                val fingerprintManager = contextRef.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
                if (fingerprintManager?.isHardwareDetected == true) {
                    available = true
                }
            }
        }

        return available
    }

    /**
     * Passes false, so a mismatched retype leaves the switch on and only skips setPinCode.
     */
    private fun onPasscodePreferenceClick(preference: Preference): Boolean {
        promptSetPasscode(false)
        return true
    }

    /**
     * Builds the dialog without showing it. Because it cannot be cancelled, only OK or Cancel can
     * close it, so the callback fires once per dialog.
     */
    private fun createPasscodeDialog(
        context: Context, title: String,
        callback: TextInputCallback
    ): AlertDialog {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_passcode, null)
        val editText = view.findViewById<EditText>(R.id.input)
        editText.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
        val dlg = AlertDialog.Builder(context)
            .setView(view)
            .setTitle(title)
            .setCancelable(false)
            .setPositiveButton(R.string.label_ok) { _, _ -> onPasscodeDialogOk(editText, callback) }
            .setNegativeButton(R.string.label_cancel) { _, _ -> onPasscodeDialogCancel(callback) }
            .create()
        // Forces the soft keyboard visible whenever the digit field gains focus.
        editText.onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                showSoftInputOnFocus(dlg, hasFocus)
            }
        return dlg
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPasscodeDialogOk(editText: EditText, callback: TextInputCallback) {
        // Strips characters up to and including space from both ends. For example, " 1234 "
        // becomes "1234", and "   " becomes empty, which is reported as null, the same as Cancel.
        val value = editText.text.toString().trim { it <= ' ' }
        callback.onText(if (value.isEmpty()) null else value)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPasscodeDialogCancel(callback: TextInputCallback) {
        callback.onText(null)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun showSoftInputOnFocus(dlg: AlertDialog, hasFocus: Boolean) {
        if (hasFocus) {
            val window: Window? = dlg.window
            window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }

    @Suppress("SameParameterValue")
    private fun promptRetypePasscode(oldValue: String, protectSettings: Boolean) {
        val createDialog = createPasscodeDialog(
            activityRef,
            getString(R.string.title_retype_passcode),
            TextInputCallback { value ->
                if (oldValue == value) {
                    settings.setPinCode(oldValue)
                } else {
                    AppUtils.showToast(activityRef, getString(R.string.security_settings_passcode_not_matching))
                    // The reset applies only to the switch-driven flow. A mismatch after a
                    // passcode-preference click leaves protection on.
                    if (protectSettings) {
                        prefPasscodeProtected.setChecked(false)
                        settings.isPinProtected = false
                    }
                }
                updatePreferenceStates()
            }
        )
        createDialog.show()
    }

    /**
     * All four dependants follow the switch. The fingerprint preference may already have been
     * removed from the screen, but its field is still set.
     */
    private fun updatePreferenceStates() {
        val protectSettings = prefPasscodeProtected.isChecked
        prefPasscode.setEnabled(protectSettings)
        prefPasscodeTimeout.setEnabled(protectSettings)
        prefFingerprintUnlock.setEnabled(protectSettings)
        prefOnlyProtectAppSettings.setEnabled(protectSettings)

        // entry is the display label of the selected timeout, inserted into the hint template.
        val text = String.format(getString(R.string.hint_passcode_timeout), prefPasscodeTimeout.entry)
        prefPasscodeTimeout.summary = text
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_security)

        val rootPreferenceScreen = preferenceScreen
        // `!!` throws if a key is missing from settings_security.
        prefPasscodeProtected = rootPreferenceScreen.findPreference<SwitchPreferenceCompat>("PREF_PIN_PROTECTED")!!
        // The switch state comes from settings. The listener is not yet registered here, so this
        // write cannot start a prompt.
        prefPasscodeProtected.setChecked(settings.isPinProtected)
        prefPasscode = rootPreferenceScreen.findPreference<Preference>("PREF_SETTINGS_PASSCODE")!!
        prefPasscode.setOnPreferenceClickListener { preference -> onPasscodePreferenceClick(preference) }

        prefPasscodeTimeout =
            rootPreferenceScreen.findPreference<ListPreference>("PREF_SETTINGS_PASSCODE_TIMEOUT")!!
        prefFingerprintUnlock =
            rootPreferenceScreen.findPreference<CheckBoxPreference>("PREF_FINGERPRINT_UNLOCK")!!
        prefOnlyProtectAppSettings =
            rootPreferenceScreen.findPreference<CheckBoxPreference>("PREF_ONLY_PROTECT_APP_SETTINGS")!!

        // Fingerprint unlock needs the permission and fingerprint hardware
        if (!isFingerprintAvailable()) {
            // The field keeps the removed preference, so updatePreferenceStates can still call
            // setEnabled on it.
            rootPreferenceScreen.removePreference(prefFingerprintUnlock)
        }

        updatePreferenceStates()
    }

    override fun onPause() {
        // The listener is unregistered before pausing and registered again in onResume. This keeps
        // changes made while the fragment is hidden from opening dialogs.
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Every key refreshes the enabled states. Only the protection switch turning on starts the
     * passcode flow.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        updatePreferenceStates()

        if ("PREF_PIN_PROTECTED" == key) {
            val protectSettings = prefPasscodeProtected.isChecked
            if (protectSettings) {
                // Without a license, the switch is turned back off and the passcode preference
                // disabled before the dialog is shown. The re-entrant change then finds the switch
                // unchecked and does nothing further.
                if (systemInfo.isLicensed) {
                    promptSetPasscode(true)
                } else {
                    prefPasscodeProtected.setChecked(false)
                    prefPasscode.setEnabled(false)
                    settings.isPinProtected = false
                    showOpenAppSettingsDialog()
                }
            }
        }
    }
}
