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

import kotlin.collections.k;

import app.core.AppContextHolder;
import app.core.DefaultConstructorMarker;
import app.core.FileLogger;
import app.core.Intrinsics;

public final class AutosyncMonitorJob extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Builds a periodic request that repeats every 60 minutes and is tagged
         * "AutosyncMonitorJob". The tag-keyed call on workManager uses the same string. It runs
         * before enqueue, so it can only see requests from earlier calls, never the new one.
         */
        public final void scheduleSelf() {
            FileLogger.debug("{}.scheduleSelf", "AutosyncMonitorJob");
            Context context = AppContextHolder.instance.getContext();
            WorkManager workManager = WorkManager.Companion.getInstance(context);
            PeriodicWorkRequest request = (PeriodicWorkRequest) ((PeriodicWorkRequest.Builder) ((PeriodicWorkRequest.Builder) new PeriodicWorkRequest.Builder(
                    AutosyncMonitorJob.class,
                    60L,
                    TimeUnit.MINUTES).k(1L, TimeUnit.MINUTES)).addTag("AutosyncMonitorJob")).build();
            workManager.a("AutosyncMonitorJob");
            workManager.enqueue(request);
        }
    }

    public AutosyncMonitorJob(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Intrinsics.f(context, "context");
        Intrinsics.f(workerParams, "workerParams");
    }

    /**
     * Same body as AppStarterJob.doWork: it logs the tags, asks the scheduler to recheck
     * monitoring, and returns the same result whatever that check does.
     */
    @Override
    public ListenableWorker.Result doWork() {
        Object[] objArr = new Object[1];
        Set tags = getTags();
        Intrinsics.e(tags, "getTags(...)");
        objArr[0] = k.X(tags);
        FileLogger.debug("{}.doWork - enter", objArr);
        SyncScheduler.instance.checkMonitoringAndUpdateScheduleAsync();
        Object[] objArr2 = new Object[1];
        Set tags2 = getTags();
        Intrinsics.e(tags2, "getTags(...)");
        objArr2[0] = k.X(tags2);
        FileLogger.debug("{}.doWork - exit", objArr2);
        ListenableWorker.Result result = ListenableWorker.Result.c();
        Intrinsics.e(result, "success(...)");
        return result;
    }
}
