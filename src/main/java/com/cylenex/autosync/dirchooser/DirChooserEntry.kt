/*
 * Supplies the label and icon for one chooser row. ".." becomes the localized enclosing-folder
 * text, a path that RemoteFolderType.PathUtils resolves to a named type shows that type's label,
 * and any other path is shown as is.
 */
package com.cylenex.autosync.dirchooser

import com.cylenex.autosync.R
import app.core.FolderPairRegistry as RemoteFolderType
import com.cylenex.autosync.util.AppContext
import androidx.core.text.HtmlCompat

open class DirChooserEntry(private val path: String? = null, private val isUsed: Boolean = false) {
    open fun getLabel(): CharSequence? {
        if (".." == path) {
            return HtmlCompat.fromHtml(AppContext.get().getString(R.string.enclosing_folder), 0)
        }

        val appname = RemoteFolderType.PathUtils.fromPath(path).label()

        // Check if it's a known remote location
        val type = RemoteFolderType.PathUtils.fromPath(path)
        return if (type.name.isEmpty()) {
            // Not a known remote location: show the path as is
            path
        } else {
            appname
        }
    }

    /**
     * The ".." check comes first, so the parent row never gets a folder icon; other paths are red
     * when isUsed and blue otherwise.
     */
    open fun getIconRes(): Int = if (".." == path) R.drawable.ic_arrow_up else if (isUsed) R.drawable.ic_folder_red else R.drawable.ic_folder_blue
}
