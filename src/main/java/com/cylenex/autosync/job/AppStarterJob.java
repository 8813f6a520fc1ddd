package com.cylenex.autosync.job;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cylenex.autosync.sync.SyncScheduler;

import java.util.Set;

import kotlin.collections.k;

import app.core.AppContextHolder;
import app.core.DefaultConstructorMarker;
import app.core.FileLogger;
import app.core.Intrinsics;

/**
 * Worker that re-runs the monitoring and schedule check when it fires. unscheduleSelf addresses it
 * by the tag "AppStarterJob".
 */
public final class AppStarterJob extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void unscheduleSelf() {
            FileLogger.debug("{}.unscheduleSelf", "AppStarterJob");
            Context context = AppContextHolder.instance.getContext();
            WorkManager.Companion.getInstance(context).a("AppStarterJob");
        }
    }

    public AppStarterJob(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Intrinsics.f(context, "context");
        Intrinsics.f(workerParams, "workerParams");
    }

    /**
     * Logs the job's tags on entry and on exit. Nothing from the scheduler check feeds into the
     * returned result, so every run ends the same way.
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
