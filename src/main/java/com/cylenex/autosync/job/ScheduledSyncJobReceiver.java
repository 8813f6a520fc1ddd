/*
 * Broadcast receiver that turns a job tag carried in the "JOB_TAG" extra into a sync request on
 * SyncService, plus a lookup that maps the same three tags to numeric codes. AutosyncJob and
 * InstantUploadJob request their sync mode with 0, while RetrySyncJob requests MANUAL_SYNC with
 * -1.
 */
package com.cylenex.autosync.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.sync.SyncMode;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class ScheduledSyncJobReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion(null);

    public static int getJobCode(String jobTag) {
        return Companion.getJobCode(jobTag);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Dispatches on the tag's hashCode first and then confirms with equals, so a different
         * string that happens to share one of these hash values still falls to -1. Example:
         * "AutosyncJob" gives 501, "RetrySyncJob" 502, "InstantUploadJob" 503, and anything else
         * -1.
         */
        public final int getJobCode(String jobTag) {
            Intrinsics.checkNotNullParameter(jobTag, "jobTag");
            switch (jobTag.hashCode()) {
                case -804711109:
                    if (jobTag.equals("InstantUploadJob")) {
                        return 503;
                    }
                    return -1;
                case 28064634:
                    if (jobTag.equals("RetrySyncJob")) {
                        return 502;
                    }
                    return -1;
                case 1164580467:
                    if (jobTag.equals("AutosyncJob")) {
                        return 501;
                    }
                    return -1;
                default:
                    return -1;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String jobTag = intent.getStringExtra("JOB_TAG");
        FileLogger.debug("ScheduledSyncJobReceiver.onReceive: jobTag={}", jobTag);
        // A broadcast without the extra is only logged and ignored. A tag outside the three cases
        // also passes through the switch without any request being made.
        if (jobTag == null) {
            return;
        }
        switch (jobTag) {
            case "AutosyncJob":
                SyncService.Companion.requestSyncFor(SyncMode.NORMAL_SYNC, 0);
                return;
            case "RetrySyncJob":
                SyncService.Companion.requestSyncFor(SyncMode.MANUAL_SYNC, -1);
                return;
            case "InstantUploadJob":
                SyncService.Companion.requestSyncFor(SyncMode.INSTANT_UPLOAD_SYNC, 0);
                return;
        }
    }
}
