/*
 * One-time worker gated on connectivity that scheduleSelf queues twice: once under
 * "WaitForAnyNetwork", which needs any connected network, and once under
 * "WaitForUnmeteredNetwork", which needs an unmetered one. When its constraint is met, each
 * request runs doWork, which asks SyncScheduler to update the autosync schedule and returns
 * success. Joining a metered network therefore triggers one update, while an unmetered network can
 * trigger both, since it satisfies both constraints.
 */
package com.cylenex.autosync.job;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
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

public final class WaitForNetworkJob extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void scheduleSelf() {
            FileLogger.debug("{}.scheduleSelf", "WaitForNetworkJob");
            Context context = AppContext.get();
            WorkManager workManager = WorkManager.getInstance(context);
            // Separate tags mean each cancel below removes only its own earlier request.
            String anyNetworkTag = "WaitForAnyNetwork";
            Constraints anyNetworkConstraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest anyNetworkRequest = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(
                    WaitForNetworkJob.class).addTag(anyNetworkTag)).setConstraints(
                    anyNetworkConstraints)).build();
            // Cancel-then-enqueue keeps repeated scheduleSelf calls from piling up waiting
            // requests under this tag.
            workManager.cancelAllWorkByTag(anyNetworkTag);
            workManager.enqueue(anyNetworkRequest);

            String unmeteredNetworkTag = "WaitForUnmeteredNetwork";
            // UNMETERED matches networks that are not billed per use, such as typical Wi-Fi; a
            // metered mobile connection satisfies only the first request.
            Constraints unmeteredNetworkConstraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build();
            OneTimeWorkRequest unmeteredRequest = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(
                    WaitForNetworkJob.class).addTag(unmeteredNetworkTag)).setConstraints(
                    unmeteredNetworkConstraints)).build();
            // The same replacement rule applies to the unmetered request. The two requests are
            // independent, so one may run while the other keeps waiting.
            workManager.cancelAllWorkByTag(unmeteredNetworkTag);
            workManager.enqueue(unmeteredRequest);
        }
    }

    public WaitForNetworkJob(Context context, WorkerParameters workerParams) {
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
