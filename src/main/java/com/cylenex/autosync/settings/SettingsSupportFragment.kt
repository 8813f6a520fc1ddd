/*
 * Support settings screen. Its preference clicks open the guide and FAQ pages, compose a support
 * email with device details, send the log file as an attachment, and record an unlock code.
 * Between onResume and onPause a shared-preference listener watches two keys. The log toggle
 * switches file logging and the send-log entry on or off, and a changed unlock code shows a
 * confirmation. launch opens this fragment inside SettingsSectionActivity, passing the title and
 * class name as extras.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.cylenex.autosync.R
import com.cylenex.autosync.app.UpgradeUtils
import com.cylenex.autosync.util.AppContext
import com.cylenex.autosync.util.AppInfo
import com.cylenex.autosync.util.FileUtils
import com.cylenex.autosync.util.TemplateBuilder
import java.io.File

class SettingsSupportFragment : SettingsBaseFragment(), OnSharedPreferenceChangeListener {

    protected lateinit var systemInfo: AppInfo

    private lateinit var prefSendLogFile: Preference

    /**
     * The click counts as handled only as far as openUrl's result says.
     */
    private fun onUserGuideClick(preference: Preference): Boolean {
        return FileUtils.openUrl(hostActivity, hostActivity.getString(R.string.user_guide_url))
    }

    private fun onFaqClick(preference: Preference): Boolean {
        return FileUtils.openUrl(hostActivity, hostActivity.getString(R.string.faq_url))
    }

    /**
     * Builds a mailto URI whose subject and body pass through Uri.encode, so spaces and "&" cannot
     * break the query. For example, edition "Pro" with version "2.1" gives subject=Pro%202.1. The
     * address is inserted unencoded.
     */
    private fun onEmailDevClick(preference: Preference): Boolean {
        val editionName = systemInfo.editionName
        val question = "I am using " + editionName + " " + systemInfo.versionLabel + " on " +
                systemInfo.manufacturer + " " + systemInfo.trackingId +
                " (" + systemInfo.model + "), Android " + systemInfo.osRelease +
                ". I have the following question/issue with the app: "
        val uri =
            "mailto:" + UpgradeUtils.titleText + "?subject=" + Uri.encode("$editionName ${systemInfo.versionLabel}") + "&body=" + Uri.encode(question)
        // ACTION_SENDTO with a mailto URI is meant for email apps. When none can handle it, a
        // toast is shown and the click still returns true.
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri.toUri())

        try {
            startActivity(emailIntent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(hostActivity, R.string.msg_no_email_manager, Toast.LENGTH_LONG).show()
        }
        return true
    }

    private fun onSendLogFileClick(preference: Preference): Boolean {
        val editionName = systemInfo.editionName
        val emailIntent = Intent(Intent.ACTION_SEND)
        // EXTRA_EMAIL takes an array, even for a single address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UpgradeUtils.titleText))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "$editionName ${systemInfo.versionLabel} log file")
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "(Please write in English)\n\n\n\n\n\n" +
                    editionName + "\n" + systemInfo.versionLabel + "\n" +
                    systemInfo.manufacturer + " " + systemInfo.trackingId +
                    " (" + systemInfo.model + ")\n" +
                    "Android " + systemInfo.osRelease + " (" + systemInfo.osBuild + ")"
        )

        // The attachment is the file named by getPrimaryLabel in the log directory. getUriForFile
        // throws IllegalArgumentException when no provider matches the authority or the file lies
        // outside its configured paths.
        val attachment = File(FileUtils.getLogDir(), UpgradeUtils.getPrimaryLabel())
        val authority = hostContext.packageName + ".fileprovider"
        val attachUri = FileProvider.getUriForFile(hostContext, authority, attachment)
        // Without this read grant, the receiving app could not open the content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachUri)
        emailIntent.type = "text/plain"

        try {
            val chooserTitle = getString(R.string.instructions_email_chooser_dialog)
            // The chooser lets the user pick any app that accepts ACTION_SEND, not only mail
            // clients.
            startActivity(Intent.createChooser(emailIntent, chooserTitle))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(hostActivity, R.string.msg_no_email_manager, Toast.LENGTH_LONG).show()
        }
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onUnlockCodeClick(unlockCode: Preference, preference: Preference): Boolean {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(hostContext)
        // The same preference arrives as both parameters. Only the first is passed on, together
        // with the key it is stored under.
        FileUtils.setPreferenceValue(hostContext, unlockCode, sharedPrefs, "PREF_UNLOCK_CODE")
        return true
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_support)

        val rootPreferenceScreen = preferenceScreen
        val prefUserGuide = rootPreferenceScreen.findPreference<Preference>("PREF_USER_GUIDE")
        prefUserGuide!!.setOnPreferenceClickListener { preference -> onUserGuideClick(preference) }

        val prefFaq = rootPreferenceScreen.findPreference<Preference>("PREF_FAQ")
        prefFaq!!.setOnPreferenceClickListener { preference -> onFaqClick(preference) }

        val prefEmailDev = rootPreferenceScreen.findPreference<Preference>("PREF_EMAIL_DEV")
        prefEmailDev!!.summary =
            TemplateBuilder.from(this, R.string.summary_pref_email_dev)
                .put("support_email", UpgradeUtils.titleText)
                .format()
        prefEmailDev.setOnPreferenceClickListener { preference -> onEmailDevClick(preference) }

        prefSendLogFile = rootPreferenceScreen.findPreference<Preference>("PREF_SEND_LOGFILE")!!
        val prefLogEnabled = rootPreferenceScreen.findPreference<CheckBoxPreference>("PREF_LOGFILE_ENABLED")!!
        // Set once from the checkbox here. After that, only the listener keeps it in step.
        prefSendLogFile.isEnabled = prefLogEnabled.isChecked
        prefSendLogFile.setOnPreferenceClickListener { preference -> onSendLogFileClick(preference) }

        val earlyBirdUnlockCode = rootPreferenceScreen.findPreference<Preference>("PREF_UNLOCK_CODE")
        // The lambda captures earlyBirdUnlockCode so it can be passed alongside the clicked
        // preference.
        earlyBirdUnlockCode!!.setOnPreferenceClickListener { preference ->
            onUnlockCodeClick(
                earlyBirdUnlockCode,
                preference
            )
        }
    }

    override fun onPause() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // In the pro edition with no stored code, the unlock entry is removed and never added
        // back. On later resumes findPreference returns null, which the check handles.
        if (systemInfo.isPro) {
            val unlockCode = sharedPrefs.getString("PREF_UNLOCK_CODE", null)
            if (unlockCode == null) {
                val rootPreferenceScreen = preferenceScreen
                val unLockCode = rootPreferenceScreen.findPreference<Preference>("PREF_UNLOCK_CODE")
                if (unLockCode != null) {
                    rootPreferenceScreen.removePreference(unLockCode)
                }
            }
        }

        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Log toggling takes effect immediately in AppContext and in the send-log entry. Any write to
     * the unlock code key shows the stored message.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if ("PREF_LOGFILE_ENABLED" == key) {
            val isEnabled = sharedPreferences.getBoolean(key, false)
            AppContext.get().setFileLoggingEnabled(isEnabled)
            prefSendLogFile.isEnabled = isEnabled
        } else if ("PREF_UNLOCK_CODE" == key) {
            UpgradeUtils.showMessage(hostActivity, getString(R.string.your_earlybird_unlock_code_is_stored))
        }
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, SettingsSectionActivity::class.java)
                .putExtra(SettingsSectionActivity.extraTitle, activity.getString(R.string.support_settings_title))
                .putExtra(SettingsSectionActivity.extraFragmentClassName, SettingsSupportFragment::class.java.getName())
            activity.startActivity(intent)
        }
    }
}
