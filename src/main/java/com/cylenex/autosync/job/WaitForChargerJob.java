/*
 * One-time worker gated on the device charging. scheduleSelf enqueues it with a requires-charging
 * constraint under the "WaitForChargerJob" tag, and WorkManager holds it until power is connected.
 * doWork then asks SyncScheduler to update the autosync schedule. Each enqueue yields a single
 * run, so another refresh on a later charge needs another scheduleSelf call.
 */
package com.cylenex.autosync.job;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cylenex.autosync.sync.SyncScheduler;

import java.util.Set;


import com.cylenex.autosync.util.AppContext;
import androidx.work.Constraints;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

/**
 * One-time job that re-evaluates the autosync schedule once its constraint is met.
 * MonitoringService.checkMonitoring queues it together with WaitForNetworkJob when no folder pair
 * can autosync.
 */
public final class WaitForChargerJob extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void scheduleSelf() {
            FileLogger.debug("{}.scheduleSelf", "WaitForChargerJob");
            Context context = AppContext.get();
            WorkManager workManager = WorkManager.getInstance(context);
            // Charging is the only constraint; no network or battery-level condition is added, so
            // the job may run as soon as power is connected.
            Constraints chargerConstraints = new Constraints.Builder()
                    .setRequiresCharging(true)
                    .build();
            OneTimeWorkRequest chargerRequest = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(
                    WaitForChargerJob.class).addTag("WaitForChargerJob")).setConstraints(
                    chargerConstraints)).build();
            // Cancelling by tag first replaces any request still waiting for a charger, so
            // repeated calls leave one pending request rather than several schedule updates firing
            // on the next charge.
            workManager.cancelAllWorkByTag("WaitForChargerJob");
            workManager.enqueue(chargerRequest);
        }
    }

    public WaitForChargerJob(Context context, WorkerParameters workerParams) {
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
        SyncScheduler.INSTANCE.updateAutosyncScheduleAsync();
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
