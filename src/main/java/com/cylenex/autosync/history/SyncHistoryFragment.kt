/*
 * Shows logged sync events from SyncEventDb in a paged RecyclerView with a footer, plus an options
 * menu that purges the log or toggles whether file-exclusion events are listed. onCreateView
 * builds the list and adapter. updateEventSource then starts a coroutine that feeds pages from the
 * DAO query chosen by the hide-exclusions setting into the adapter, and each menu toggle saves the
 * setting and restarts that coroutine. The sync menu item is refreshed when the menu is built, on
 * start, and on each SyncStartStopEvent received through EventBus between onStart and onStop.
 */
package com.cylenex.autosync.history

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncEvents
import com.cylenex.autosync.sync.SyncSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tt.DrawableDividerDecoration
import app.core.AppDependencies
import tt.HeaderFooterAdapter
import tt.SyncEventAdapter
import tt.SyncMenuHelper
import app.core.SystemInfo

class SyncHistoryFragment : Fragment() {
    private lateinit var syncEventAdapter: SyncEventAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private var syncMenuItem: MenuItem? = null
    /**
     * Starts as a fresh active Job, so the first cancel in updateEventSource has something
     * harmless to cancel.
     */
    private var updateJob: Job = Job()

    // Rebuilds the paged event list, honouring the file exclusion filter setting
    private fun updateEventSource() {
        // Stopping the previous collector keeps two Pager flows from submitting data to the same
        // adapter at once.
        if (updateJob.isActive) {
            updateJob.cancel()
        }

        val dao = SyncEventDb.getInstance().getSyncEventDao()

        // Loads 60 rows per page, with placeholders for rows not yet loaded; at most 200 loaded
        // items are kept, and pages far from the view are dropped.
        val pagingConfig = PagingConfig(pageSize=60, enablePlaceholders = true, maxSize = 200)

        syncEventAdapter.h0()
        // Runs in lifecycleScope, so collection ends when the fragment is destroyed; collectLatest
        // abandons an older PagingData as soon as a newer one arrives.
        updateJob = lifecycleScope.launch {
            Pager(
                pagingConfig,
                pagingSourceFactory = {
                    when {
                        // The factory runs for every new PagingSource, so the setting is read
                        // again each time rather than fixed when the job launches.
                        settings.isHideFileExclusions() -> dao.getFilteredEvents()
                        else -> dao.getAllEvents()
                    }
                }
            )
            .flow.collectLatest {
                syncEventAdapter.submitData(it)
            }
        }
    }

    /**
     * Does nothing if called before onCreateView has assigned recyclerView.
     */
    fun scrollToTop() {
        if (::recyclerView.isInitialized) {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before any view or menu code, which reads the lateinit systemInfo and settings
        // fields.
        AppDependencies.inject(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        this.setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items already in the menu, so only the entries from
        // synclog_menu remain.
        menu.clear()
        inflater.inflate(R.menu.synclog_menu, menu)

        syncMenuItem = menu.findItem(R.id.syncMenu)
        SyncMenuHelper.updateSyncMenuItem(syncMenuItem)

        if (systemInfo.isLicensed()) {
            menu.removeItem(R.id.upgrade)
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.sync_history_fragment, viewGroup, false)
        recyclerView = view.findViewById(R.id.syncLogRecyclerView)

        layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager

        // context!! throws if the fragment is detached; onCreateView only runs while it is
        // attached.
        val dividerDrawable = ContextCompat.getDrawable(context!!, R.drawable.horizontal_divider)
        val dividerItemDecoration = DrawableDividerDecoration(dividerDrawable, false)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Pass adapter a context
        syncEventAdapter = SyncEventAdapter(context!!)

        // Add footer; scroll to top when new events arrive at the head of the list
        val footerView = inflater.inflate(R.layout.recycler_fab_space_footer, recyclerView, false)
        // No header view is passed, only the footer.
        val adapterWithFooter = HeaderFooterAdapter(syncEventAdapter, null, footerView)

        recyclerView.adapter = adapterWithFooter
        // Watches the inner adapter, not the wrapper. If 5 rows are inserted at the head while the
        // last visible position is 4, the list jumps to the top. If the user has scrolled down so
        // that the last visible position is 30, it stays put.
        syncEventAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    // Scroll to top of list to show newest events
                    if (lastVisiblePosition <= itemCount) recyclerView.scrollToPosition(0)
                }
            }
        })

        // Must come after syncEventAdapter is assigned, because updateEventSource calls into it.
        updateEventSource()

        return view
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.purgeSyncLog -> {
                // Delete all logged sync events
                lifecycleScope.launch {
                    // Deletion runs off the main thread, and the handler returns true at once
                    // without waiting for it.
                    withContext(Dispatchers.IO) {
                        SyncEventDb.getInstance().getSyncEventDao().deleteAll()
                    }
                }
                true
            }
            R.id.sync_log_show_all_logs -> {
                // Show all events, including file exclusions
                settings.setHideFileExclusions(false)
                // Restarting the source applies the new setting to the list immediately.
                updateEventSource()
                true
            }
            R.id.sync_log_hide_file_exclusions -> {
                // Hide file exclusion events
                settings.setHideFileExclusions(true)
                updateEventSource()
                true
            }
            else -> {
                super.onOptionsItemSelected(menuItem)
            }
        }
    }

    // Called on startup and by invalidateOptionsMenu().
    override fun onPrepareOptionsMenu(menu: Menu) {
        // True when exclusions are hidden, in which case the Show All item is visible and the Hide
        // item is not.
        val allEvents = SyncSettings.getInstance().isHideFileExclusions()

        // Show either the Show All Events or the Hide File Exclusions menu item
        // depending on whether file exclusions are currently hidden
        val showAllEventsMenuItem = menu.findItem(R.id.sync_log_show_all_logs)
        showAllEventsMenuItem?.isVisible = allEvents
        val hideFileExclusionsMenuItem = menu.findItem(R.id.sync_log_hide_file_exclusions)
        hideFileExclusionsMenuItem?.isVisible = !allEvents

        super.onPrepareOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        when {
            // EventBus rejects a second registration of the same subscriber, so the case is
            // reported to Crashlytics and registration is skipped.
            EventBus.getDefault().isRegistered(this) -> {
                FirebaseCrashlytics.getInstance()
                    .recordException(IllegalStateException("Can't register same object as EventBus subscriber twice"))
            }
            else -> {
                EventBus.getDefault().register(this)
            }
        }
        // syncMenuItem stays null until the options menu has been created, and that null is passed
        // as is.
        SyncMenuHelper.updateSyncMenuItem(syncMenuItem)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * MAIN delivery lets the handler change the menu item directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(event: SyncEvents.SyncStartStopEvent) {
        SyncMenuHelper.updateSyncMenuItem(syncMenuItem)
    }

    lateinit var systemInfo: SystemInfo
    lateinit var settings: SyncSettings
}
