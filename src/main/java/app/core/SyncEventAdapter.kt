/*
 * Shows sync history events in a paged list. Paging supplies SyncEvent pages, DIFF decides which
 * rows changed, and each row uses the platform two-line item layout.
 */
package app.core

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.cylenex.autosync.history.SyncEvent

/**
 * Paged rows of the sync history: the event's message or file path, then its time and account.
 */
class SyncEventAdapter(private val context: Context) :
    PagingDataAdapter<SyncEvent, SyncEventAdapter.Holder>(DIFF) {

    class Holder(val line1: TextView, val line2: TextView, view: android.view.View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        return Holder(view.findViewById(android.R.id.text1), view.findViewById(android.R.id.text2), view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null item is a placeholder of a page not loaded yet.
        val event = getItem(position)
        // Null parts are skipped and the local path wins over the remote one, so a null message
        // with local path "/a.txt" shows just "/a.txt". A placeholder row gets empty text, so a
        // reused row shows nothing stale.
        holder.line1.text = event?.let { listOfNotNull(it.message, it.localPath ?: it.remotePath).joinToString("\n") } ?: ""
        holder.line2.text = event?.let {
            // Date and time are joined to the account name with two spaces; a null account name
            // leaves the time on its own.
            val time = DateUtils.formatDateTime(context, it.timestamp, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
            listOfNotNull(time, it.remoteAccountName).joinToString("  ")
        } ?: ""
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SyncEvent>() {
            override fun areItemsTheSame(oldItem: SyncEvent, newItem: SyncEvent) = oldItem.id == newItem.id
            // Only id, type and message are compared, so an event whose time or paths change keeps
            // its old row text.
            override fun areContentsTheSame(oldItem: SyncEvent, newItem: SyncEvent) =
                oldItem.id == newItem.id && oldItem.type == newItem.type && oldItem.message == newItem.message
        }
    }
}
