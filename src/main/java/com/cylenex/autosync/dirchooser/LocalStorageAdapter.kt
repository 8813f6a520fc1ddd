/*
 * Renders each storage volume listed at the chooser's root. getView casts the item to
 * StorageVolumeInfo, wraps it in LocalStorageEntry and binds it to the local_storage layout,
 * reusing a recycled view's binding when one is attached. LocalStorageEntry takes label and icon
 * from the volume instead of deriving them from a path.
 */
package com.cylenex.autosync.dirchooser

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import com.cylenex.autosync.R
import com.cylenex.autosync.util.StorageVolumeInfo
import app.core.LocalStorageBinding

/**
 * Adapter class for displaying local storages in the dir chooser.
 */
class LocalStorageAdapter(
    context: Context,
    private val localStorages: List<Any>
) : ArrayAdapter<Any>(context, R.layout.entry, localStorages) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = (convertView?.let { DataBindingUtil.getBinding<LocalStorageBinding>(it) }
            ?: DataBindingUtil.inflate<LocalStorageBinding>(
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater),
                R.layout.local_storage,
                parent,
                false,
            ))!!

        // Every item must be a StorageVolumeInfo, as fetchEntries lists at the root; any other
        // object makes this cast throw ClassCastException.
        val storage = localStorages[position] as StorageVolumeInfo
        val entry = LocalStorageEntry(storage)
        binding.entry = entry
        binding.executePendingBindings()
        return binding.root
    }

    /**
     * The base gets no path, so both getters are overridden to bypass its path-based logic.
     */
    class LocalStorageEntry(private val localStorage: StorageVolumeInfo) : DirChooserEntry() {
        override fun getLabel(): CharSequence {
            return localStorage.label
        }

        override fun getIconRes(): Int {
            return localStorage.iconResId
        }

        /**
         * Extra accessor beyond DirChooserEntry, giving the volume's own path.
         */
        fun getPath(): CharSequence {
            return localStorage.path
        }
    }
}
