/*
 * Periodic worker that, every hour after a one-minute initial delay, asks SyncScheduler to
 * re-check monitoring and update the sync schedule. scheduleSelf builds the request and replaces
 * any existing one tagged "AutosyncMonitorJob". doWork runs the same scheduler call as
 * AppStarterJob, logs its tags and returns success.
 */
package com.cylenex.autosync.job;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cylenex.autosync.sync.SyncScheduler;

import java.util.Set;
import java.util.concurrent.TimeUnit;


import com.cylenex.autosync.util.AppContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class AutosyncMonitorJob extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void scheduleSelf() {
            FileLogger.debug("{}.scheduleSelf", "AutosyncMonitorJob");
            Context context = AppContext.get();
            WorkManager workManager = WorkManager.getInstance(context);
            // The 60-minute period is above WorkManager's 15-minute minimum, so it is used as
            // given; the first run waits one minute after enqueueing rather than starting
            // immediately.
            PeriodicWorkRequest request = (PeriodicWorkRequest) ((PeriodicWorkRequest.Builder) ((PeriodicWorkRequest.Builder) new PeriodicWorkRequest.Builder(
                    AutosyncMonitorJob.class,
                    60L,
                    TimeUnit.MINUTES).setInitialDelay(1L, TimeUnit.MINUTES)).addTag("AutosyncMonitorJob")).build();
            // Cancelling by tag before enqueueing keeps repeated scheduleSelf calls from stacking
            // duplicate periodic requests, and each call restarts the cycle with a fresh
            // one-minute delay.
            workManager.cancelAllWorkByTag("AutosyncMonitorJob");
            workManager.enqueue(request);
        }
    }

    public AutosyncMonitorJob(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParams, "workerParams");
    }

    @Override
    public ListenableWorker.Result doWork() {
        Object[] objArr = new Object[1];
        Set tags = getTags();
        Intrinsics.checkNotNullExpressionValue(tags, "getTags(...)");
        objArr[0] = String.join(", ", tags);
        FileLogger.debug("{}.doWork - enter", objArr);
        SyncScheduler.INSTANCE.checkMonitoringAndUpdateScheduleAsync();
        Object[] objArr2 = new Object[1];
        Set tags2 = getTags();
        Intrinsics.checkNotNullExpressionValue(tags2, "getTags(...)");
        objArr2[0] = String.join(", ", tags2);
        FileLogger.debug("{}.doWork - exit", objArr2);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        Intrinsics.checkNotNullExpressionValue(result, "success(...)");
        return result;
    }
}
