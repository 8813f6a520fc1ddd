/*
 * Builds one chooser row per listed item: the item's string form becomes the path of a
 * DirChooserEntry, which the entry layout renders. A row is marked used when its lowercased path
 * is in usedItems, so callers must pass usedItems already lowercased.
 */
package com.cylenex.autosync.dirchooser

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import com.cylenex.autosync.R
import app.core.EntryBinding
import java.util.Locale

class EntryAdapter(
    context: Context,
    private val items: List<Any>,
    private val usedItems: Set<String>
) : ArrayAdapter<Any>(context, R.layout.entry, items) {

    /**
     * Returns the string form, so the adapter exposes each item as its path text whatever object
     * was listed.
     */
    override fun getItem(position: Int): String = items[position].toString()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the binding attached to a recycled view and inflates a new one only when there is
        // none.
        val binding = (convertView?.let { DataBindingUtil.getBinding<EntryBinding>(it) }
            ?: DataBindingUtil.inflate<EntryBinding>(
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater),
                R.layout.entry,
                parent,
                false,
            ))!!

        val entryPath = items[position].toString()
        // Uses the device locale for the lookup, e.g. "DCIM" is looked up as "dcim".
        val key = entryPath.lowercase(Locale.getDefault())
        val used = usedItems.contains(key)
        val entry = DirChooserEntry(entryPath, used)
        binding.entry = entry
        binding.executePendingBindings()
        return binding.root
    }
}
