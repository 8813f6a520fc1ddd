/*
 * Background worker whose run hands control to SyncScheduler to re-check monitoring and refresh
 * the sync schedule, then reports success. Its companion removes every queued or running request
 * carrying the "AppStarterJob" tag, so it affects only work that was enqueued with that tag.
 */
package com.cylenex.autosync.job;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cylenex.autosync.sync.SyncScheduler;

import java.util.Set;


import com.cylenex.autosync.util.AppContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class AppStarterJob extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * WorkManager's cancellation returns an Operation that is not awaited here, so matching
         * work may still be cancelled after this method has returned.
         */
        public final void unscheduleSelf() {
            FileLogger.debug("{}.unscheduleSelf", "AppStarterJob");
            Context context = AppContext.get();
            WorkManager.getInstance(context).cancelAllWorkByTag("AppStarterJob");
        }
    }

    public AppStarterJob(Context context, WorkerParameters workerParams) {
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
