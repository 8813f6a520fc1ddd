/*
 * Shows counts from the shared SyncState singleton in a card: files uploaded and downloaded, each
 * with a total size when one is known, and files deleted locally and remotely. The layout is
 * inflated once at construction. The view keeps no copy of the state, so updateCounts must be
 * called again after each change.
 */
package com.cylenex.autosync.status;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.google.android.material.card.MaterialCardView;
import com.cylenex.autosync.R;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.util.FileUtils;

import app.core.RecentChangesBinding;

public class RecentChangesView extends MaterialCardView {
    private RecentChangesBinding binding;

    public RecentChangesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Turns off the extra padding the card would otherwise add to keep content clear of its
        // rounded corners.
        setPreventCornerOverlap(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = RecentChangesBinding.inflate(inflater, this, true);
    }

    void updateCounts() {
        SyncState state = SyncState.getInstance();
        Resources res = getResources();

        // The count both picks the plural form and fills the format argument. A size of zero or
        // less leaves only the count; otherwise " / " and the formatted size follow it.
        String uploadCount = res.getQuantityString(R.plurals.count_files, state.uploadFiles, state.uploadFiles);
        if (state.uploadSize > 0) {
            uploadCount += " / ";
            uploadCount += FileUtils.formatSize(state.uploadSize);
        }
        binding.uploadCountView.setText(uploadCount);
        
        String downloadCount = res.getQuantityString(R.plurals.count_files, state.downloadFiles, state.downloadFiles);
        if (state.downloadSize > 0) {
            downloadCount += " / ";
            downloadCount += FileUtils.formatSize(state.downloadSize);
        }
        binding.downloadCountView.setText(downloadCount);

        // Deletions show only a count, with no size suffix.
        binding.localDeletionView.setText(res.getQuantityString(R.plurals.count_files, state.localDeletedFiles, state.localDeletedFiles));
        binding.remoteDeletionView.setText(res.getQuantityString(R.plurals.count_files, state.remoteDeletedFiles, state.remoteDeletedFiles));
    }

}
