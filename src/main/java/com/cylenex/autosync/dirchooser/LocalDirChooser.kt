/*
 * Local-storage form of the directory chooser. At the root it lists mounted storage volumes
 * through LocalStorageAdapter, and in any other directory it lists subfolder names. fetchEntries
 * runs on the IO dispatcher, stores each listing in listingCache under its path and returns a
 * DirListing. createSubfolder makes a folder, patches the cached listing and opens the new folder.
 * The root cannot be selected or get new folders, and selecting returns the current directory as
 * the "selectedDir" result extra.
 */
package com.cylenex.autosync.dirchooser

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.cylenex.autosync.R
import app.core.StorageFile
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.StorageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

class LocalDirChooser : DirChooser() {

    override val rootPath: String = StorageUtils.getStorageRootFolder()

    /**
     * File returns no parent for a top-level path such as "/", so the root is used then.
     */
    override val parentPath: String
        get() = File(viewModel.currentDir).parent ?: rootPath

    // Local folders of the existing folder pairs, lowercased as refreshListing compares them.
    override val usedPaths: List<String>
        get() = FolderPair.getConnectedPairs().map { it.localFolder.lowercase(Locale.ROOT) }

    override val emptyMessage: CharSequence?
        get() = getString(R.string.message_select_storage)

    override fun createSubfolder(name: String?) = createSubfolder(name, viewModel.currentDir)

    override fun canCreateFolder(dir: String): Boolean = dir != rootPath

    override fun isSelectableDir(path: String): Boolean = path != rootPath

    override fun doSelect(ignored: View?) {
        setResult(Activity.RESULT_OK, Intent().putExtra("selectedDir", viewModel.currentDir))
        finish()
    }

    // The root lists storage volumes, shown with their own rows.
    override fun createAdapter(entries: List<Any>, usedEntries: Set<String>): ArrayAdapter<Any> =
        if (viewModel.currentDir == rootPath) LocalStorageAdapter(this, entries) else super.createAdapter(entries, usedEntries)

    /**
     * With a null name the container itself is created; if that fails the chooser falls back to
     * the root, since the target cannot be opened.
     */
    fun createSubfolder(name: String?, container: String?) {
        val curFolder = container
        val newSubfolder = if (name != null) File(curFolder, name) else File(curFolder)

        lifecycleScope.launch {
            // mkdirs runs off the main thread; a false result takes the toast branch below.
            val createResult = withContext(Dispatchers.IO) { StorageFile(newSubfolder).mkdirs() }
            if (createResult) {
                if (name != null) {
                    // Patches the cached listing of the directory still current before navigation,
                    // so the new name shows without a reread; this must happen before currentDir
                    // changes below.
                    @Suppress("UNCHECKED_CAST")
                    val list = listingCache[viewModel.currentDir] as MutableList<Any>?
                    if (list != null && !list.contains(name)) {
                        list.add(name)
                        // Re-sorts with compareNames so a ".." entry stays on top after the
                        // insert.
                        list.sortWith(Comparator { o1, o2 -> compareNames(o1, o2) })
                    }
                }
                // Opens the new folder right away; refreshListing then loads its contents.
                viewModel.currentDir = newSubfolder.path
                refreshListing(viewModel.currentDir)
            } else {
                Toast.makeText(this@LocalDirChooser, R.string.create_folder_failed, Toast.LENGTH_LONG).show()
                if (name == null) {
                    viewModel.currentDir = rootPath
                    refreshListing(viewModel.currentDir)
                }
            }
        }
    }

    override suspend fun fetchEntries(path: String): DirListing = withContext(Dispatchers.IO) {
        val list = ArrayList<Any>()
        var currentDir = path

        // The root shows volumes, not files, so the subfolder scan is skipped.
        if (rootPath == path) {
            // List storages
            val localStorages = StorageUtils.getStorageVolumes()
            for (localStorage in localStorages) {
                // Only mounted volumes are listed; others are left out of the root.
                if (TextUtils.equals(localStorage.state, Environment.MEDIA_MOUNTED)) {
                    list.add(localStorage)
                }
            }
            listingCache[currentDir] = list
            return@withContext DirListing(currentDir, list, null)
        }

        // List sub-folders

        val dir = StorageFile(currentDir)
        // The filter keeps directories only; a null result leaves the listing empty apart from the
        // entries added below.
        val dirs = dir.listFiles { f -> f.isDirectory }
        StorageFile.getDocumentCache().clear()

        if (dirs != null) {
            for (d in dirs) {
                list.add(d.getName())
            }

            // sort by name, ignoring case
            list.sortWith(Comparator { s1, s2 -> compareIgnoreCase(s1, s2) })
        }

        /*
         * Under /storage/emulated, make sure the primary external storage's own folder is listed.
         */
        val emulated = "/storage/emulated"
        val emulatedPrefix = emulated + "/"
        // Applies only from API 23 (M) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dir.path.startsWith(emulated, ignoreCase = true)) {
                val parentPath = Environment.getExternalStorageDirectory().path
                // Worked example: for "/storage/emulated/0" the 18-character prefix
                // "/storage/emulated/" matches, so "0" is inserted first unless the scan already
                // found it.
                if (parentPath.substring(0, emulatedPrefix.length).startsWith(emulatedPrefix, ignoreCase = true)) {
                    val shortParentPath = parentPath.substring(emulatedPrefix.length)
                    if (!list.contains(shortParentPath)) {
                        list.add(0, shortParentPath)
                    }
                }
            }
        }

        /*
         * Show double-dot (..) if the folder is not under the root path.
         */
        if (!dir.path.startsWith(rootPath, ignoreCase = true)) {
            // Added after sorting at index 0, so ".." is always the first row.
            list.add(0, "..")
        }

        // Cached so createSubfolder can add names to this listing later.
        listingCache[currentDir] = list

        DirListing(currentDir, list, null)
    }

    companion object {
        /**
         * Mapping ".." to the empty string makes it sort before any non-empty name.
         */
        private fun compareNames(o1: Any, o2: Any): Int {
            // double-dot (..) always comes first
            val s1 = if (o1 == "..") "" else o1
            val s2 = if (o2 == "..") "" else o2
            return compareIgnoreCase(s1, s2)
        }

        private fun compareIgnoreCase(o1: Any, o2: Any): Int {
            val s1 = o1.toString()
            val s2 = o2.toString()
            // Case is ignored, so "music" and "Music" compare equal.
            return s1.compareTo(s2, ignoreCase = true)
        }
    }
}
