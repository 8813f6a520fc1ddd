/*
 * Renders each remote folder type as a chooser row using the shared entry layout. getView casts
 * the item to RemoteFolderType, wraps it in RemoteSpaceEntry and binds it, reusing a recycled
 * view's binding when one is attached. RemoteSpaceEntry takes label and icon from that type
 * instead of deriving them from a path.
 */
package com.cylenex.autosync.dirchooser

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import com.cylenex.autosync.R
import app.core.FolderPairRegistry as RemoteFolderType
import app.core.EntryBinding

class RemoteSpaceAdapter(
    context: Context,
    private val remoteSpaces: List<Any>
) : ArrayAdapter<Any>(context, R.layout.entry, remoteSpaces) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = (convertView?.let { DataBindingUtil.getBinding<EntryBinding>(it) }
            ?: DataBindingUtil.inflate<EntryBinding>(
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater),
                R.layout.entry,
                parent,
                false,
            ))!!

        // Every item must be a RemoteFolderType; any other object makes this cast throw
        // ClassCastException.
        val remoteSpace = remoteSpaces[position] as RemoteFolderType
        val entry = RemoteSpaceEntry(remoteSpace)
        binding.entry = entry
        binding.executePendingBindings()
        return binding.root
    }

    /**
     * Built with no path and not used, so the overrides replace the base's ".." and used-folder
     * logic.
     */
    class RemoteSpaceEntry(private val remoteSpace: RemoteFolderType) : DirChooserEntry() {
        override fun getLabel(): CharSequence {
            return remoteSpace.label()
        }

        override fun getIconRes(): Int {
            return remoteSpace.iconRes
        }
    }
}
