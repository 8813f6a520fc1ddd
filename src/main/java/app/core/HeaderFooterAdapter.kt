/*
 * Wraps another adapter, shifts its positions by one when a header is present and adds a footer
 * row after its last item. The content's change notifications are relayed with the same shift, so
 * content keeps its own 0-based positions while this adapter reports the combined list. View types
 * other than the two reserved ones are created and bound by content.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of the content adapter between an optional header view and an optional footer view.
 */
class HeaderFooterAdapter(
    content: RecyclerView.Adapter<*>,
    private val header: View?,
    private val footer: View?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val content = content as RecyclerView.Adapter<RecyclerView.ViewHolder>
    /**
     * Example: a header, a footer and 3 content rows give position 0 for the header, 1 to 3 for
     * content rows 0 to 2, and 4 for the footer, a count of 5.
     */
    private val offset = if (header != null) 1 else 0

    init {
        content.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(offset + positionStart, itemCount, payload)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(offset + positionStart, itemCount)

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(offset + positionStart, itemCount)

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyItemMoved(offset + fromPosition, offset + toPosition)
        })
    }

    override fun getItemCount() = offset + content.itemCount + (if (footer != null) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        position < offset -> TYPE_HEADER
        position >= offset + content.itemCount -> TYPE_FOOTER
        else -> content.getItemViewType(position - offset)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // header is non-null here because TYPE_HEADER is only returned while offset is 1, which
        // means a header exists; footer likewise only gets a row when it is set.
        TYPE_HEADER -> object : RecyclerView.ViewHolder(header!!) {}
        TYPE_FOOTER -> object : RecyclerView.ViewHolder(footer!!) {}
        else -> content.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer rows carry fixed views and need no binding.
        if (position >= offset && position < offset + content.itemCount) content.onBindViewHolder(holder, position - offset)
    }

    private companion object {
        const val TYPE_HEADER = -1001
        const val TYPE_FOOTER = -1003
    }
}
