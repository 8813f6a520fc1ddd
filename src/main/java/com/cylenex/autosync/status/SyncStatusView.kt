/*
 * Shows the sync state as a vertical status panel: the last sync's start, end, duration and
 * result, when the next sync runs, a battery optimization banner, and either a message banner, an
 * error panel or per-transfer progress rows. The constructor inflates the layout, wires the banner
 * links and creates a main-thread handler. Each call to refresh reads SyncState and the other
 * singletons and rewrites every field. While a retry countdown is shown, refresh schedules a later
 * call to itself on that handler under a shared token. Detaching cancels that pending call, and
 * attaching again resumes it.
 */
package com.cylenex.autosync.status

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.UpdateChecker
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import app.core.AppUtils
import app.core.BatteryOptimization
import org.greenrobot.eventbus.EventBus
import com.cylenex.autosync.util.ClickableText as HtmlLinks
import java.lang.Math as MathUtils
import app.core.PluralResources
import app.core.ProgressTracker
import app.core.StringResources
import app.core.StringTemplate
import app.core.SyncHistoryFocusEvent as SyncNowRequest
import app.core.SyncStatusBinding
import app.core.SystemInfo
import com.cylenex.autosync.util.RelativeDateFormatter as TimeFormatter
import app.core.TransferProgressView
import java.util.ArrayList

/**
 * Has only the two-argument constructor, so instances come from layout inflation; the panel stays
 * stale until the owner calls refresh.
 */
class SyncStatusView : LinearLayout {
    private lateinit var binding: SyncStatusBinding
    /**
     * Bound to the main looper so that delayed refreshes touch the views on the UI thread.
     */
    private lateinit var timeUpdaterHandler: Handler
    /**
     * One row per entry in SyncState.transfers, matched by index and rebuilt only when the count
     * changes.
     */
    private val transferViews = ArrayList<TransferProgressView>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupViews(context)
    }

    // Set when a pending countdown refresh was dropped on detach, so it restarts on attach.
    private var countdownPaused = false

    /**
     * Resumes a countdown only if one was pending at detach; otherwise the owner must call refresh
     * itself.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (countdownPaused) {
            countdownPaused = false
            refresh()
        }
    }

    override fun onDetachedFromWindow() {
        // Runnables posted with a token are queued with what 0 and the token as their object, so
        // this finds a refresh that is still waiting.
        countdownPaused = timeUpdaterHandler.hasMessages(0, timeUpdateToken)
        timeUpdaterHandler.removeCallbacksAndMessages(timeUpdateToken)
        super.onDetachedFromWindow()
    }

    private fun updateBannerVisibility() {
        val placeBooksOnSdCard = SystemInfo.getInstance().hideBatteryOptimizationSetting()
        // The banner stays hidden below API 33 when SystemInfo asks to hide the setting, after the
        // user has closed it in this process, or once the app already ignores battery
        // optimization.
        if ((placeBooksOnSdCard && Build.VERSION.SDK_INT < 33) ||
            batteryWarningDismissed || BatteryOptimization.isIgnoringBatteryOptimizations()) {
            binding.batteryOptimizationBanner.visibility = GONE
        } else {
            binding.batteryOptimizationBanner.visibility = VISIBLE
        }
    }

    /**
     * Runs once from the constructor; binding and timeUpdaterHandler must be set here before
     * refresh or onDetachedFromWindow reads them.
     */
    private fun setupViews(context: Context) {
        orientation = VERTICAL

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = SyncStatusBinding.inflate(inflater, this)
        timeUpdaterHandler = Handler(Looper.getMainLooper())

        // Each link resolves its Activity when tapped, and does nothing if the view has no hosting
        // Activity.
        HtmlLinks.setLinkText(binding.disableBatteryOptimization, "<a href=\"#\">${context.getString(StringResources.banner_battery_button_settings)}</a>") {
            AppUtils.findActivity(this@SyncStatusView)?.let { activity ->
                BatteryOptimization.openBatteryOptimizationSettings(activity)
            }
        }

        HtmlLinks.setLinkText(binding.batteryOptimizationMoreInfo, "<a href=\"#\">${context.getString(StringResources.banner_battery_button_get_details)}</a>") {
            AppUtils.findActivity(this@SyncStatusView)?.let { activity ->
                val url = activity.getString(StringResources.url_battery_optimization)
                AppUtils.openUri(activity, url)
            }
        }

        // From Android 12, while autosync or automation is on, the banner has no close link and
        // can only go away once the exemption is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            (SyncConditions.isAutosyncEnabled() || SyncSettings.getInstance().isAutomationEnabled)) {
            binding.batteryOptimizationClose.visibility = View.GONE
        } else {
            // Closing the banner sets the companion flag, so every instance keeps it hidden for
            // the rest of the process.
            HtmlLinks.setLinkText(binding.batteryOptimizationClose, "<a href=\"#\">${context.getString(StringResources.banner_storage_ignore)}</a>") {
                binding.batteryOptimizationBanner.visibility = View.GONE
                batteryWarningDismissed = true
            }
        }
    }

    /**
     * Must run on the main thread, because it writes views directly and reads the handler's queue.
     */
    fun refresh() {
        updateBannerVisibility()

        // Drops any countdown refresh still queued, so a manual refresh never leaves two timers
        // running.
        timeUpdaterHandler.removeCallbacksAndMessages(timeUpdateToken)
        val syncState = SyncState.getInstance()
        val fatalError = syncState.fatalError
        val minorErrors = syncState.minorErrors

        val nowTimeMs = System.currentTimeMillis()

        // Update Last Sync info
        binding.lastSyncStart.text = TimeFormatter.formatDate(syncState.startTime)
        // A negative end time means there is no sync to report, zero means one was started but has
        // no end time yet, and a positive value is a finished sync.
        if (syncState.endTime < 0) {
            binding.lastSyncEnd.setText(StringResources.status_item_not_available)
            binding.lastSyncDuration.setText(StringResources.status_item_not_available)
        } else if (syncState.endTime == 0L) {
            if (syncState.startTime > 0) {
                binding.lastSyncEnd.setText(StringResources.status_item_not_available)
                // For a sync started 90,000 ms ago, this shows 90 seconds.
                val mSecAgo = ((nowTimeMs - syncState.startTime) / 1000).toInt()
                binding.lastSyncDuration.text = context.resources.getQuantityString(PluralResources.time_seconds_ago, mSecAgo, mSecAgo)
            } else {
                binding.lastSyncEnd.setText(StringResources.status_item_not_available)
                binding.lastSyncDuration.setText(StringResources.status_item_not_available)
            }
        } else {
            binding.lastSyncEnd.text = TimeFormatter.formatDate(syncState.endTime)
            // For example, 5,400 ms between start and end gives 5 after integer division.
            val syncDuration = (syncState.endTime - syncState.startTime).toInt() / 1000
            binding.lastSyncDuration.text = context.resources.getQuantityString(PluralResources.time_seconds_ago, syncDuration, syncDuration)
        }

        // Update Last Sync status
        if (syncState.endTime < 0) {
            binding.lastResult.text = context.getString(StringResources.status_item_not_available)
        } else if (syncState.endTime == 0L) {
            // With no end time yet, a cancelled sync reads as cancelling, and a sync that has a
            // start time reads as interrupted.
            if (syncState.isCancelled) {
                binding.lastResult.setText(StringResources.status_sync_status_cancelling)
            } else {
                binding.lastResult.setText(
                    if (syncState.startTime > 0)
                        StringResources.status_sync_status_interrupted
                    else
                        StringResources.status_item_not_available
                )
            }
        } else {
            // Maps the stored result codes 0 to 3 to text; any other code falls back to "not
            // available" and gets no link.
            val statusString: String? = when(syncState.status) {
                0 -> context.getString(StringResources.status_sync_status_changes)
                1 -> context.getString(StringResources.status_sync_status_none)
                2 -> context.getString(StringResources.status_sync_status_skipped)
                3 -> context.getString(StringResources.status_sync_status_no_configured)
                else -> null
            }
            if (statusString == null) {
                binding.lastResult.text = context.getString(StringResources.status_item_not_available)
            } else {
                // The formatted text is HTML, so the bracketed label becomes a tappable link next
                // to the status word.
                val result = String.format(
                    "%s <a href=\"#\"><b>(%s)</b></a>",
                    statusString,
                    context.getString(StringResources.status_link_sync_now)
                )
                // Tapping the link opens the sync history tab via the event bus.
                HtmlLinks.setLinkText(binding.lastResult, result) {
                    EventBus.getDefault().post(SyncNowRequest())
                }
            }
        }

        // Update Next Sync status
        binding.nextSyncLabel.setText(StringResources.status_item_sync_next)
        // A time of zero or below means no sync is queued; the text then explains why, in italics,
        // unless a sync is running or some folder pair can still autosync.
        if (syncState.nextAutosyncTime <= 0) {
            if (syncState.isRunning) {
                binding.nextSyncAt.setText(StringResources.status_item_not_available)
            } else {
                val syncConditions = SyncConditions
                if (syncConditions.canAutosyncAnyFolderPair()) {
                    binding.nextSyncAt.setText(StringResources.status_item_not_available)
                } else {
                    val conditionMsg = syncConditions.getStatusMessage()
                    if (conditionMsg != null) {
                        binding.nextSyncAt.text = conditionMsg
                    } else {
                        binding.nextSyncAt.setText(StringResources.pm_status_automatic_sync_off)
                    }
                    binding.nextSyncAt.typeface = Typeface.defaultFromStyle(Typeface.ITALIC)
                }
            }
        } else {
            // When scheduled syncs are allowed, a queued time is shown as a countdown with a link;
            // otherwise it is shown as a date.
            if (SyncConditions.isScheduledSyncAllowed()) {
                binding.nextSyncLabel.setText(StringResources.status_item_retrying_sync_in)
                binding.nextSyncAt.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                // Measured against wall-clock time, so a time already past gives zero or a
                // negative value.
                val totalSecs = (syncState.nextAutosyncTime - System.currentTimeMillis()).toInt() / 1000

                val timeString: String

                // Clamping to 1 keeps a past-due time showing "1 second" instead of zero or a
                // negative number.
                val secs = MathUtils.max(1, totalSecs)
                // whole minutes, rounded up only within the last 9 seconds of a minute
                val mins = (secs + 9) / 60
                // Traced values: 125 s gives (134)/60 = 2 minutes, 51 s gives 1 minute, and 50 s
                // gives 0, so it falls through to a seconds display.
                if (mins > 0) {
                    timeString = context.resources.getQuantityString(PluralResources.time_minutes_duration, mins, mins)
                    // Minute display is refreshed every 10 seconds, which is frequent enough to
                    // catch the switch to seconds near the end.
                    timeUpdaterHandler.postAtTime({updateSyncInMinute(this)},timeUpdateToken,SystemClock.uptimeMillis()+10000)

                } else {
                    timeString = context.resources.getQuantityString(PluralResources.time_seconds_duration, secs, secs)
                    // In the final seconds, the view refreshes itself every second until the time
                    // arrives.
                    timeUpdaterHandler.postAtTime({updateSyncInSecond(this)},timeUpdateToken,SystemClock.uptimeMillis()+1000)
                }

                val result = String.format(
                    "%s <a href=\"#\"><b>(%s)</b></a>",
                    timeString,
                    context.getString(StringResources.status_link_schedule)
                )
                // Tapping the link asks the scheduler to reset its retry and reschedule; the text
                // updates on the next refresh.
                HtmlLinks.setLinkText(binding.nextSyncAt, result) {
                    SyncScheduler.resetRetryAndUpdate()
                }

            } else {
                binding.nextSyncAt.text = TimeFormatter.formatDate(syncState.nextAutosyncTime)
                binding.nextSyncAt.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }

        // Check for fatal error or minor error or storage error or new version available
        if (fatalError == null && syncState.transfers.isEmpty()) {
            // With no fatal error and nothing transferring, only the message banner can show, and
            // it carries either a config or update message or a storage error.
            binding.errorPanel.visibility = View.GONE
            binding.transfersPanel.visibility = View.GONE
            // If the card can be written to, a low-space warning is produced unless a connected
            // folder pair is enabled; otherwise the unmounted error names the external storage
            // path.
            val storageError = if (AppUtils.canWriteToSdCard()) {
                // The message is dropped as soon as one folder pair is enabled
                var error: String? = if (AppUtils.hasEnoughFreeSpace) null else context.getString(StringResources.status_storage_low_error)
                for (pair in FolderPair.getConnectedPairs()) {
                    if (pair.isEnabled) {
                        error = null
                        break
                    }
                }
                error
            } else {
                String.format(context.getString(StringResources.status_storage_error_unmounted), Environment.getExternalStorageDirectory().absolutePath)
            }

            // Once a cached config with a message exists, this branch runs and no storage error is
            // shown, even when the message is outside its display window.
            val versionInfo = AppConfig.loader.cachedConfig
            if (versionInfo?.message != null || storageError == null) {
                var updateError: CharSequence? = null
                if (versionInfo != null) {
                    val sysInfo = SystemInfo.getInstance()
                    binding.messageText.setOnClickListener(null)
                    if (versionInfo.message != null) {
                        val nowMillis = System.currentTimeMillis()
                        // These fields are compared with current wall-clock milliseconds; a value
                        // of zero or below for syncInterval removes the upper limit.
                        if (nowMillis > versionInfo.startupDelay && (versionInfo.syncInterval <=0 || nowMillis < versionInfo.syncInterval)) {
                            // Displayed when login is not required, or when the install is not
                            // licensed.
                            if (!versionInfo.isLoginRequired || !sysInfo.isLicensed()) {
                                updateError = versionInfo.message
                                // In maintenance mode, a tap on the text opens the upgrade
                                // activity through AppDialogs.
                                if (versionInfo.isMaintenanceMode) {
                                    binding.messageText.setOnClickListener{openSyncSettings(it)}
                                }
                            }
                        }
                    } else {
                        // The update notice is considered only when the config carries no message
                        // of its own.
                        val updChecker = UpdateChecker.instance
                        if (updChecker.isNewerVersionAvailable) {
                            updateError = StringTemplate.from(this, StringResources.banner_update_new_version_available)
                                .put("app_name",context.getString(StringResources.app_name))
                                .put("app_version", updChecker.latestVersion)
                                .format()
                            binding.messageText.setOnClickListener{openAppInfo(it)}
                        }
                    }
                }
                // Neither message applies, so both banners are hidden and no storage error is
                // shown.
                if (updateError == null) {
                    binding.warningBanner.visibility = View.GONE
                    binding.messageBanner.visibility = View.GONE
                    return
                }
                binding.warningBanner.visibility = View.GONE
                binding.messageBanner.visibility = View.VISIBLE
                binding.messageText.text = updateError
                return
            }
            // Clears any click listener left from an earlier message, so tapping the storage error
            // does nothing.
            binding.warningBanner.visibility = View.GONE
            binding.messageBanner.visibility = View.VISIBLE
            binding.messageText.setOnClickListener(null)
            binding.messageText.text = storageError
            return
        }

        // We have big error to display
        if (syncState.transfers.isEmpty()) {
            // A fatal error with no transfers replaces all banners with the error panel, which
            // shows both fatal and minor error text.
            binding.errorPanel.visibility = View.VISIBLE
            binding.warningBanner.visibility = View.GONE
            binding.messageBanner.visibility = View.GONE
            binding.transfersPanel.visibility = View.GONE
            binding.fatalErrorText.text = fatalError
            binding.minorErrorsText.text = minorErrors
            return
        }

        // We have transfers to display
        binding.errorPanel.visibility = View.GONE
        binding.warningBanner.visibility = View.GONE
        binding.messageBanner.visibility = View.GONE
        binding.transfersPanel.visibility = View.VISIBLE

        // Locks the same list object the sync code presumably changes, so its size and entries
        // stay consistent during both loops.
        synchronized(syncState.transfers) {
            // Display progress bar for transfers
            if (syncState.transfers.size != transferViews.size) {
                // Rows are rebuilt whenever the count differs; with equal counts the existing rows
                // are reused and only given new trackers.
                transferViews.clear()
                binding.transfersPanel.removeAllViews()
                for (i in 0 until syncState.transfers.size) {
                    val v = TransferProgressView(context, binding.transfersPanel)
                    transferViews.add(v)
                    binding.transfersPanel.addView(v)
                }
            }

            for (i in 0 until syncState.transfers.size) {
                val v = transferViews[i]
                // Each entry is cast to ProgressTracker, so anything else in the list throws a
                // ClassCastException here.
                val tracker = syncState.transfers[i] as ProgressTracker
                v.setTransferProgress(tracker)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances, but each view cancels through its own handler, which only
         * affects that view's queued refreshes.
         */
        private val timeUpdateToken = Any()
        // Set once the user closes the battery optimization banner
        private var batteryWarningDismissed = false

        /**
         * Does nothing when the clicked view is not hosted in an Activity.
         */
        private fun openSyncSettings(v: View) {
            AppUtils.findActivity(v)?.let { activity ->
                AppDialogs.instance.startUpgradeActivity(activity)
            }
        }

        /**
         * Opens the app's own store listing from the Activity that hosts the clicked view.
         */
        private fun openAppInfo(v: View) {
            AppUtils.findActivity(v)?.let { activity ->
                AppUtils.openOwnPlayStoreListing(activity)
            }
        }

        /**
         * The minute and second timers both run a full refresh, which works out the next delay
         * again.
         */
        private fun updateSyncInMinute(stView: SyncStatusView) {
            stView.refresh()
        }

        private fun updateSyncInSecond(stView: SyncStatusView) {
            stView.refresh()
        }
    }
}
