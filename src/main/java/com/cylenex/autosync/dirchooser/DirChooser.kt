/*
 * Base activity for browsing a folder tree and choosing one folder; subclasses supply the root and
 * parent paths, how listings are fetched, and which folders can be created or selected. Every
 * navigation step (item click, "..", retry, the missing-folder dialog) sets viewModel.currentDir
 * and then calls refreshListing. refreshListing reads listingCache through getEntries; on a miss
 * it shows a placeholder with a progress bar while a coroutine runs fetchEntries and calls
 * refreshListing again if the user is still on that path. State lives in DirChooserViewModel, and
 * three of its fields are also saved in the instance bundle and read back in onCreate.
 */
package com.cylenex.autosync.dirchooser

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.util.StorageVolumeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import androidx.appcompat.app.AlertDialog
import app.core.ListFormBinding
import java.util.Locale

abstract class DirChooser : BaseActivity() {

    /**
     * Protected so subclasses can reach the buttons, subtitle and list.
     */
    protected lateinit var binding: ListFormBinding
    /**
     * Stays null until onCreateOptionsMenu runs, which may come after the first refresh; hence the
     * ?. uses.
     */
    private var createFolderMenuItem: MenuItem? = null
    private lateinit var progressBar: View
    private lateinit var errorLoadingListing: View
    /**
     * Replaced on every refresh; the click handler and the new-folder dialog always read the
     * latest one.
     */
    private lateinit var dirListingAdapter: ArrayAdapter<Any>
    protected lateinit var viewModel: DirChooserViewModel
    /**
     * Reads through to the view model, so cached listings survive configuration changes.
     */
    protected val listingCache: MutableMap<String, List<Any>>
        get() = viewModel.listingCache
    protected abstract val rootPath: String
    protected abstract val parentPath: String
    /**
     * Compared exactly against lowercased current path plus "/" plus lowercased entry name, so
     * only entries written that way are marked as used.
     */
    protected abstract val usedPaths: List<String>
    protected abstract val emptyMessage : CharSequence?
    protected abstract fun createSubfolder(name: String?)
    /**
     * A result with null entries means failure, and its error text is shown in the footer.
     */
    protected abstract suspend fun fetchEntries(path: String): DirListing
    protected abstract fun canCreateFolder(dir: String): Boolean
    protected abstract fun isSelectableDir(path: String): Boolean

    fun doCancel(ignored: View?) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    abstract fun doSelect(ignored: View?)

    /**
     * Reloads the current folder, for example after a failed fetch.
     */
    fun doFetchListing(ignored: View?) {
        refreshListing(viewModel.currentDir)
    }

    /**
     * Not cancelable, so the user must pick one: Create passes null to createSubfolder, and Cancel
     * jumps back to the root and lists it.
     */
    private fun showMissingDirDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.directory_missing)
            .setPositiveButton(R.string.label_create) { _, _ -> createSubfolder(null) }
            .setNegativeButton(R.string.label_cancel) { _, _ ->
                viewModel.currentDir = rootPath
                refreshListing(viewModel.currentDir)
            }
            .setCancelable(false)
            .show()
    }

    private fun showCreateFolderDialog() {
        if (!canCreateFolder(viewModel.currentDir)) return

        val view = LayoutInflater.from(this).inflate(R.layout.ac_create_folder_form, null)
        val input = view.findViewById<EditText>(R.id.edit_folder_name)
        // Pre-fill only if no listed entry already has that name, ignoring case: with default
        // "Sync" and an entry "sync", the field starts empty.
        var selectName = viewModel.defaultNewFolderName != null
        if (viewModel.defaultNewFolderName != null) {
            var i = 0
            while (i < dirListingAdapter.count) {
                if (viewModel.defaultNewFolderName.equals(dirListingAdapter.getItem(i).toString(), ignoreCase = true)) {
                    selectName = false
                    break
                }
                i++
            }

            if (selectName) {
                input.setText(viewModel.defaultNewFolderName)
                input.selectAll()
            }
        }

        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setTitle(R.string.label_new_folder_name)
            .setPositiveButton(R.string.label_create) { _, _ ->
                val name = input.text.toString().trim { it <= ' ' }
                if (name.isEmpty()) return@setPositiveButton
                // Names with ':', ';', '/' or '\' get a toast and no folder; the dialog still
                // closes, as AlertDialog buttons dismiss it.
                if (name.contains(":") || name.contains(";") || name.contains("/") || name.contains("\\")) {
                    Toast.makeText(this, R.string.message_bad_folder_name, Toast.LENGTH_LONG).show()
                    return@setPositiveButton
                }

                createSubfolder(name)
            }
            .setNegativeButton(R.string.label_cancel, null)
            .create()

        // Forces the soft keyboard up when the field gains focus; window is non-null once create()
        // has run.
        input.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) }

        dialog.show()
    }

    /**
     * Returns the cached list, or null while a fetch starts. Each miss launches its own fetch, so
     * refreshing a path whose fetch leaves nothing in the cache fetches again.
     */
    private fun getEntries(path: String): List<Any>? {
        val entries = listingCache[path]
        if (entries == null) {
            // Not cached yet: fetch in the background and refresh when done. Dispatched, not
            // immediate, so a fast fetch cannot refresh inside this call and be overdrawn by it.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                val listResult = fetchEntries(path)
                if (listResult.entries != null) {
                    // A result for a folder the user has already left does not redraw the list.
                    if (listResult.path == viewModel.currentDir) {
                        refreshListing(listResult.path)
                    }
                } else {
                    hideProgressBar()
                    showListingError(listResult.error)
                }
            }
        }
        return entries
    }

    protected open fun openEntry(dir: String) {
        // ".." goes to parentPath, which the subclass derives; other names are appended to
        // currentDir.
        if (dir == "..") {
            viewModel.currentDir = parentPath
        } else {
            // Adds a separator only when needed: "/a" with "b" gives "/a/b", "/" with "b" gives
            // "/b".
            if (!viewModel.currentDir.endsWith("/")) viewModel.currentDir = viewModel.currentDir + "/"
            viewModel.currentDir = viewModel.currentDir + dir
        }

        refreshListing(viewModel.currentDir)
    }

    protected open fun createAdapter(entries: List<Any>, usedEntries: Set<String>) : ArrayAdapter<Any> =
        EntryAdapter(this, entries, usedEntries)

    protected open fun refreshListing(path: String) {
        val usedEntries = HashSet<String>()
        var entries = getEntries(path)

        if (entries == null) {
            // Placeholder while loading: the root (matched ignoring case) gets an empty list,
            // other folders get ".." so the user can still go up.
            entries = if (path.equals(rootPath, ignoreCase = true))
                emptyList()
            else
                listOf("..")

            showProgressBar()
            hideErrorView()
        } else {
            hideProgressBar()
            hideErrorView()
        }

        // Built from viewModel.currentDir, not from path: currentDir "/Music" and entry "Rock"
        // give "/music/rock".
        var fullPath = viewModel.currentDir.lowercase(Locale.ROOT)
        if (!fullPath.endsWith("/")) fullPath += "/"

        for (entryObj in entries) {
            val entryLower = entryObj.toString().lowercase(Locale.ROOT)
            val fullLowerPath = fullPath + entryLower
            for (usedPath in usedPaths) {
                if (usedPath == fullLowerPath) {
                    // usedEntries holds lowercased names; the adapter gets them to mark folders
                    // already in use.
                    usedEntries.add(entryLower)
                }
            }
        }

        // In a folder that cannot be selected, the cancel button is disabled and emptyMessage is
        // shown as the subtitle.
        if (isSelectableDir(viewModel.currentDir)) {
            binding.cancelButton.isEnabled = true
            binding.subtitleView.visibility = View.GONE
        } else {
            binding.cancelButton.isEnabled = false
            binding.subtitleView.visibility = View.VISIBLE
            binding.subtitleView.text = emptyMessage
        }
        createFolderMenuItem?.isVisible = canCreateFolder(viewModel.currentDir)

        // A new adapter each time; the old one and its entries are dropped.
        dirListingAdapter = createAdapter(entries, usedEntries)
        binding.itemList.adapter = dirListingAdapter
    }

    private fun showListingError(message: String?) {
        val label = errorLoadingListing.findViewById<TextView>(R.id.error_message)
        var text = getString(R.string.message_error_fetching_listing)
        if (message != null) {
            // trimIndent removes the blank first and last lines and the indent, so this adds "\n"
            // plus the message: "timeout" becomes one new line, not two.
            text += "\n\n                $message\n                ".trimIndent()
        }
        label.text = text
        errorLoadingListing.visibility = View.VISIBLE
    }

    private fun hideErrorView() {
        errorLoadingListing.visibility = View.GONE
    }

    private fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)
        }
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)

        // The same view model comes back after rotation, with its listing cache.
        viewModel = ViewModelProvider(this).get(DirChooserViewModel::class.java)

        binding = inflateAndSetContentView(R.layout.dir_chooser) as ListFormBinding
        binding.itemList.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                if (position >= dirListingAdapter.count) return@OnItemClickListener

                openEntry(dirListingAdapter.getItem(position).toString())
            }

        val footer = layoutInflater.inflate(R.layout.progress_bar_footer, null)
        progressBar = footer.findViewById(R.id.ttx_footerLoadingProgress)
        errorLoadingListing = footer.findViewById(R.id.ttx_footerLoadingError)
        // The footer holds both the progress bar and the error view and is added as not
        // selectable.
        binding.itemList.addFooterView(footer, null, false)

        // Restore activity state
        val extras = savedInstanceState ?: intent.extras
        if (extras != null) {
            viewModel.currentDir = extras.getString("currentDir", "")
            viewModel.currentDirExist = extras.getBoolean("currentDirExist", true)
            viewModel.defaultNewFolderName = extras.getString("defaultNewFolderName", null)
        }

        // A blank or whitespace-only path means start at the root.
        if (viewModel.currentDir.trim().isEmpty()) viewModel.currentDir = rootPath

        refreshListing(viewModel.currentDir)
    }

    override fun onResume() {
        super.onResume()

        // Cleared after the dialog is shown, so each missing folder is reported once.
        if (!viewModel.currentDirExist) {
            // current dir suddenly doesn't exist anymore
            showMissingDirDialog()
            viewModel.currentDirExist = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_folder_chooser, menu)

        createFolderMenuItem = menu.findItem(R.id.create_folder)
        // Set here as well as in refreshListing, since the menu may be built after the first
        // listing.
        createFolderMenuItem?.isVisible = canCreateFolder(viewModel.currentDir)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.create_folder) {
            showCreateFolderDialog()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys must match the ones onCreate reads.
        outState.putString("currentDir", viewModel.currentDir)
        outState.putBoolean("currentDirExist", viewModel.currentDirExist)
        outState.putString("defaultNewFolderName", viewModel.defaultNewFolderName)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * path tells the fetch callback which folder the result is for; entries is null on failure,
     * with error holding an optional message.
     */
    class DirListing (
        val path: String,
        val entries: List<Any>?,
        val error: String?
    )

    /**
     * Kept by ViewModelProvider across configuration changes; subclasses share this state through
     * the protected viewModel.
     */
    class DirChooserViewModel : ViewModel() {
        var storageInfo : StorageVolumeInfo? = null
        var pendingPath : String? = null
        var allowedEntries: List<String>? = null
        var currentDir = ""
        var currentDirExist = false
        var defaultNewFolderName: String? = null
        val dirExistCache: MutableMap<String, Boolean> = HashMap()
        var listingCache: MutableMap<String, List<Any>> = HashMap()
    }

    companion object
}
