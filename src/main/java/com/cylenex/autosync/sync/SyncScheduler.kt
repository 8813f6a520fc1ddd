/*
 * Turns the sync settings and stored sync state into at most one pending sync job, run through
 * AlarmManager or WorkManager depending on a cached marker-file check. Public entry points either
 * cancel jobs or queue updateSchedules on the background executor. updateSchedules refreshes the
 * power reading, then plans the autosync or retry job, then the instant upload job. That order
 * matters because the instant upload decision reads SyncState.nextAutosyncTime, which the autosync
 * step writes when it schedules or cancels. The scheduling methods share one lock, the
 * SyncScheduler object, so concurrent background passes run one after another.
 */
package com.cylenex.autosync.sync

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jallevo.sdk.internal.networking.serialization.HAo.OJcYNyujxJTZi
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.job.ScheduledSyncJobReceiver
import com.cylenex.autosync.job.SyncJob
import com.cylenex.autosync.monitor.MonitoringService
import java.io.File
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.cylenex.autosync.util.AppContext
import app.core.BackgroundExecutor
import app.core.NetworkMonitor
import app.core.FileLogger
import app.core.PowerSourceMonitor
import app.core.RemoteAccount
import androidx.work.Constraints
import androidx.core.app.AlarmManagerCompat

/**
 * Centralized scheduler for sync and instant upload jobs.
 *
 * Duties:
 * - Schedule normal background sync and retries of failed syncs
 * - Schedule instant upload sync
 * - Handle network conditions
 * - Catch up on missed autosync runs
 */
object SyncScheduler {

    /**
     * Two minutes: the delay for a catch-up run when the computed time has already passed and no
     * autosync time is stored.
     */
    private val catchUpDelayMillis = TimeUnit.SECONDS.toMillis(120)
    /**
     * Thirty seconds: the delay for instant upload jobs, and also the margin that the next
     * autosync must lie beyond for an instant upload to be worth scheduling.
     */
    private val instantUploadDelayMillis = TimeUnit.SECONDS.toMillis(30)

    /**
     * Cancel pending retries by setting a retry count beyond any limit,
     * then update the schedules in the background.
     */
    fun resetRetryAndUpdate() {
        // Places failureCount outside 1..maxRetryCount for any maxRetryCount below 999, so
        // isScheduledSyncAllowed returns false.
        SyncState.getInstance().failureCount = 999
        // The rescheduling pass then sees no retry, resets failureCount to 0 when it schedules an
        // autosync, and plans only normal autosync.
        updateAutosyncScheduleAsync()
    }

    /**
     * Cancel the autosync-or-retry job and the instant upload job.
     */
    fun rescheduleAutosyncJobs() {
        // Besides removing the job, this stores nextAutosyncTime as 0, so the next pass treats the
        // autosync as not pending.
        cancelAutosyncJob()
        cancelInstantUploadJob()
    }

    /**
     * Check monitoring, and then update the schedules for the autosync-or-retry
     * and instant upload jobs in the background.
     */
    fun checkMonitoringAndUpdateScheduleAsync() {
        FileLogger.debug("SyncScheduler.checkMonitoringAndUpdateScheduleAsync")
        // Taken on the calling thread, so the logged duration also counts the time spent waiting
        // in the executor queue.
        val startAt = System.currentTimeMillis()
        BackgroundExecutor.execute { checkMonitoringAndUpdateSchedule(startAt) }
    }

    /**
     * Checks the monitoring service, then calls updateSchedules().
     */
    private fun checkMonitoringAndUpdateSchedule(startAt: Long) {
        MonitoringService.checkMonitoring()
        updateSchedules()
        FileLogger.debug("SyncScheduler.checkMonitoringAndUpdateScheduleAsync: {} ms", System.currentTimeMillis() - startAt)
    }

    /**
     * Update both normal and instant upload job schedules in the background.
     */
    fun updateAutosyncScheduleAsync() {
        FileLogger.debug("SyncScheduler.updateAutosyncScheduleAsync")
        val startAt = System.currentTimeMillis()
        BackgroundExecutor.execute { updateAutosyncSchedule(startAt) }
    }

    private fun updateAutosyncSchedule(startAt: Long) {
        updateSchedules()
        FileLogger.debug("SyncScheduler.updateAutosyncScheduleAsync: {} ms", System.currentTimeMillis() - startAt)
    }

    private fun updateSchedules() {
        // Done first because the battery checks in SyncConditions read PowerSourceMonitor.
        PowerSourceMonitor.refresh()
        updateNormalSyncSchedule()
        updateInstantUploadSchedule()
    }

    @Synchronized
    private fun updateInstantUploadSchedule() {
        // While a sync runs, the schedule is left untouched; a later pass plans the next jobs.
        if (isSyncServiceRunning()) {
            FileLogger.debug("SyncScheduler.updateInstantUploadsSchedule: sync is running")
            return
        }

        val state = SyncState.getInstance()
        val allAccountsLoggedOut = RemoteAccount.getAccounts().all { !it.hasCredentials() }
        FileLogger.verbose("SyncScheduler.updateInstantUploadsSchedule: allAccountsLoggedOut => {}", allAccountsLoggedOut)

        // Reloaded so that nextAutosyncTime and the pending uploads reflect what the autosync step
        // just saved.
        state.reload()
        // Example: with nextAutosyncTime 20 s away the upload job is cancelled, since the autosync
        // starts sooner; a stored 0 also cancels it.
        if (!allAccountsLoggedOut && SyncConditions.canAutosyncAnyFolderPair() && SyncConditions.hasInstantUploadPair() &&
            state.hasPendingInstantUploads() && state.nextAutosyncTime > System.currentTimeMillis() + instantUploadDelayMillis) {
            scheduleWorkJob("InstantUploadJob", instantUploadDelayMillis)
        } else {
            cancelInstantUploadJob()
        }
    }

    @Synchronized
    private fun updateNormalSyncSchedule() {
        if (isSyncServiceRunning()) {
            FileLogger.debug("SyncScheduler.updateNormalSyncSchedule: sync is running")
            return
        }
        val settings = SyncSettings.getInstance()
        val state = SyncState.getInstance()
        val allAccountsLoggedOut = RemoteAccount.getAccounts().all { !it.hasCredentials() }
        FileLogger.verbose("SyncScheduler.updateNormalSyncSchedule: isAutosyncAllowedForAnyFolderPair() => {}", SyncConditions.canAutosyncAnyFolderPair())
        FileLogger.verbose("SyncScheduler.updateNormalSyncSchedule: allAccountsLoggedOut => {}", allAccountsLoggedOut)

        // Statuses 0 and 2 are the same results that isScheduledSyncAllowed refuses to retry.
        val isIdle: Boolean = (
                (state.lastResult == 0) ||
                (state.lastResult == 2)
        )
        var isRetry = SyncConditions.isScheduledSyncAllowed()

        // An offline device drops the retry instead of keeping it, by moving failureCount out of
        // the retry range.
        if (isRetry && !NetworkMonitor.isOnline()) {
            FileLogger.debug("SyncScheduler.updateNormalSyncSchedule: device is offline, cancel pending retry")
            state.failureCount = 999
            isRetry = false
        }

        // Planning needs some account with credentials, and either a folder pair that may autosync
        // now or a pending retry of a manual sync.
        if (!allAccountsLoggedOut && (SyncConditions.canAutosyncAnyFolderPair() || (isRetry && state.lastSyncMode == SyncMode.MANUAL_SYNC))) {
            var scheduled = computeNextSyncTime()

            // Reset the retry count unless a retry is pending; a retry runs only if it comes before the next autosync
            if (isIdle || !isRetry) {
                state.failureCount = 0
            } else {
                // Example: a sync that ended at 10:00 with a five-minute wait gives 10:05; with
                // the next autosync at 11:00 the retry wins, but with it at 10:03 the retry is
                // dropped.
                val retry = state.lastEndTime + settings.errorWaitBeforeRetry
                if (retry < scheduled) {
                    scheduled = retry
                } else {
                    state.failureCount = 0
                    isRetry = false
                }
            }

            val now = System.currentTimeMillis()
            // Three cases: a passed time with nothing stored gets a delayed catch-up; a future
            // time, with the stored time 0 or not yet passed, is scheduled as is; otherwise a
            // stored time has been missed.
            if (scheduled < now && state.nextAutosyncTime <= 0L) {
                // Normal sync is due, try to catch up after a few minutes
                scheduled = now + catchUpDelayMillis
            } else if (scheduled >= now && (state.nextAutosyncTime <= 0L || state.nextAutosyncTime >= now)) {
                // Schedule without checking for missed autosync event
            } else {
                FileLogger.debug("Autosync should have started at {} ({} seconds ago) but didn't",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(state.nextAutosyncTime),
                    (now - state.nextAutosyncTime) / 1000)
                // Offline, nothing is scheduled in this pass; online, sync is requested at once
                // instead of through a job.
                if (NetworkMonitor.isOnline()) {
                    FileLogger.debug("Force sync to catch up")
                    rescheduleAutosyncJobs()
                    state.nextAutosyncTime = now
                    SyncService.requestSyncFor(SyncMode.NORMAL_SYNC)
                }
                // Returning here skips scheduleWorkJob, so this branch never records a new start
                // time through it.
                return
            }
            // Only a manual-mode retry gets its own tag; a normal-mode retry runs as AutosyncJob
            // at the earlier retry time.
            if (isRetry && state.lastSyncMode == SyncMode.MANUAL_SYNC) {
                scheduleWorkJob("RetrySyncJob", scheduled - now)
            } else {
                scheduleWorkJob("AutosyncJob", scheduled - now)
            }
        } else {
            cancelAutosyncJob()
        }
    }

    /**
     * Compute the next scheduled autosync time given the current settings and last-sync state.
     * With a negative interval and configured days and hours, the earliest upcoming
     * configured time is used.
     */
    private fun computeNextSyncTime(): Long {
        val settings = SyncSettings.getInstance()
        val state = SyncState.getInstance()
        val next: Long
        // Weekly slots apply only when the interval is negative and both days and hours are set.
        // DayOfWeek.of accepts 1 (Monday) to 7, and atTime accepts hours 0 to 23.
        if (settings.autosyncInterval < 0 && settings.autosyncDaysOfWeek.isNotEmpty() && settings.autosyncHoursOfDay.isNotEmpty()) {
            val daysOfWeek = settings.autosyncDaysOfWeek
            val hoursOfDay = settings.autosyncHoursOfDay
            val nextTimes = ArrayList<Long>()
            val today = LocalDate.now()
            for (dayOfWeek in daysOfWeek) {
                // nextOrSame gives today when the weekday matches, so a slot earlier today is
                // moved a week ahead below.
                val timeOfDay = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(dayOfWeek.toInt())))
                for (hour in hoursOfDay) {
                    val sync = timeOfDay.atTime(hour.toInt(), 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    // Example: on Wednesday at 15:00 with day 3 and hours 9 and 18, 9:00 becomes
                    // next Wednesday and 18:00 today, so today 18:00 is chosen.
                    if (sync > System.currentTimeMillis()) nextTimes.add(sync) else nextTimes.add(sync + TimeUnit.DAYS.toMillis(7))
                }
            }
            nextTimes.sort()
            // Both lists are non-empty here, so at least one time exists.
            next = nextTimes.first()
        } else {
            // Count the interval from the start of the last sync, or from its end
            // if the last sync took longer than the interval.
            val serviceOverheadTime = state.lastEndTime - state.lastStartTime
            // Example: with a one-hour interval, a sync from 10:00 to 10:10 gives 11:00, while one
            // from 10:00 to 12:00 gives 13:00.
            val serviceSyncTime = if (settings.autosyncInterval > serviceOverheadTime) state.lastStartTime else state.lastEndTime
            val effectiveAutosyncInterval = if (settings.autosyncInterval < 0)
                // A negative interval without days or hours falls back to one hour.
                TimeUnit.HOURS.toMillis(1) else settings.autosyncInterval
            next = serviceSyncTime + effectiveAutosyncInterval
        }
        return next
    }

    @Synchronized
    private fun cancelAutosyncJob() {
        if (isUseAlarmManager()) {
            // Only the AutosyncJob tag is cancelled here; scheduling a new job clears all three
            // tags before it is set.
            cancelAlarmForJob("AutosyncJob")
        } else {
            val wm: WorkManager = WorkManager.getInstance(AppContext.get())
            wm.cancelAllWorkByTag("AutosyncJob")
        }

        val state = SyncState.getInstance()
        state.nextAutosyncTime = 0L
        state.save()
    }

    @Synchronized
    private fun cancelInstantUploadJob() {
        if (isUseAlarmManager()) {
            cancelAlarmForJob("InstantUploadJob")
        } else {
            val wm: WorkManager = WorkManager.getInstance(AppContext.get())
            wm.cancelAllWorkByTag("InstantUploadJob")
        }
    }

    private fun scheduleWorkJob(jobTag: String, msDelay: Long) {
        if (isUseAlarmManager()) {
            scheduleAlarmJob(jobTag, msDelay)
            return
        }

        // A delay of zero or less, as when the time has just passed, becomes one second.
        val delay: Long = if (msDelay <= 0) 1000 else msDelay
        val workRequest = OneTimeWorkRequest.Builder(SyncJob::class.java)
            .addTag(jobTag)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .setConstraints(Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build())
            .build()

        // Cancel all other sync jobs before enqueuing the new one
        val wm = WorkManager.getInstance(AppContext.get())
        wm.cancelAllWorkByTag("AutosyncJob")
        wm.cancelAllWorkByTag("RetrySyncJob")
        wm.cancelAllWorkByTag("InstantUploadJob")
        // After the cancels above, this is the only job left under the three tags on this path.
        wm.enqueue(workRequest)
        // This is the earliest start; WorkManager may run the job later when the network
        // constraint is not met.
        val startTime = System.currentTimeMillis() + delay

        // An instant upload job leaves the stored autosync time as it was, so a later pass finds
        // it nonzero and may take the catch-up branch once it has passed.
        if ("AutosyncJob" == jobTag || "RetrySyncJob" == jobTag) {
            val state = SyncState.getInstance()
            state.nextAutosyncTime = startTime
            state.save()
        }

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US)
        FileLogger.debug("{} scheduled to run at {}", jobTag, dateFormat.format(startTime))
    }

    /**
     * Monitoring by jobs is on unless a marker file exists on external storage.
     */
    @Synchronized
    fun isMonitorByJobs(): Boolean {
        // The marker files are checked once; creating or deleting one later has no effect until
        // the process restarts.
        if (monitorByJobsCache == null) {
            val fileNotMonitorByJobs = File(Environment.getExternalStorageDirectory(), ".com.cylenex.notMonitorByJobs")
            // Either the fixed name or the name built from the package disables monitoring by
            // jobs.
            val notMonitorByJobs = fileNotMonitorByJobs.exists() ||
                File(Environment.getExternalStorageDirectory(),
                    ".${AppContext.get().packageName}.notMonitorByJobs").exists()
            monitorByJobsCache = !notMonitorByJobs
        }
        return monitorByJobsCache!!
    }

    private var monitorByJobsCache: Boolean? = null

    /**
     * AlarmManager is used unless a marker file exists on external storage;
     * otherwise jobs go through WorkManager.
     */
    @Synchronized
    fun isUseAlarmManager(): Boolean {
        if (useAlarmManagerCache == null) {
            val fileNotUseAlarmManager = File(Environment.getExternalStorageDirectory(), ".com.cylenex.notUseAlarmManager")
            val notUseAlarmManager = fileNotUseAlarmManager.exists() ||
                File(Environment.getExternalStorageDirectory(), ".${AppContext.get().packageName}.notUseAlarmManager").exists()
            // A marker file under either name switches scheduling to WorkManager.
            useAlarmManagerCache = !notUseAlarmManager
        }
        return useAlarmManagerCache!!
    }

    private var useAlarmManagerCache: Boolean? = null

    // Cancel the alarm scheduled for the given job tag, if there is one.
    private fun cancelAlarmForJob(jobTag: String) {
        val requestCode = ScheduledSyncJobReceiver.getJobCode(jobTag)
        // A negative code means the receiver has no code for this tag, so there is nothing to
        // cancel.
        if (requestCode < 0) return
        val context = AppContext.get()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Intent matching ignores extras, so this intent without JOB_TAG still finds the alarm set
        // with it; FLAG_NO_CREATE returns null when none exists.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent(context, ScheduledSyncJobReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        )
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    private fun scheduleAlarmJob(jobTag: String, msDelay: Long) {
        val requestCode = ScheduledSyncJobReceiver.getJobCode(jobTag)
        if (requestCode < 0) return
        val delay: Long = if (msDelay <= 0) 1000 else msDelay

        // All three alarms are cleared first, which leaves at most one sync alarm set.
        cancelAlarmForJob("InstantUploadJob")
        cancelAlarmForJob("RetrySyncJob")
        cancelAlarmForJob("AutosyncJob")

        val context: Context = AppContext.get()
        val alarmManager = context.getSystemService(OJcYNyujxJTZi.RsJUDnoaFctwYwS) as AlarmManager
        val jobIntent = Intent(context, ScheduledSyncJobReceiver::class.java).putExtra("JOB_TAG", jobTag)
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with this code, so the new
        // JOB_TAG extra is the one delivered.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, jobIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val now = System.currentTimeMillis()
        val startTime = now + delay
        // RTC_WAKEUP takes wall-clock time matching currentTimeMillis; setAndAllowWhileIdle lets
        // the alarm fire during idle, though not at an exact moment.
        AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, startTime, pendingIntent)

        if ("AutosyncJob" == jobTag || "RetrySyncJob" == jobTag) {
            val state = SyncState.getInstance()
            state.nextAutosyncTime = startTime
            state.save()
        }

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US)
        FileLogger.debug("{} scheduled to run at {}", jobTag, dateFormat.format(startTime))
    }

    private fun isSyncServiceRunning(): Boolean {
        // The system is queried only while the stored flag claims a sync is running.
        if (SyncState.getInstance().isRunning) {
            val context: Context = AppContext.get()
            val pkgName = context.packageName
            val svcClassName = SyncService::class.java.name
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val svcs = activityManager.getRunningServices(Int.MAX_VALUE)
            for (svc in svcs) {
                val svcName = svc.service.className
                // Both the package and the service class must match, so a service of the same name
                // in another app does not count.
                if (TextUtils.equals(svc.service.packageName, pkgName) &&
                        TextUtils.equals(svcName, svcClassName)) {
                    return true
                }
            }

            // The flag is stale: the service is not running
            SyncState.getInstance().isRunning = false
        }

        // The flag is cleared above, so later passes skip the system query until a sync sets it
        // again.
        return false
    }
}
