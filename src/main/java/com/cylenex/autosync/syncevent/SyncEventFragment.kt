/*
 * Shows the sync event history as a paged list read from SyncEventDb, with a menu to clear the log
 * and to show or hide file exclusions. updateEventSource builds a Pager over the DAO and collects
 * its flow into the adapter inside updateJob, and every change of source goes through it. The
 * liveUpdates flag decides what happens on inserts: when off, the first insert cancels that job
 * and the list stops updating; when on, the job is restarted if needed and the list follows new
 * rows at the top. Scrolling shrinks or extends the two floating buttons, and EventBus sync-state
 * events refresh the sync menu item between onStart and onStop.
 */
package com.cylenex.autosync.syncevent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.R
import com.cylenex.autosync.history.SyncEventDb
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.core.AppDependencies
import app.core.DividerDecoration
import app.core.EmptyStateAdapter
import app.core.MenuInvalidator
import app.core.SyncEventAdapter
import app.core.SystemInfo

class SyncEventFragment : Fragment() {

    lateinit var systemInfo: SystemInfo
    lateinit var settings: SyncSettings
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var syncEventAdapter: SyncEventAdapter
    /**
     * Starts as an active placeholder, so the first updateEventSource cancels it before launching
     * the real collection.
     */
    private var updateJob: Job = SupervisorJob()
    private var syncMenuItem: MenuItem? = null

    var primaryFab: ExtendedFloatingActionButton? = null
    var secondaryFab: ExtendedFloatingActionButton? = null

    // When false, newly inserted events stop the running update of the list
    private var liveUpdates: Boolean = false

    // Whether the list was scrolled to the top when live updates were turned off
    private var wasAtTop: Boolean = true

    /**
     * Acts only on an actual change, and checks the lateinit views so it can be called before
     * onCreateView.
     */
    fun setLiveUpdates(enabled: Boolean) {
        if (liveUpdates != enabled) {
            liveUpdates = enabled
            if (!enabled) {
                // remember current scroll position
                if (this::layoutManager.isInitialized) {
                    wasAtTop = layoutManager.findFirstVisibleItemPosition() == 0
                }
            } else {
                if (this::recyclerView.isInitialized) {
                    // The data observer may have cancelled the collection while live updates were
                    // off, so collection is restarted before the list is shown again.
                    if (!updateJob.isActive) {
                        updateEventSource()
                    }
                    if (wasAtTop) {
                        scrollToTop()
                    }
                }
            }
        }
    }

    private fun setupMenu() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Clears items added by other providers before inflating this fragment's menu.
                menu.clear()
                menuInflater.inflate(R.menu.sync_events, menu)
                syncMenuItem = menu.findItem(R.id.action_sync_now)
                MenuInvalidator.invalidate(syncMenuItem)
                if (settings.isLogfileEnabled) {
                    menu.removeItem(R.id.action_write_log)
                }
            }

            override fun onPrepareMenu(menu: Menu) {
                // Only one of the show and hide items is visible: the one that reverses the
                // current setting.
                val hideFileExclusions = SyncSettings.getInstance().isSyncLogHideFileExclusions
                menu.findItem(R.id.action_show_file_exclusions)?.isVisible = hideFileExclusions
                menu.findItem(R.id.action_hide_file_exclusions)?.isVisible = !hideFileExclusions
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.action_clear_log -> {
                        // The delete runs on the IO dispatcher, and the coroutine is bound to the
                        // fragment's lifecycle.
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                SyncEventDb.getInstance().syncEventDao().deleteAll()
                            }
                        }
                        true
                    }
                    R.id.action_show_file_exclusions -> {
                        settings.isSyncLogHideFileExclusions = false
                        // The pager's source factory reads this setting, so the source is rebuilt
                        // after each toggle.
                        updateEventSource()
                        true
                    }
                    R.id.action_hide_file_exclusions -> {
                        settings.isSyncLogHideFileExclusions = true
                        updateEventSource()
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Any previous collection is cancelled first, so only one job feeds the adapter. The config
     * uses pages of 100 rows, placeholders for rows not yet loaded, and at most 1000 rows held in
     * memory.
     */
    private fun updateEventSource() {
        if (updateJob.isActive) {
            updateJob.cancel()
        }
        val dao = SyncEventDb.getInstance().syncEventDao()
        val pagingConfig = PagingConfig(100, enablePlaceholders = true, maxSize = 1000)

        syncEventAdapter.refresh()
        updateJob = lifecycleScope.launch {
            androidx.paging.Pager(pagingConfig) {
                // The factory runs each time the pager needs a new source, so it uses the
                // exclusion setting as it is at that moment.
                if (settings.isSyncLogHideFileExclusions) dao.pagingSourceHideExclusions() else dao.pagingSourceAll()
            }.flow.collectLatest { pagingData ->
                syncEventAdapter.submitData(pagingData)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must happen before onCreateView and the menu callbacks read settings or
        // systemInfo.
        AppDependencies.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tab_log, container, false)

        recyclerView = view.findViewById(R.id.tab_log_recyclerview)
        layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        // Throws if the fragment is not attached to a context.
        val fragmentContext = context!!
        val divider = ContextCompat.getDrawable(fragmentContext, R.drawable.list_divider)
        val itemDecoration = DividerDecoration(divider, false)
        recyclerView.addItemDecoration(itemDecoration)

        syncEventAdapter = SyncEventAdapter(fragmentContext)
        val emptyView = inflater.inflate(R.layout.sync_events_empty, recyclerView, false)
        val adapter = EmptyStateAdapter(syncEventAdapter, null, emptyView)
        // The RecyclerView shows the wrapper, but inserts are observed on the inner adapter below.
        recyclerView.adapter = adapter

        syncEventAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // With live updates off, the first insert delivered after collection starts
                // cancels the job, so later database rows do not appear until setLiveUpdates(true)
                // restarts it.
                if (!liveUpdates && updateJob.isActive) {
                    updateJob.cancel()
                }
                // The list follows new rows only if the reader is near the top. For example, 3
                // rows inserted at 0 with the first visible position at 2 (2 ≤ 3) scroll to the
                // top, while a first visible position of 10 leaves the view where it is.
                if (liveUpdates && positionStart == 0 && layoutManager.findFirstVisibleItemPosition() <= itemCount) {
                    recyclerView.scrollToPosition(0)
                }
            }
        })

        // Must run after syncEventAdapter is assigned, because it calls refresh on the adapter.
        updateEventSource()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once scrolling stops exactly at the top, both buttons are extended again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.computeVerticalScrollOffset() == 0) {
                    if (primaryFab?.isExtended == false)
                        primaryFab?.extend()
                    if (secondaryFab?.isExtended == false)
                        secondaryFab?.extend()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Ignores movements of 10 pixels or less. Scrolling down shrinks the buttons, and
                // scrolling up extends them.
                if (dy > 10) {
                    if (primaryFab?.isExtended == true)
                        primaryFab?.shrink()
                    if (secondaryFab?.isExtended == true)
                        secondaryFab?.shrink()
                } else if (dy < -10) {
                    if (primaryFab?.isExtended == false)
                        primaryFab?.extend()
                    if (secondaryFab?.isExtended == false)
                        secondaryFab?.extend()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        return view
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber is registered twice, so a duplicate is recorded
        // as a non-fatal report instead of crashing.
        if (EventBus.getDefault().isRegistered(this)) {
            Firebase.crashlytics.recordException(IllegalStateException("Can't register same object as EventBus subscriber twice"))
        } else {
            EventBus.getDefault().register(this)
        }
        // Sync-state events sent while the fragment was stopped were not received, so the item is
        // refreshed on every start.
        MenuInvalidator.invalidate(syncMenuItem)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Runs on the main thread, so the menu item can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(event: SyncState.SyncStateChangeEvent) {
        MenuInvalidator.invalidate(syncMenuItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because the menu provider is bound to viewLifecycleOwner, which exists only
        // once the view has been created.
        setupMenu()
    }

    fun scrollToTop() {
        // Does nothing if called before the view has been created.
        if (this::recyclerView.isInitialized)
            recyclerView.scrollToPosition(0)
    }

}
