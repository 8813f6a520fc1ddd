/*
 * Connects the android-job library to the sync code. registerJobs creates the job manager and adds
 * a creator that builds a SyncJob for exactly three tags. When a job runs, onRunJob switches on
 * its tag to pick the sync mode handed to SyncService. Tags outside the three are ignored by both
 * the creator and onRunJob.
 */
package com.cylenex.autosync.sync;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.util.AppContext;

import app.core.Logger2;

public class SyncJob extends Job {

    static void registerJobs() {
        // JobManager.create must run before JobManager.instance() is used further down.
        JobManager jobManager = JobManager.create(AppContext.getContext());
        jobManager.e("AutosyncJob");
        jobManager.e("InstantUploadJob");
        jobManager.e("RetrySyncJob");

        JobManager.instance().c(new SyncJobCreator());
    }

    @Override
    protected Result onRunJob(Params params) {
        Logger2.info("SyncJob.onRunJob");
        // The tag decides the mode: AutosyncJob maps to NORMAL_SYNC, InstantUploadJob to
        // INSTANT_UPLOAD_SYNC and RetrySyncJob to MANUAL_SYNC.
        switch (params.getTag()) {
            case "AutosyncJob":
                SyncService.k(SyncMode.NORMAL_SYNC);
                break;
            case "InstantUploadJob":
                SyncService.k(SyncMode.INSTANT_UPLOAD_SYNC);
                break;
            case "RetrySyncJob":
                SyncService.l(SyncMode.MANUAL_SYNC, -1);
                break;
            default:
                // An unknown tag triggers no sync but still reports SUCCESS.
                return Result.SUCCESS;
        }
        return Result.SUCCESS;
    }

    private static class SyncJobCreator implements JobCreator {

        @Override
        public Job create(String tag) {
            switch (tag) {
                case "AutosyncJob":
                case "InstantUploadJob":
                case "RetrySyncJob":
                    return new SyncJob();
                default:
                    // Returning null tells the job library that this creator does not handle the
                    // tag.
                    return null;
            }
        }
    }
}
