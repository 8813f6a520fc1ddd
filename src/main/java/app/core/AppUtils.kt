/*
 * Shared helpers for a file-sync app. They cover reading and comparing streams and files, copying
 * and gzipping, paths under the app's folder on external storage, human-readable sizes and speeds,
 * text-input and message dialogs, opening store, settings and browser pages, starting a manual
 * sync, diagnostic dumps to FileLogger, classifying network errors, and starting foreground
 * services. The file comparisons check existence, then length, then hand both streams to
 * contentEquals. The copy helpers all go through copyStream, which closes both streams. The only
 * mutable state is sdCardWritable, which keeps the SD card write probe's result across calls.
 */
package app.core

import com.cylenex.autosync.util.AppContext

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.widget.Toast
import android.content.ContextWrapper
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.graphics.drawable.SU.LaKRHnmSmMO
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hierynomus.smbj.transport.tcp.tunnel.Vf.XUfojPqdIIdlWW
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMethod
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.app.NotificationHelper
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeoutException
import java.util.zip.GZIPOutputStream
import javax.net.ssl.SSLException

object AppUtils {
    @JvmField
    var sdCardWritable: Boolean? = null

    /**
     * Reads the whole stream with the default charset, line by line, adding '\n' after every line.
     * A last line without a terminator gains one, and CRLF becomes LF: "a\r\nb" yields "a\nb\n".
     * The stream is not closed here.
     */
    private fun readStream(stream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(stream))
        val builder = StringBuilder()
        while (true) {
            val line = reader.readLine() ?: break
            builder.append(line)
            builder.append('\n')
        }
        return builder.toString()
    }

    /**
     * use closes the raw resource stream after readStream returns or throws.
     */
    fun readRawResource(context: Context, resId: Int): String =
        context.resources.openRawResource(resId).use { readStream(it) }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda converts to it.
     */
    fun interface TextInputCallback {
        fun onText(value: String?)
    }


    /**
     * Save a string preference.
     * If value is null nothing is saved, otherwise the preference is set to value.
     *
     * @param preferences android shared preferences
     * @param key android preference key
     * @param value text entered in the input dialog
     * @return null.
     */
    fun saveStringPreference(
        preferences: SharedPreferences,
        key: String?,
        value: String?,
    ): String? {
        // A null value is what showTextInputDialog passes on Cancel, so cancelling leaves the
        // stored value untouched. apply() writes in the background.
        if (value != null) {
            preferences.edit().putString(key, value).apply()
        }
        // In showTextInputDialog a null result means "no error", so the dialog accepts every
        // submission and closes.
        return null
    }

    fun showStringPreferenceDialog(context: Context, pref: Preference, prefs: SharedPreferences, key: String?) {
        // The current stored value is the prefill, or null when the key has never been set.
        showTextInputDialog(context, pref.title, prefs.getString(key, null)) { value ->
            saveStringPreference(prefs, key, value)
        }
    }

    fun rateApp(activity: Activity) {
        // The analytics event is logged before the store listing opens.
        logAnalyticsEvent("rate-app")
        openOwnPlayStoreListing(activity)
    }

    /**
     * A view's context may be a wrapper, such as a theme wrapper, around the Activity. The loop
     * unwraps through baseContext until it finds an Activity, and returns null at the first
     * context that is not a wrapper.
     */
    fun findActivity(view: View): Activity? {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Built as a plain path under the external storage root, e.g.
     * /storage/emulated/0/Android/data/<package>. Unlike the cache and files variants, it does not
     * create the folder.
     */
    fun getExternalAppDir(): File {
        val dir = Environment.getExternalStorageDirectory()
        return File(dir, appDataPath)
    }

    /**
     * Relative path, joined to the primary storage root by getExternalCacheDir and to the SD card
     * root by findWritableSdCardCache.
     */
    private fun getTempDirPath(): String = "$appDataPath/tmp"

    private val appDataPath: String
        /**
         * Returns a data folder path for the app, e.g.
         * /Android/data/<package name>
         */
        get() {
            // Recomputed from the application context on every access.
            val context = AppContext.get()
            context.externalCacheDirs
            return "/Android/data/" + context.packageName
        }

    /**
     * The mkdirs result is ignored, so the returned folder may not exist. canWriteToSdCard relies
     * on canWrite to catch that.
     */
    fun getExternalCacheDir(): File {
        val dir = Environment.getExternalStorageDirectory()
        val tmpDir = File(dir, getTempDirPath())
        tmpDir.mkdirs()
        return tmpDir
    }

    fun getExternalFilesDir(): File {
        val dir = Environment.getExternalStorageDirectory()
        val fileDir = File(dir, "$appDataPath/files")
        fileDir.mkdirs()
        return fileDir
    }

    fun getFreeSpace(path: String): Long {
        try {
            val stat = StatFs(path)
            // Both factors are widened to Long before multiplying. For example, 1,000,000 blocks ×
            // 4096 bytes = 4,096,000,000, which would overflow Int.
            return stat.availableBlocks.toLong() * stat.blockSize.toLong()
        } catch (e: Exception) {
            FileLogger.debug("Can't get free space on {}", path, e)
        }

        // -1 marks "unknown", e.g. when StatFs rejects a path that does not exist.
        return -1L
    }

    // True unless the external storage is known to have 256 MB or less free
    val hasEnoughFreeSpace: Boolean
        get() {
            try {
                val freeBytes = getFreeSpace(Environment.getExternalStorageDirectory().path)
                // An unknown result (-1) counts as enough space. 256*1024*1024 = 268,435,456 still
                // fits in Int, and exactly that many free bytes gives false.
                if (freeBytes < 0 || freeBytes > 256 * 1024 * 1024) {
                    return true
                }

                return false
            } catch (e: IllegalArgumentException) {
                FileLogger.error("Unexpected exception", e)
                return true
            }

        }

    fun openPlayStore(activity: Activity, appPackage: String) {
        // The market: scheme is handled by an installed store app. When nothing handles it,
        // openUri returns false and the web URL is tried instead.
        if (!openUri(activity, "market://details?id=$appPackage")) {
            openUri(activity, "https://play.google.com/store/apps/details?id=$appPackage")
        }

    }

    fun openOwnPlayStoreListing(activity: Activity) {
        val packageName = activity.packageName!!
        openPlayStore(activity, packageName)
    }

    fun openAppSettings() {
        val context = AppContext.get()
        val settingsIntent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                "package", context.packageName, null
            )
        )

        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(settingsIntent)
    }

    fun openUri(activity: Activity, uri: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

        // Any failure, typically no app handling the URI, is logged and reported as false rather
        // than thrown.
        try {
            activity.startActivity(intent)
            return true
        } catch (e: Exception) {
            FileLogger.error("Can't open {}", uri, e)
        }

        return false
    }

    /**
     * Contract for receiveText: on submit it gets the trimmed text and on Cancel it gets null. It
     * returns an error message to keep the dialog open, or null to close it.
     */
    fun showTextInputDialog(
        context: Context,
        title: CharSequence?,
        prefill: CharSequence?,
        receiveText: (String?) -> String?,
    ) {
        val view = LayoutInflater.from(context).inflate(LayoutIds.textInputDialog, null)
        val editText = view.findViewById<EditText>(ViewIds.textInput)
        val errorText = view.findViewById<TextView>(ViewIds.errorText)

        editText.setText(prefill)

        // The positive button has no listener here. AlertDialog's built-in handler would always
        // dismiss, so the real handler is attached in the OnShowListener, where the button exists
        // and validation can keep the dialog open. Cancel's return value is ignored, and the
        // dialog closes as usual.
        val dialog = AlertDialog.Builder(context).setView(view).setTitle(title)
            .setPositiveButton(StringResources.ok, null)
            .setNegativeButton(
                StringResources.cancel
            ) { _: DialogInterface?, _: Int -> receiveText(null) }
            .create()

        editText.addTextChangedListener(ClearErrorWatcher(errorText))

        // Shows the error returned by receiveText, or closes the dialog when there is none
        val submitInput: () -> Boolean = {
            val msg = receiveText(editText.text.toString().trim())
            if (msg != null) {
                // The error is shown under the field and the keyboard reappears so the user can
                // correct the input.
                errorText.text = msg
                errorText.visibility = View.VISIBLE
                KeyboardUtils.showKeyboard(editText)
                false
            } else {
                KeyboardUtils.hideKeyboard(editText)
                dialog.dismiss()
                true
            }
        }

        // Only the Done action submits, since && short-circuits for other actions. The event is
        // consumed only when submission failed. On success false is returned and the IME handles
        // the action normally.
        editText.setOnEditorActionListener { _, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_DONE && !submitInput()
        }

        // Focus and keyboard are requested once the dialog window is showing.
        dialog.setOnShowListener {
            editText.requestFocus()
            KeyboardUtils.showKeyboard(editText)

            // Replaces the default dismissing click handler with submitInput. Its Boolean result
            // is not used here.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                ?.setOnClickListener { submitInput() }
        }

        dialog.show()

    }

    /**
     * Two missing files count as equal, and one missing file means not equal. Directories throw
     * IOException. Different lengths return false without reading. Otherwise every byte is
     * compared: two 10-byte files differing only in the last byte are read in full.
     */
    @Throws(IOException::class)
    fun filesEqual(file1: File, file2: File): Boolean {
        val file1Exists = file1.exists()
        val file2Exists = file2.exists()

        if (file1Exists != file2Exists)
            return false

        if (!file1Exists)
            return true

        if (file1.isDirectory || file2.isDirectory)
            throw IOException("Can't compare directories, only files")

        if (file1.length() != file2.length()) {
            // Quick test: lengths are different
            return false
        }

        var input1: InputStream? = null
        var input2: InputStream? = null
        try {
            input1 = FileInputStream(file1)
            input2 = FileInputStream(file2)
            return contentEquals(input1, input2)
        } finally {
            input1?.close()
            input2?.close()
        }
    }

    /**
     * Same rules as filesEqual, except the first side is a StorageFile read through its
     * openInputStream.
     */
    @Throws(IOException::class)
    fun documentEqualsFile(file1: StorageFile, file2: File): Boolean {
        val doc1Exists = file1.exists()
        val file2Exists = file2.exists()

        if (doc1Exists != file2Exists)
            return false

        if (!doc1Exists)
            return true

        if (file1.isDirectory || file2.isDirectory)
            throw IOException("Can't compare directories, only files")

        if (file1.length() != file2.length()) {
            // Quick test: lengths are different
            return false
        }

        var input1: InputStream? = null
        var input2: InputStream? = null
        try {
            input1 = file1.openInputStream()
            input2 = FileInputStream(file2)
            return contentEquals(input1, input2)
        } finally {
            input1?.close()
            input2?.close()
        }
    }

    @Throws(IOException::class)
    fun copyFile(src: File, dst: File) {
        val `in` = FileInputStream(src)
        val out = FileOutputStream(dst)

        copyStream(`in`, out)
    }

    @Throws(IOException::class)
    fun copyDocumentToFile(src: StorageFile, dst: File) {
        val `in` = src.openInputStream()
        val out = FileOutputStream(dst)

        copyStream(`in`, out)
    }

    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(8192)
        var totalSize: Long = 0
        try {
            while (true) {
                val len = input.read(buffer)
                if (len > 0)
                    totalSize += len.toLong()

                if (len == -1)
                    return totalSize

                output.write(buffer, 0, len)
            }
        } finally {
            input.close()
            output.close()
        }
    }

    fun gzipFile(inputFile: File, outputFile: File) {
        // The inner use closes the GZIP stream first, which writes the gzip trailer and closes the
        // file output. The input is closed after that. I/O errors propagate to the caller.
        FileInputStream(inputFile).use { fis ->
            GZIPOutputStream(FileOutputStream(outputFile)).use { gos ->
                fis.copyTo(gos)
            }
        }
    }

    /**
     * Null is ignored. A RuntimeException from close is rethrown, and only checked exceptions such
     * as IOException are swallowed.
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: RuntimeException) {
                throw e
            } catch (e: Exception) {
                // ignored
            }
        }
    }

    fun showMessageResource(activity: Activity, messageId: Int) {
        val message = activity.getString(messageId)
        showMessageDialog(activity, message)
    }

    fun showMessageDialog(activity: Activity, message: String) {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(StringResources.ok, null)
            .show()
    }

    @Throws(IOException::class)
    private fun contentEquals(input1: InputStream?, input2: InputStream?): Boolean {
        if (input1 === input2)
            return true

        val `is1` = if (input1 is BufferedInputStream) input1 else BufferedInputStream(input1)
        val `is2` = if (input2 is BufferedInputStream) input2 else BufferedInputStream(input2)

        var ch = `is1`.read()

        while (-1 != ch) {
            val ch2 = `is2`.read()
            if (ch != ch2)
                return false
            ch = `is1`.read()
        }

        // After the first stream ends, the second must also be at its end. For "ab" vs "abc", both
        // match 'a' and 'b', the first returns -1, the second reads 'c', and the result is false.
        return `is2`.read() == -1
    }

    fun scanMediaFile(file: File) {
        // Do not scan files in folders containing a .nomedia file
        var entry: File? = file.parentFile
        // Checks every ancestor, from the parent up to the root. A .nomedia file at any level
        // skips the scan.
        while (entry != null) {
            if (File(entry, ".nomedia").exists())
                return
            entry = entry.parentFile
        }

        val context = AppContext.get()
        // The constructor connects to the scanner, and the scan runs asynchronously in its
        // callbacks.
        MediaScanner(context, file)
    }

    /**
     * The file's media type is not checked, so the same absolute path is deleted from the audio,
     * image and video tables. Tables without a matching DATA row just delete nothing.
     */
    fun removeFromMediaStore(file: File) {
        val path = arrayOf(file.absolutePath)
        val context = AppContext.get()
        val resolver = context.contentResolver
        var uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", path)
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", path)
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", path)
    }

    /**
     * Zero or negative gives "0" with no unit. Below 8 KiB: bytes. Below 1000 KiB: whole KB,
     * truncated, so 10,000 → "9 KB". Below 1000 MiB: MB with one decimal, a trailing ".0" dropped,
     * so 5,242,880 → "5 MB". Below 2000 GiB: GB with two decimals. Otherwise TB.
     */
    fun formatSize(size: Long): String {
        if (size <= 0)
            return "0"

        if (size < 8 * 1024L)
            return String.format(Locale.US, "%d B", size)

        if (size < 1000 * 1024L)
            return String.format(Locale.US, "%d KB", size / 1024)

        return if (size < 1048576000L) {
            var str = String.format(Locale.US, "%.1f MB", size / (1024.0f * 1024))
            // The regex needs the following space, so only a whole ".0" is removed: "5.0 MB"
            // becomes "5 MB", while "5.3 MB" stays.
            str = str.replace("\\.0 ".toRegex(), " ")
            str
        } else if (size < 2147483648000L) {
            var str = String.format(Locale.US, "%.2f GB", size / (1024.0f * 1024 * 1024))
            // Only ".00" is dropped, so 1,610,612,736 bytes stays "1.50 GB".
            str = str.replace("\\.00 ".toRegex(), " ")
            str
        } else {
            var str = String.format(Locale.US, "%.2f TB", size / (1024.0f * 1024 * 1024 * 1024))
            str = str.replace("\\.00 ".toRegex(), " ")
            str
        }
    }

    /**
     * Uses formatSize's byte and KB thresholds. Anything from 1000 KiB/s upward is MB/s with one
     * decimal kept, so 2,097,152 → "2.0 MB/s". There is no GB tier.
     */
    fun formatSpeed(size: Long): String {
        if (size <= 0)
            return "0"

        if (size < 8 * 1024L)
            return String.format(Locale.US, "%d B/s", size)

        return if (size < 1000 * 1024L)
            String.format(Locale.US, "%d KB/s", size / 1024)
        else
            String.format(Locale.US, "%.1f MB/s", size / (1024.0f * 1024))

    }

    fun isKnownErrorMessage(ex: Throwable): Boolean {
        val msg = ex.message
        // Exact string match against a constant from another class. A null message gives false.
        return (msg != null && msg == LaKRHnmSmMO.RmOe)
    }

    /**
     * Returns the app's tmp folder on the SD card only if a test file can really be created there,
     * otherwise null. A cached false returns at once. A cached true still checks the path, the
     * folder and canWrite before the shortcut. No SD card path returns null and leaves the cache
     * unchanged.
     */
    fun findWritableSdCardCache(): File? {
        if (sdCardWritable != null) {
            if (!sdCardWritable!!) {
                // shortcut, the first test failed
                FileLogger.debug("Sony Xperia bug: app can't write to its SD card app folder")
                return null
            }
        }

        val sdCardPath = FileSystemChecker.sdCardPath()
        if (sdCardPath == null) {
            return null
        }
        val tmpDir = File(sdCardPath, getTempDirPath())
        // The mkdirs result is not checked. The isDirectory and canWrite tests below decide.
        StorageFile(tmpDir).mkdirs()
        // These two failures log but do not set sdCardWritable, so the next call checks again.
        if (!tmpDir.isDirectory) {
            FileLogger.error("SD card cache dir cannot be created: {}", tmpDir.path)
        } else if (!tmpDir.canWrite()) {
            FileLogger.error("SD card cache dir is not writeable: {}", tmpDir.path)
        } else {
            // Even when tmpDir is writeable, Sony Xperia does not allow apps to actually create files on its
            // SD card. Solve this by creating an empty file.
            if (sdCardWritable != null) {
                if (sdCardWritable!!) {
                    // shortcut, the first test passed
                    return tmpDir
                }
            }

            val file = File(tmpDir, XUfojPqdIIdlWW.eFahlrFDWg)
            // A leftover test file is deleted first. If it exists and cannot be deleted, the probe
            // fails and false is cached.
            if (!file.exists() || file.delete()) {
                try {
                    // createNewFile returns false when the file already exists or was not created.
                    // exists() is checked again before accepting.
                    if (file.createNewFile() && file.exists()) {
                        // Test passed, delete the file we just created
                        file.delete()
                        sdCardWritable = true
                        return tmpDir
                    }
                } catch (e: IOException) {
                    FileLogger.error("Sony Xperia bug: can't create test file in SD card app folder", e)
                }
            }

            FileLogger.error("Sony Xperia bug: app can't write to its SD card app folder")
            // Reached on every probe failure, including an IOException. Caching false makes later
            // calls return null immediately.
            sdCardWritable = false
        }

        return null
    }

    fun openCustomTab(activity: Activity, url: String) {
        val uri = Uri.parse(url)

        // The mask isolates the night-mode bits of uiMode, ignoring the UI type bits.
        val isDarkMode = ((activity.resources.configuration.uiMode
                and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

        val builder = CustomTabLauncher.Builder()
        // The custom toolbar colour is applied only in light mode.
        if (!isDarkMode) {
            val colorScheme = CustomTabColors.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, ColorIds.toolbar))
                .build()
            builder.setDefaultColorScheme(colorScheme)
        }

        // Color scheme: 2 is dark, 1 is light
        val customTabsIntent =
            builder.setColorScheme(if (isDarkMode) 2 else 1).build()

        customTabsIntent.launchUrl(activity, uri)
    }

    /**
     * Clears the lock first. Without a mobile-data warning, it marks a full sync requested now,
     * resets the failure count and next autosync time to 0, saves, then asks SyncService for
     * either all pairs (null ids) or only the listed ones. listener then gets a null dialog and
     * which = 0.
     */
    fun startManualSync(activity: Activity?, folderPairIds: Array<Long>?, listener: DialogInterface.OnClickListener?) {
        val state = SyncState.getInstance()
        state.setLocked(false)
        val settings = SyncSettings.getInstance()

        if (!settings.shouldWarnManualSync3G()) {
            state.setSyncRequested(true)
            state.setFullSync(true)
            state.setRequestedAt(System.currentTimeMillis())
            state.setFailureCount(0)
            state.setNextAutosyncTime(0L)
            state.save()

            if (folderPairIds == null) {
                SyncService.requestSyncFor(SyncMode.MANUAL_SYNC)
            } else {
                SyncService.requestSync(SyncMode.MANUAL_SYNC, folderPairIds)
            }

            listener?.onClick(null, 0)

        } else {
            // Warning path: the state stays locked while the dialog is up, and activity must be
            // non-null here. Cancel only closes the dialog. All state changes and the sync request
            // happen only under Proceed.
            state.setLocked(true)

            val view = LayoutInflater.from(activity).inflate(LayoutIds.manualSyncWarning, null)
            val checkBox = view.findViewById<CheckBox>(ViewIds.dontWarnAgain)

            AlertDialog.Builder(activity!!)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setView(view)
                    .setPositiveButton(StringResources.proceed) { dialog, which ->
                        if (checkBox.isChecked) {
                            // "Don't warn again" turns the check off, so later calls take the
                            // no-dialog path.
                            settings.setManualSyncWarn3G(false)
                        }

                        state.setSyncRequested(true)
                        state.setFullSync(true)
                        state.setRequestedAt(System.currentTimeMillis())
                        state.setFailureCount(0)
                        state.setNextAutosyncTime(0L)
                        state.save()

                        if (folderPairIds == null) {
                            SyncService.requestSyncFor(SyncMode.MANUAL_SYNC)
                        } else {
                            SyncService.requestSync(SyncMode.MANUAL_SYNC, folderPairIds)
                        }

                        // On this path listener receives the real dialog and button, unlike the
                        // direct path.
                        listener?.onClick(dialog, which)
                    }
                    .setNegativeButton(StringResources.cancelManualSync, null)
                    .show()
        }
    }

    /**
     * Logs one block per connected account. A total quota of 0 or less prints "unlimited" and
     * skips the percentage.
     */
    fun logAccountInfo() {
        val count = RemoteAccount.count()
        if (count == 0) {
            FileLogger.debug("--- No account connected")
            return
        }

        for (cloudAccount in RemoteAccount.getAccounts()) {
            val accountType = cloudAccount.accountType

            FileLogger.debug("--- {} account info ---", accountType)
            FileLogger.debug("{} id: {}", accountType, cloudAccount.accountId)
            FileLogger.debug("{} email: {}", accountType, cloudAccount.displayLabel)
            FileLogger.debug("{} name: {}", accountType, cloudAccount.username)
            val totalQuota = cloudAccount.totalQuota
            val quotaString = if (totalQuota > 0) AppUtils.formatSize(totalQuota) else "unlimited"
            FileLogger.debug("{} quota: {}", accountType, quotaString)
            val usedQuota = cloudAccount.usedQuota
            if (totalQuota > 0) {
                // Integer percentage, truncated: 3,000,000,000 used of 16,000,000,000 logs 18%.
                val quotaPercentage = usedQuota * 100 / totalQuota
                FileLogger.debug("{} used:  {} ({}%)", accountType, AppUtils.formatSize(usedQuota), quotaPercentage)
            } else {
                FileLogger.debug("{} used:  {}", accountType, AppUtils.formatSize(usedQuota))
            }
            FileLogger.debug("--- {} account info end ---", accountType)
        }
    }

    /**
     * Dumps every connected pair's settings, then the global exclude patterns.
     */
    fun logFolderPairs() {
        val context = AppContext.get()
        FileLogger.debug("--- Folder pairs ---")

        for (pair in FolderPair.getConnectedPairs()) {
            val account = pair.getAccount()
            val accountType = account?.accountType
            val accountLabel = account?.displayLabel
            FileLogger.debug("Id:                     {}", pair.getId())
            FileLogger.debug("Name:                   {}", pair.getName())
            FileLogger.debug("Local:                  {}", pair.localFolder)
            FileLogger.debug("Remote:                 {}:{}:{}", accountType, accountLabel, pair.remoteFolder)
            FileLogger.debug("Method:                 {}", SyncMethod.Companion.getLabel(context, pair.syncMethod))
            // 86,400,000 is milliseconds per day, and the division truncates: 259,200,000 ms logs
            // "3 days".
            FileLogger.debug("Wait before delete:     {} days ({} ms)", pair.waitBeforeDelete / 86400000L, pair.waitBeforeDelete)
            FileLogger.debug("Exclude hidden files:   {}", pair.getExcludeHiddenFiles())
            FileLogger.debug("Exclude subdirs:        {}", pair.excludeSubdirs)
            FileLogger.debug("Delete empty subdirs:   {}", pair.isDeleteEmptySubdirs())
            FileLogger.debug("Remote permanent delete {}", pair.isRemotePermanentDelete())
            FileLogger.debug("Instant upload:         {}", pair.isInstantUpload())
            FileLogger.debug("Include patterns:       {}", pair.includeNamePatterns)
            FileLogger.debug("Exclude patterns:       {}", pair.excludeNamePatterns)
            FileLogger.debug("Autosync enabled:       {}", pair.getAutosyncEnabled())

            if (pair.getAutosyncEnabled()) {
                FileLogger.debug(" only while charging: {}", pair.getAutosyncChargingOnly())
                FileLogger.debug(" min battery level:   {}", pair.getAutosyncMinBat())
                // Network type 0 is logged as "wifi", and any other value as "any".
                FileLogger.debug(" networks:            {}", if (pair.getAutosyncNetworkType() == 0) "wifi" else "any")
            }

            FileLogger.debug("Enabled:                {}", pair.isEnabled)
            FileLogger.debug("--")
        }

        for (pattern in SyncSettings.getInstance().excludePatterns) {
            FileLogger.debug("Ignore pattern '{}'", pattern)
        }

        FileLogger.debug("--- Folder pairs end ---")
    }

    /**
     * "Battery optimized" is the negation of "ignoring battery optimizations".
     */
    fun logSystemInfo() {
        val context = AppContext.get()
        val info = SystemInfo.getInstance()

        FileLogger.debug("--- System info ---")
        FileLogger.debug("{} {}", context.getString(StringResources.appName), info.appVersion)
        FileLogger.debug("Device model: {} {} ({})", info.manufacturer, info.model, android.os.Build.DEVICE)
        FileLogger.debug("Android version: {}", info.osRelease)
        FileLogger.debug("Build number: {}", info.versionCode)
        FileLogger.debug("Kernel version: {}", info.kernelVersion)
        FileLogger.debug("Installer: {}", info.installerPackage)
        FileLogger.debug("Install id: {}", AppConfig.loader.installationId)
        FileLogger.debug("Package sig: {}", info.signatureHash)
        FileLogger.debug("Battery optimized: {}", !BatteryOptimization.isIgnoringBatteryOptimizations())
        FileLogger.debug("--- System info end ---")
    }

    fun logExitInfos() {
        // getHistoricalProcessExitReasons exists only from API 30.
        if (Build.VERSION.SDK_INT < 30) return

        val am = AppContext.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Null package means this app's own package, pid 0 means any process, and at most 5
        // records are returned.
        val exitInfos = am.getHistoricalProcessExitReasons(null, 0, 5)
        FileLogger.debug("--- Exit infos ---")
        for (exitInfo: ApplicationExitInfo in exitInfos) {
            FileLogger.debug("Exit info: timestamp: {}, importance: {}, reason: {} ({})", Date(exitInfo.timestamp), exitInfo.importance, exitInfo.reason, exitInfo.description)
            // A trace that fails to read is logged, and the loop moves on to the next record.
            try {
                exitInfo.traceInputStream?.let { FileLogger.debug("Trace: {}", readStream(it)) }
            } catch (ex: Exception) {
                FileLogger.error("Can't read stack trace", ex)
            }

        }
        FileLogger.debug("--- Exit info end ---")
    }

    fun logAnalyticsEvent(eventName: String, params: Map<String, String>? = null) {
        val app = AppContext.app()
        val systemInfo = SystemInfo.getInstance()

        // Replace non-alphanumerics by underscores.
        val paramName = eventName.replace("[^a-zA-Z0-9]".toRegex(), "_")

        val bundle = Bundle().apply {
            putString("deviceManufacturer", systemInfo.manufacturer)
            putString("deviceModelName", systemInfo.model)
            putString("androidVersion", systemInfo.osRelease)

            if (null != params) {
                // Caller params are added after the device fields, so a param with the same key
                // replaces that field.
                for ((key, value) in params) {
                    putString(key, value)
                }
            }
        }

        app.firebaseAnalytics.logEvent(paramName, bundle)
    }

    fun isExternalStorageMounted(): Boolean {
        // Only MEDIA_MOUNTED counts. A read-only mount returns false.
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * Despite the name, this checks the tmp folder on primary external storage.
     * getExternalCacheDir also tries to create it.
     */
    fun canWriteToSdCard(): Boolean {
        return getExternalCacheDir().canWrite()
    }

    /**
     * One instance per scanned file. It connects in init, starts the scan once connected, and
     * disconnects when the scan completes.
     */
    private class MediaScanner(context: Context, file: File) : MediaScannerConnection.MediaScannerConnectionClient {
        private val mScanner: MediaScannerConnection
        private val mPath: String = file.path

        init {
            mScanner = MediaScannerConnection(context, this)
            mScanner.connect()
        }

        override fun onMediaScannerConnected() {
            try {
                // A null MIME type leaves the scanner to infer the type from the file extension.
                mScanner.scanFile(mPath, null)
            } catch (e: Exception) {
                FileLogger.error("Unexpected exception", e)
            }

        }

        override fun onScanCompleted(path: String, uri: Uri?) {
            mScanner.disconnect()
        }
    }

    /**
     * Checks the exception type, then the exact class names of library exceptions. Matching names
     * means those libraries need not be on the classpath, and subclasses of them do not match.
     * Then a "Request timeout" message. Otherwise it repeats on the cause.
     */
    fun isNetworkError(ex: Throwable): Boolean {
        val className = ex.javaClass.name

        if ((ex is SocketTimeoutException) ||
            (ex is UnknownHostException) ||
            (ex is SocketException) ||
            (ex is ProtocolException) ||
            (ex is SSLException) ||
            (ex is EOFException) ||
            (ex is TimeoutException) ||
            (className == "com.yandex.disk.rest.exceptions.http.HttpCodeException") ||
            (className == "com.box.androidsdk.content.BoxException") ||
            (className == "okhttp3.internal.http2.StreamResetException") ||
            (className == "okhttp3.internal.http2.ConnectionShutdownException") ||
            (className == "org.apache.http.conn.ConnectTimeoutException") ||
            (className == "org.apache.http.client.ClientProtocolException") ||
            (className == "org.apache.commons.httpclient.ConnectTimeoutException") ||
            (className == "com.dropbox.core.NetworkIOException") ||
            (className == "com.cylenex.onedrive.HttpException") ||
            (className == "com.brivivel.android.lib.common.network.CertificateCombinedException")
        )
            return true

        val message = ex.message
        if (message != null && message.contains("Request timeout")) {
            return true
        }

        val cause = ex.cause
        if (cause == null) {
            // At the root cause only an IOException with one of these messages counts. A
            // RuntimeException wrapping IOException("Unable to resolve host ...") is therefore a
            // network error.
            return if (ex is IOException) {
                message == "NetworkError" || message == "remote exception" || (message != null
                    && message.contains("Unable to resolve host"))
            } else false
        }

        return isNetworkError(cause)
    }

    fun isPackageInstalled(packageName: String?): Boolean {
        val packageManager =
            AppContext.get().packageManager

        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // becomes false.
        try {
            packageManager.getPackageInfo(packageName!!, 0)
            return true
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return false

    }

    fun startForegroundServiceSafely(context: Context, intent: Intent): Boolean {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // These custom keys are set before the start attempt, so they are attached to any later
        // crash report. Locale.ROOT keeps the timestamp digits unlocalised.
        crashlytics.setCustomKey("startForegroundServiceAt",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT).format(Date()))
        crashlytics.setCustomKey("batteryOptimized", !BatteryOptimization.isIgnoringBatteryOptimizations())

        // Below Android 12 exceptions are not caught, and they propagate to the caller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ContextCompat.startForegroundService(context, intent)
            return true
        }

        try {
            ContextCompat.startForegroundService(context, intent)
            return true
        } catch (e: Exception) {
            // From Android 12 on, any failure is logged, recorded as a non-fatal, and returned as
            // false.
            FileLogger.error("Cannot start foreground service", e)
            crashlytics.recordException(e)

            if (!BatteryOptimization.isIgnoringBatteryOptimizations()) {
                // The user is notified only when the app is battery-optimised, the device runs
                // Android 13 or later, and ForegroundExceptionChecker reports a start-not-allowed
                // failure. MainActivity is passed as the notification's target class.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ForegroundExceptionChecker.isStartNotAllowed(e)) {
                    NotificationHelper.postNotification(215,
                        context.getString(StringResources.foregroundServiceFailedTitle),
                        context.getString(StringResources.foregroundServiceFailedMessage),
                        MainActivity::class.java)
                }
            }

            return false
        }
    }
}
