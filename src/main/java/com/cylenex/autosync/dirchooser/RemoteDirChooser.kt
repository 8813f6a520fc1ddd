/*
 * Drives the DirChooser base through remote listings. The fields account and client decide whether
 * entries are account ids or folder names, and openEntry moves between those levels through
 * chooseAccount, a cleared listingCache and a refresh from rootPath. fetchEntries runs on the IO
 * dispatcher, fills listingCache and returns a DirListing. Paths are joined with childPath and
 * climbed with parentPath.
 */
package com.cylenex.autosync.dirchooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.core.EntryBinding
import app.core.FileLogger
import app.core.FolderPairRegistry
import app.core.RemoteAccount
import app.core.RemoteFileClient
import app.core.RemoteFileInfo
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Picks a folder of a remote account: "currentAccountId", else the only account; with more
 * accounts and no starting point the top level lists them and the user picks one first. An
 * account's top level lists the default root's folders plus its other roots ("/name:"). Returns
 * "selectedDir" and "currentAccountId".
 */
class RemoteDirChooser : DirChooser() {

    // null while the account is still to be picked
    private var account: RemoteAccount? = null
    /**
     * chooseAccount makes this from the chosen account, so it is null exactly when account is
     * null; fetchEntries lists accounts in that case.
     */
    private var client: RemoteFileClient? = null
    /**
     * Set once in onCreate. It is true only when no starting account was passed and more than one
     * account exists, and only then does the account's top level offer ".." back to the account
     * list.
     */
    private var accountsListed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        val start = RemoteAccount.findById(intent.getStringExtra("currentAccountId"))
        accountsListed = start == null && RemoteAccount.count() > 1
        // A restored account wins over the intent's account, which wins over the first account.
        // With three accounts and no id, the choice is null and the account list opens. The choice
        // is made before super.onCreate, so account and client are already set for whatever the
        // base onCreate calls.
        chooseAccount(RemoteAccount.findById(savedInstanceState?.getString("currentAccountId"))
            ?: start ?: if (accountsListed) null else RemoteAccount.first())
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate reads this back, so recreating the activity keeps the chosen account; at the
        // account level it stores null.
        outState.putString("currentAccountId", account?.accountId)
    }

    private fun chooseAccount(chosen: RemoteAccount?) {
        account = chosen
        client = chosen?.createSettings()
    }

    override val rootPath: String = "/"

    // "/a/b" gives "/a", "/Shared:x" gives "/Shared:", and a root gives rootPath.
    override val parentPath: String
        get() {
            val dir = viewModel.currentDir
            // A root such as "/Shared:" is an entry of the account's top level, so its parent is
            // rootPath.
            if (dir == rootPath || dir.endsWith(":")) return rootPath
            val slash = dir.lastIndexOf('/')
            val colon = dir.lastIndexOf(':')
            // "/a" has its slash at 0 and no colon, and maxOf keeps the leading slash, giving "/".
            // "/Shared:x/y" has its slash at 9, after the colon at 7, giving "/Shared:x".
            return if (slash > colon) dir.substring(0, maxOf(slash, 1)) else dir.substring(0, colon + 1)
        }

    // Remote folders of this account's pairs, lowercased as refreshListing compares them.
    override val usedPaths: List<String>
        get() = account?.let { a -> FolderPair.getPairsForAccount(a.accountId).map { it.remoteFolder.lowercase(Locale.ROOT) } }
            ?: emptyList()

    override val emptyMessage: CharSequence? = null

    /**
     * At the account level the entries are account ids, so creating a folder and selecting are
     * both refused until an account is chosen.
     */
    override fun canCreateFolder(dir: String): Boolean = account != null

    override fun isSelectableDir(path: String): Boolean = account != null

    override fun doSelect(ignored: View?) {
        setResult(Activity.RESULT_OK, Intent().putExtra("selectedDir", viewModel.currentDir)
            .putExtra("currentAccountId", account!!.accountId))
        finish()
    }

    // The account level shows each account by its name and icon; an entry's text is its id.
    override fun createAdapter(entries: List<Any>, usedEntries: Set<String>): ArrayAdapter<Any> =
        if (account != null) super.createAdapter(entries, usedEntries) else AccountAdapter(entries)

    private inner class AccountAdapter(private val ids: List<Any>) :
        ArrayAdapter<Any>(this@RemoteDirChooser, R.layout.entry, ids) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val binding = (convertView?.let { DataBindingUtil.getBinding<EntryBinding>(it) }
                ?: DataBindingUtil.inflate<EntryBinding>(layoutInflater, R.layout.entry, parent, false))!!
            // Entries here are the account ids that fetchEntries listed; !! throws if no account
            // has that id anymore.
            val entryAccount = RemoteAccount.findById(ids[position].toString())!!
            binding.entry = object : DirChooserEntry() {
                override fun getLabel(): CharSequence = entryAccount.displayAccountName
                override fun getIconRes(): Int = entryAccount.providerId
            }
            // Applies the new entry before the view is returned, so a recycled row never shows the
            // previous account.
            binding.executePendingBindings()
            return binding.root
        }
    }

    /**
     * "/" plus "a" gives "/a", "/Shared:" plus "a" gives "/Shared:a", and "/a" plus "b" gives
     * "/a/b".
     */
    private fun childPath(dir: String, name: String): String =
        if (dir.endsWith("/") || dir.endsWith(":")) dir + name else "$dir/$name"

    override fun openEntry(dir: String) {
        when {
            // This case comes first so that ".." at an account's top level leaves the account
            // instead of reaching the base's parent handling. That ".." is listed only when
            // accountsListed is true.
            account == null || (dir == ".." && viewModel.currentDir == rootPath) -> {
                // An account picked at the account level, or ".." from an account's top level
                chooseAccount(if (account == null) RemoteAccount.findById(dir) else null)
                listingCache.clear()   // listings belong to one account
                viewModel.currentDir = rootPath
                refreshListing(rootPath)
            }
            dir == ".." -> super.openEntry(dir)
            // A root entry is already a full path, so it replaces the current folder instead of
            // being appended to it.
            FolderPairRegistry.PathUtils.isPrefixedRoot(dir) -> {
                viewModel.currentDir = dir
                refreshListing(dir)
            }
            else -> {
                viewModel.currentDir = childPath(viewModel.currentDir, dir)
                refreshListing(viewModel.currentDir)
            }
        }
    }

    // A null name creates the current folder itself.
    override fun createSubfolder(name: String?) {
        val dir = viewModel.currentDir
        val path = if (name != null) childPath(dir, name) else dir
        lifecycleScope.launch {
            val created = withContext(Dispatchers.IO) {
                try {
                    client!!.createFolder(path)
                    true
                } catch (e: Exception) {
                    FileLogger.error("Cannot create remote folder {}", path, e)
                    false
                }
            }
            if (created) {
                // The parent's cached listing lacks the new folder, so it is dropped and fetched
                // again on the next visit.
                listingCache.remove(dir)
                viewModel.currentDir = path
                refreshListing(path)
            } else {
                Toast.makeText(this@RemoteDirChooser, R.string.create_folder_failed, Toast.LENGTH_LONG).show()
                // When the current folder itself could not be created, the chooser leaves that
                // path and returns to rootPath.
                if (name == null) {
                    viewModel.currentDir = rootPath
                    refreshListing(rootPath)
                }
            }
        }
    }

    override suspend fun fetchEntries(path: String): DirListing = withContext(Dispatchers.IO) {
        // Read once into a local, so the whole listing uses one client even if chooseAccount
        // replaces the field meanwhile.
        val client = client
        if (client == null) {
            val ids = ArrayList<Any>(RemoteAccount.getAccounts().map { it.accountId })
            listingCache[path] = ids
            return@withContext DirListing(path, ids, null)
        }
        try {
            val names = ArrayList<Any>()
            for (entry in client.listFiles(path, false)) {
                if (entry is RemoteFileInfo && entry.isDirectory) names.add(entry.getName())
            }
            // Case is ignored, so "Alpha", "beta", "Zeta" keep that order instead of putting the
            // uppercase names first.
            names.sortWith(Comparator { s1, s2 -> s1.toString().compareTo(s2.toString(), ignoreCase = true) })
            val list = ArrayList<Any>()
            // A listing's order is ".." if present, then the extra roots at the top level, then
            // the sorted folder names.
            if (path == rootPath) {
                if (accountsListed) list.add("..")
                // The other roots of the account come first, shown by their labels.
                for (root in client.rootFolders) {
                    if (root is FolderPairRegistry && root.name.isNotEmpty()) list.add(root.path)
                }
            } else {
                list.add("..")
            }
            list.addAll(names)
            listingCache[path] = list
            DirListing(path, list, null)
        } catch (e: Exception) {
            FileLogger.error("Cannot list remote folder {}", path, e)
            // A failed listing is not cached, so the next visit lists again; it carries the
            // exception message in place of entries.
            DirListing(path, null, e.message)
        }
    }
}
