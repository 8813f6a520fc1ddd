/*
 * WorkManager worker that reads its own request tags and forwards the first matching job type to
 * SyncService as a sync request, using the same mode and argument per tag as
 * ScheduledSyncJobReceiver.onReceive. The companion has no members.
 */
package com.cylenex.autosync.job;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.sync.SyncMode;

import java.util.Set;


import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class SyncJob extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public SyncJob(Context context, WorkerParameters workerParams) {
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
        Set<String> tags2 = getTags();
        Intrinsics.checkNotNullExpressionValue(tags2, "getTags(...)");
        // Tags are checked in a fixed order, so a request tagged with both "AutosyncJob" and
        // "RetrySyncJob" triggers only NORMAL_SYNC. A request with none of the three tags requests
        // nothing, yet still succeeds.
        if (tags2.contains("AutosyncJob")) {
            SyncService.Companion.requestSyncFor(SyncMode.NORMAL_SYNC, 0);
        } else if (tags2.contains("RetrySyncJob")) {
            SyncService.Companion.requestSyncFor(SyncMode.MANUAL_SYNC, -1);
        } else if (tags2.contains("InstantUploadJob")) {
            SyncService.Companion.requestSyncFor(SyncMode.INSTANT_UPLOAD_SYNC, 0);
        }
        // Logs the joined tag string directly, so the exit line matches the enter line; success is
        // returned whether or not a sync was requested.
        FileLogger.debug("{}.doWork - exit", String.join(", ", tags2));
        ListenableWorker.Result result = ListenableWorker.Result.success();
        Intrinsics.checkNotNullExpressionValue(result, "success(...)");
        return result;
    }
}
