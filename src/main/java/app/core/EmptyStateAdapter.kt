/*
 * Wraps a content adapter so the list shows an optional header row, then either the content rows
 * or a single empty-state row. Content positions are shifted by offset, and an observer registered
 * at construction forwards the content's change notifications with the same shift. wasEmpty
 * records whether the empty row is on screen, so inserts and removals can take it out or put it
 * back.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of the content adapter, after an optional header view; emptyView takes their place
 * while the content adapter has none.
 */
class EmptyStateAdapter(
    content: RecyclerView.Adapter<*>,
    private val header: View?,
    private val emptyView: View
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The unchecked cast lets holders that the content adapter created be passed back to its own
     * onBindViewHolder.
     */
    @Suppress("UNCHECKED_CAST")
    private val content = content as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private val offset = if (header != null) 1 else 0
    private var wasEmpty = content.itemCount == 0

    init {
        content.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                wasEmpty = this@EmptyStateAdapter.content.itemCount == 0
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(offset + positionStart, itemCount, payload)

            // Example: a header is present and content is empty, so the rows are the header and
            // the empty row at 1; inserting three items removes row 1, then inserts rows 1 to 3.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (wasEmpty) notifyItemRemoved(offset)
                wasEmpty = false
                notifyItemRangeInserted(offset + positionStart, itemCount)
            }

            // Example: with no header and one item, removing it removes row 0, then content is
            // empty, so the empty row is inserted at 0.
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                notifyItemRangeRemoved(offset + positionStart, itemCount)
                wasEmpty = this@EmptyStateAdapter.content.itemCount == 0
                if (wasEmpty) notifyItemInserted(offset)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyItemMoved(offset + fromPosition, offset + toPosition)
        })
    }

    override fun getItemCount() = offset + content.itemCount + (if (content.itemCount == 0) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        position < offset -> TYPE_HEADER
        content.itemCount == 0 -> TYPE_EMPTY
        else -> content.getItemViewType(position - offset)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> object : RecyclerView.ViewHolder(header!!) {}
        TYPE_EMPTY -> object : RecyclerView.ViewHolder(emptyView) {}
        else -> content.onCreateViewHolder(parent, viewType)
    }

    /**
     * Header and empty rows are never bound; their views show as given.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= offset && content.itemCount > 0) content.onBindViewHolder(holder, position - offset)
    }

    private companion object {
        const val TYPE_HEADER = -1001
        const val TYPE_EMPTY = -1002
    }
}
