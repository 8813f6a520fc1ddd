package com.cylenex.autosync.dirchooser

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.core.FileLogger
import app.core.FolderPairRegistry
import app.core.RemoteAccount
import app.core.RemoteFileInfo
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Picks a folder of one remote account ("currentAccountId", else the first account). The top
 * level lists the default root's folders plus the account's other roots ("/name:"). Returns
 * "selectedDir" and "currentAccountId".
 */
class RemoteDirChooser : DirChooser() {

    private val account: RemoteAccount by lazy {
        RemoteAccount.findById(intent.getStringExtra("currentAccountId")) ?: RemoteAccount.first()
    }

    private val client by lazy { account.createSettings() }

    override val rootPath: String = "/"

    // "/a/b" gives "/a", "/Shared:x" gives "/Shared:", and a root gives rootPath.
    override val parentPath: String
        get() {
            val dir = viewModel.currentDir
            if (dir == rootPath || dir.endsWith(":")) return rootPath
            val slash = dir.lastIndexOf('/')
            val colon = dir.lastIndexOf(':')
            return if (slash > colon) dir.substring(0, maxOf(slash, 1)) else dir.substring(0, colon + 1)
        }

    // Remote folders of this account's pairs, lowercased as refreshListing compares them.
    override val usedPaths: List<String>
        get() = FolderPair.getPairsForAccount(account.accountId).map { it.remoteFolder.lowercase(Locale.ROOT) }

    override val emptyMessage: CharSequence? = null

    override fun canCreateFolder(dir: String): Boolean = true

    override fun isSelectableDir(path: String): Boolean = true

    override fun doSelect(ignored: View?) {
        setResult(Activity.RESULT_OK, Intent().putExtra("selectedDir", viewModel.currentDir)
            .putExtra("currentAccountId", account.accountId))
        finish()
    }

    private fun childPath(dir: String, name: String): String =
        if (dir.endsWith("/") || dir.endsWith(":")) dir + name else "$dir/$name"

    override fun openEntry(dir: String) {
        when {
            dir == ".." -> super.openEntry(dir)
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
                    client.createFolder(path)
                    true
                } catch (e: Exception) {
                    FileLogger.error("Cannot create remote folder {}", path, e)
                    false
                }
            }
            if (created) {
                listingCache.remove(dir)
                viewModel.currentDir = path
                refreshListing(path)
            } else {
                Toast.makeText(this@RemoteDirChooser, R.string.create_folder_failed, Toast.LENGTH_LONG).show()
                if (name == null) {
                    viewModel.currentDir = rootPath
                    refreshListing(rootPath)
                }
            }
        }
    }

    override suspend fun fetchEntries(path: String): DirListing = withContext(Dispatchers.IO) {
        try {
            val names = ArrayList<Any>()
            for (entry in client.listFiles(path, false)) {
                if (entry is RemoteFileInfo && entry.isDirectory) names.add(entry.getName3())
            }
            names.sortWith(Comparator { s1, s2 -> s1.toString().compareTo(s2.toString(), ignoreCase = true) })
            val list = ArrayList<Any>()
            if (path == rootPath) {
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
            DirListing(path, null, e.message)
        }
    }
}
