/*
 * Backs up and restores the app's default shared preferences through the system document picker.
 * Clicking either preference launches a picker through an activity-result launcher registered in
 * onCreatePreferences. The chosen Uri comes back to backupSettings or restoreSettings, which do
 * their file work on the main thread under a temporarily relaxed StrictMode policy. A backup is
 * the preferences XML with every byte XORed with XOR_KEY by XorOutputStream. Restore detects that
 * form and reverses it with XorInputStream, parses the XML into an editor, turns auto-sync off and
 * offers to restart the app.
 */
package app.core

import com.cylenex.autosync.util.AppContext

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.Jayg.sDvOexVWQeK
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.settings.SettingsBaseFragment
import java.io.File
import java.io.FilterInputStream
import java.io.FilterOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class SettingsBackupFragment : SettingsBaseFragment() {

    companion object {
        /**
         * Applying the same XOR twice returns the original byte, so XorInputStream exactly undoes
         * XorOutputStream: 0x3C becomes 0x9E on write and 0x3C again on read.
         */
        private const val XOR_KEY = 0xa2
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(XmlIds.settingsBackup)

        val settings = preferenceScreen

        // The launcher is registered while the preferences are created, before the fragment
        // starts. The lambda receives null when the user cancels the picker, and backupSettings
        // ignores that case.
        val requestCreateBackup = registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) {
            uri: Uri? ->
            // File access runs on the main thread, so StrictMode is relaxed meanwhile
            val oldPolicy = StrictMode.getThreadPolicy()
            try {
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                backupSettings(activityRef, uri)
            } finally {
                // Restored in finally so the relaxed policy ends with this callback, even if the
                // call above throws.
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

        // The !! throws at once if this key is missing from the preference resource.
        settings.findPreference<Preference>("PREF_BACKUP_SETTINGS")!!.apply {
            setOnPreferenceClickListener {
                onBackupClick(requestCreateBackup, this@SettingsBackupFragment, it)
            }
        }


        val requestCreateDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) {
            uri: Uri? ->
            // File access runs on the main thread, so StrictMode is relaxed meanwhile
            val oldPolicy = StrictMode.getThreadPolicy()
            try {
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                restoreSettings(activityRef, uri)
            } finally {
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

        settings.findPreference<Preference>("PREF_RESTORE_SETTINGS")!!.apply {
            setOnPreferenceClickListener {
                onRestoreClick(requestCreateDocument, it)
            }
        }
    }

    private fun onBackupClick(
        requestCreateBackup: ActivityResultLauncher<String>,
        fragment: SettingsBackupFragment,
        it: Preference
    ): Boolean {
        try {
            // The file name is only a suggested default that the user can change in the picker. A
            // device with no handler for the create-document intent just gets a log entry, and the
            // click is still reported as handled.
            requestCreateBackup.launch(fragment.buildBackupFileName())
            return true
        } catch (e: ActivityNotFoundException) {
            FileLogger.error("Cannot select backup file using Intent.ACTION_CREATE_DOCUMENT", e)
            return true
        }
    }

    private fun buildBackupFileName(): String {
        // Locale.US keeps the timestamp in ASCII whatever the device locale. The pattern comes
        // from sDvOexVWQeK.QYeC.
        val now = SimpleDateFormat(sDvOexVWQeK.QYeC, Locale.US).format(Date())
        return AppContext.get()
            .getString(StringResources.backupFilePrefix) + "_" + now + ".backup"
    }

    private fun onRestoreClick(
        requestCreateDocument: ActivityResultLauncher<Array<String>>,
        it: Preference
    ): Boolean {
        try {
            // Any MIME type is accepted, so a backup saved under any type can be picked.
            requestCreateDocument.launch(arrayOf("*/*"))
        } catch (e: ActivityNotFoundException) {
            FileLogger.error("Cannot select backup file using Intent.ACTION_OPEN_DOCUMENT", e)
        }
        return true
    }

    private fun backupSettings(activity: Activity, uri: Uri?) {
        if (uri == null)
            return

        AppUtils.logAnalyticsEvent("backup-settings")

        // Steps from the files directory up to shared_prefs, where the package's default
        // SharedPreferences are kept as XML.
        val prefsFile = File(activity.filesDir, "../shared_prefs/${activity.packageName}_preferences.xml")

        try {
            val input = prefsFile.inputStream()
            val num = activity.contentResolver.openOutputStream(uri)
            // Every copied byte passes through XorOutputStream before it reaches the document
            // stream. The wrapper is closed before the stream it wraps.
            val output = XorOutputStream(num!!)
            AppUtils.copyStream(input, output)
            output.close()
            num.close()
        } catch (e: Exception) {
            // Any failure, including a document stream that could not be opened, is logged with
            // the source path and Uri and reported to the user.
            FileLogger.error("Failed to backup settings: {} => {}", prefsFile.path, uri, e)
            AppUtils.showMessageResource(activity, StringResources.backupFailed)
        }
    }

    private fun restoreSettings(activity: Activity, uri: Uri?) {
        if (uri == null)
            return

        AppUtils.logAnalyticsEvent("restore-settings")

        try {
            val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()

            val first5Bytes = ByteArray(5)
            // A separate first stream peeks at up to five bytes and is closed here. The content is
            // then opened again below for parsing.
            val bytesRead = activity.contentResolver.openInputStream(uri)!!.use { it.read(first5Bytes) }

            // Assume the stream is not obfuscated if it starts with a XML header
            val header = String(first5Bytes)

            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp = factory.newPullParser()

            val inputStream = activity.contentResolver.openInputStream(uri)!!
            val inStream: InputStream = when {
                // Anything shorter than five bytes, or not starting with the plain XML
                // declaration, is treated as XORed. This lets both encoded backups and a raw
                // preferences file restore.
                bytesRead != 5 || header != "<?xml" -> XorInputStream(inputStream)
                else -> inputStream
            }
            inStream.use { stream ->
                xpp.setInput(stream, null)
                var eventType = xpp.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Only string, int, long and boolean entries are restored, and other tags are
                    // skipped. Keys absent from the backup keep their current values, because the
                    // editor is never cleared.
                    if (eventType == XmlPullParser.START_TAG) {
                        val tagName = xpp.name
                        val name = xpp.getAttributeValue(null, "name")
                        when (tagName) {
                            "string" -> editor.putString(name, xpp.nextText())
                            "int" -> editor.putInt(
                                name,
                                xpp.getAttributeValue(null, "value")!!.toInt()
                            )
                            "long" -> editor.putLong(
                                name,
                                xpp.getAttributeValue(null, "value")!!.toLong()
                            )
                            "boolean" -> editor.putBoolean(
                                name,
                                xpp.getAttributeValue(null, "value").equals("true")
                            )
                        }
                    }
                    eventType = xpp.next()
                }
                // Written after the loop so it overrides any restored value, which leaves
                // auto-sync off after every successful restore.
                editor.putBoolean("PREF_AUTOSYNC_ENABLED", false)
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply()
            }

            // Shown only when parsing finished without an exception. Its button restarts the app
            // through onRestartConfirmed.
            AlertDialog.Builder(activity)
                .setTitle(StringResources.restoreSucceeded)
                .setPositiveButton(StringResources.restoreDialogButton) { dialog, which ->
                    onRestartConfirmed(dialog, which)
                }
                .show()

        } catch (e: Exception) {
            FileLogger.error("Failed to restore settings from backup", e)
            AppUtils.showMessageResource(activity, StringResources.restoreFailed)
        }
    }

    private fun onRestartConfirmed(dialog: DialogInterface, which: Int) {
        SyncApp.restart()
    }

    private class XorInputStream(inputStream: InputStream) :
        FilterInputStream(inputStream) {
        override fun read(): Int {
            val value = super.read()
            // The end-of-stream value -1 is passed through unchanged, and only real bytes are
            // XORed.
            return if (value < 0) value else value xor XOR_KEY
        }

        override fun read(b: ByteArray?, off: Int, len: Int): Int {
            if (b == null)
                return -1
            val actual = super.read(b, off, len)
            // Only the bytes actually read are decoded. At end of stream actual is -1, so the loop
            // does not run.
            for (i in 0 until actual) {
                b[off + i] = (b[off + i].toInt() xor XOR_KEY).toByte()
            }
            return actual
        }
    }

    private class XorOutputStream(private val stream: OutputStream) :
        FilterOutputStream(stream) {
        /**
         * FilterOutputStream's array writes call this method byte by byte, so bulk copies are
         * encoded too. Only the low eight bits of the XORed value are written.
         */
        override fun write(b: Int) {
            stream.write(b xor XOR_KEY)
        }
    }

}
