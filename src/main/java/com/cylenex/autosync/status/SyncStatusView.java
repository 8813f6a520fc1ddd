/*
 * Fills the sync status panel from the shared SyncState: start and end times, duration, result,
 * and when the next run or retry happens. One message area shows an error, sync progress, a
 * storage or sync-pair warning, a message from the cached app config, or an update notice.
 * updateStatus redraws everything on each call. During a retry countdown it schedules itself again
 * on the view's Handler under refreshToken. Detach drops that pending refresh, and attach restarts
 * it, so no callback runs while the view is off screen.
 */
package com.cylenex.autosync.status;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylenex.autosync.R;
import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.app.AppUpdateNotifier;
import com.cylenex.autosync.app.RetryEvent;
import com.cylenex.autosync.app.UpgradeUtils;
import com.cylenex.autosync.sync.AutosyncController;
import com.cylenex.autosync.sync.SyncPair;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.util.AppInfo;
import com.cylenex.autosync.util.RelativeDateFormatter;
import com.cylenex.autosync.util.FileUtils;
import com.cylenex.autosync.util.ClickableText;
import com.cylenex.autosync.util.TemplateBuilder;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import app.core.SyncStatusBinding;

public class SyncStatusView extends LinearLayout {
    private SyncStatusBinding binding;
    /**
     * Created on the constructing thread's looper. refreshToken is static and shared by all
     * instances, but each view removes callbacks only from its own handler.
     */
    private Handler handler;
    // Token for the pending refresh callbacks
    private static Object refreshToken = new Object();

    public SyncStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);
        binding = SyncStatusBinding.inflate(inflater, this, true);

        handler = new Handler();
    }

    // Set when a pending countdown refresh was dropped on detach, so it restarts on attach.
    private boolean countdownPaused;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if a countdown refresh was pending at detach. A full updateStatus
        // recomputes the remaining time rather than restoring the old callback.
        if (countdownPaused) {
            countdownPaused = false;
            updateStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // postAtTime with a token queues a message whose what is 0 and whose obj is the token, so
        // this detects a pending refresh. It must be checked before the removal on the next line.
        countdownPaused = handler.hasMessages(0, refreshToken);
        handler.removeCallbacksAndMessages(refreshToken);
        super.onDetachedFromWindow();
    }

    void updateStatus() {
        // Cancel a pending refresh, if any
        handler.removeCallbacksAndMessages(refreshToken);

        SyncState state = SyncState.getInstance();
        String errorMessage = state.lastErrorMessage;
        String errorDetail = state.lastErrorDetail;
        long currentTime = System.currentTimeMillis();

        binding.startTimeValueLabel.setText(RelativeDateFormatter.formatDate(state.startTime));
        // A negative endTime shows n/a for end and duration. Zero with a positive startTime shows
        // a running duration up to now, so a start 12 seconds ago gives 12 seconds. A positive
        // endTime shows the finish time and endTime minus startTime.
        if (state.endTime < 0) {
            binding.endTimeValueLabel.setText(R.string.status_na);
            binding.durationValueLabel.setText(R.string.status_na);
        } else if (state.endTime == 0) {
            if (state.startTime > 0) {
                binding.endTimeValueLabel.setText(R.string.status_na);
                int duration = (int) (currentTime - state.startTime) / 1000;
                binding.durationValueLabel.setText(getContext().getResources().getQuantityString(R.plurals.n_seconds, duration, duration));
            } else {
                binding.endTimeValueLabel.setText(R.string.status_na);
                binding.durationValueLabel.setText(R.string.status_na);
            }
        } else {
            binding.endTimeValueLabel.setText(RelativeDateFormatter.formatDate(state.endTime));
            int duration = (int) (state.endTime - state.startTime) / 1000;
            binding.durationValueLabel.setText(getContext().getResources().getQuantityString(R.plurals.n_seconds, duration, duration));
        }

        if (state.endTime < 0) {
            binding.syncStatusValueLabel.setText(getContext().getString(R.string.status_na));
        } else if (state.endTime == 0) {
            if (state.isCancelled())
                binding.syncStatusValueLabel.setText(R.string.sync_status_canceling);
            else
                binding.syncStatusValueLabel.setText(state.startTime > 0 ? R.string.sync_status_running : R.string.status_na);
        } else {
            String status = null;
            // Result codes 0 to 3 map to completed, completed with warnings, completed with
            // errors, and canceled. Any other code shows n/a with no details link.
            switch (state.getStatus()) {
                case 0:
                    status = getContext().getString(R.string.sync_status_completed);
                    break;
                case 1:
                    status = getContext().getString(R.string.sync_status_completed_with_warnings);
                    break;
                case 2:
                    status = getContext().getString(R.string.sync_status_completed_with_errors);
                    break;
                case 3:
                    status = getContext().getString(R.string.sync_status_canceled);
                    break;
            }
            if (status == null) {
                binding.syncStatusValueLabel.setText(getContext().getString(R.string.status_na));
            } else {
                String html = String.format("%s <a href=\"#\"><b>(%s)</b></a>", status, getContext().getString(R.string.details));
                // Tapping details posts a RetryEvent on the default EventBus.
                ClickableText.setLinkText(binding.syncStatusValueLabel, html, () -> {
                    EventBus.getDefault().post(new RetryEvent());
                });
            }
        }

        binding.nextRunLabel.setText(R.string.text_next_run);
        // A pendingDownloads of zero or less shows the regular next-run text in italics. A
        // positive value is a time in milliseconds, used as a retry deadline or shown as a date.
        if (state.pendingDownloads <= 0) {
            if (state.isCancelling())
                binding.nextRunValue.setText(R.string.status_na);
            else if (AutosyncController.isNextRunUnavailable())
                binding.nextRunValue.setText(R.string.status_na);
            else {
                String nextSyncText = AutosyncController.getNextRunText();
                if (nextSyncText != null)
                    binding.nextRunValue.setText(nextSyncText);
                else
                    binding.nextRunValue.setText(R.string.text_next_run_manual);
            }
            binding.nextRunValue.setTypeface(binding.nextRunValue.getTypeface(), Typeface.ITALIC);
        } else {
            if (AutosyncController.isRetryPending()) {
                binding.nextRunLabel.setText(R.string.text_retry);
                // Seconds are floored at 1, so the countdown never shows zero or less. Adding 9
                // before dividing by 60 makes minutes appear from 51 seconds on: 55 s gives 64 /
                // 60 = 1 minute, while 50 s gives 59 / 60 = 0, so seconds are shown.
                int secondsRemaining = Math.max(1, (int) (state.pendingDownloads - System.currentTimeMillis()) / 1000);
                int minutesRemaining = (secondsRemaining + 9) / 60;
                binding.nextRunValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                String retryText;
                // Minutes refresh every 10 seconds and seconds every second. Each refresh is
                // posted under refreshToken so onDetachedFromWindow can find and drop it.
                if (minutesRemaining > 0) {
                    retryText = getContext().getResources().getQuantityString(R.plurals.n_minutes, minutesRemaining, minutesRemaining);
                    // Refresh the status in 10 seconds
                    handler.postAtTime(this::updateStatus, refreshToken, SystemClock.uptimeMillis() + 10_000);
                } else {
                    retryText = getContext().getResources().getQuantityString(R.plurals.n_seconds_remaining, secondsRemaining, secondsRemaining);
                    // Refresh the status in 1 second
                    handler.postAtTime(this::updateStatus, refreshToken, SystemClock.uptimeMillis() + 1_000);
                }
                String html = String.format("%s <a href=\"#\"><b>(%s)</b></a>", retryText, getContext().getString(R.string.text_skip));
                // Skip calls SyncScheduler.cancelRetryAndUpdate; the countdown ends once a later
                // updateStatus finds no retry pending.
                ClickableText.setLinkText(binding.nextRunValue, html, () -> {
                    SyncScheduler.cancelRetryAndUpdate();
                });
            } else {
                // A positive pendingDownloads with no retry pending is shown as a date in the
                // default upright typeface.
                binding.nextRunValue.setText(RelativeDateFormatter.formatDate(state.pendingDownloads));
                binding.nextRunValue.setTypeface(Typeface.DEFAULT);
            }
        }

        // No error: show a warning or an app message, if there is one
        if (errorMessage == null) {
            // With no error, the error and progress panels are hidden, and panelSync stays hidden
            // in every branch below.
            binding.dbErrorPanel.setVisibility(GONE);
            binding.syncProgressPanel.setVisibility(GONE);
            
            String warningMessage = null;
            // Storage access is checked first and takes precedence over the sync-pair check. An
            // empty sync-pair list also leaves allItemsDisabled true and gives the no-sync-pair
            // warning.
            if (!FileUtils.isExternalStorageReady() || !FileUtils.hasStoragePermission()) {
                warningMessage = String.format(getContext().getString(R.string.warning_access_permissions_for_sd), Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                boolean allItemsDisabled = true;
                for (SyncPair item : SyncPair.getSyncPairs()) {
                    if (item.isEnabled()) {
                        allItemsDisabled = false;
                        break;
                    }
                }
                if (allItemsDisabled) {
                    warningMessage = getContext().getString(R.string.warning_no_syncpair_to_run);
                }
            }

            AppConfig cachedAppConfig = AppConfig.getCachedConfig();
            // A local warning is shown only when the cached config carries no message; a config
            // message takes the panel instead.
            if ((cachedAppConfig == null || cachedAppConfig.message == null) && warningMessage != null) {
                binding.panelSync.setVisibility(GONE);
                binding.syncIssuePanel.setVisibility(VISIBLE);
                // Clears any click action left by an earlier call, since the same view is reused
                // for every kind of message.
                binding.messageView.setOnClickListener(null);
                binding.messageView.setText(warningMessage);
            } else {
                binding.panelSync.setVisibility(GONE);
                binding.syncIssuePanel.setVisibility(GONE);
                if (cachedAppConfig != null) {
                    AppInfo appInfo = AppInfo.getInstance();
                    binding.messageView.setOnClickListener(null);
                    if (cachedAppConfig.message != null) {
                        long now = System.currentTimeMillis();
                        // The message shows only while now is after storageAllowance and
                        // storageUsed is either zero or less or later than now. With messageLoop
                        // set, premium users do not see it.
                        if (now > cachedAppConfig.storageAllowance && (cachedAppConfig.storageUsed <= 0 || now < cachedAppConfig.storageUsed)) {
                            if (!cachedAppConfig.messageLoop || !appInfo.isPremium()) {
                                binding.syncIssuePanel.setVisibility(VISIBLE);
                                binding.messageView.setText(cachedAppConfig.message);
                                // Only a message with messageChecked set opens the upgrade screen
                                // on tap.
                                if (cachedAppConfig.messageChecked) {
                                    binding.messageView.setOnClickListener(v -> {
                                        Activity activity = FileUtils.findActivity(v);
                                        if (activity != null)
                                            UpgradeUtils.openUpgradeScreen(activity);
                                    });
                                }
                            }
                        }
                    } else if (AppUpdateNotifier.isNewerVersionAvailable()) {
                        // Reached only when the config has no message. A message hidden by the
                        // time window or premium check leaves the panel hidden rather than falling
                        // back to this notice.
                        CharSequence message = TemplateBuilder.create(this, R.string.msg_newer_version_available)
                                .put("app_name", getContext().getString(R.string.app_name))
                                .putValue("app_version", AppUpdateNotifier.getLatestVersion())
                                .build();
                        binding.syncIssuePanel.setVisibility(VISIBLE);
                        binding.messageView.setText(message);
                        binding.messageView.setOnClickListener(v -> {
                            Activity activity = FileUtils.findActivity(v);
                            if (activity != null)
                                app.core.AppUtils.INSTANCE.openOwnPlayStoreListing(activity);
                        });
                    }
                }
            }
        } else {
            // Show the error message or the sync progress
            if (state.lastErrorCode < 0) {
                // A negative lastErrorCode is shown in the error panel. Zero or more makes
                // lastErrorCode the progress percent and the message pair a progress title and
                // detail.
                binding.dbErrorPanel.setVisibility(VISIBLE);
                binding.syncIssuePanel.setVisibility(GONE);
                binding.panelSync.setVisibility(GONE);
                binding.syncProgressPanel.setVisibility(GONE);

                if (state.lastErrorCode < 0) {
                    binding.dbErrorTitleView.setText(errorMessage, TextView.BufferType.NORMAL);
                } else {
                    binding.dbErrorTitleView.setText(String.format("%s:", errorMessage), TextView.BufferType.NORMAL);
                }
                // A null detail becomes an empty string, clearing earlier text.
                binding.dbErrorDetailView.setText(errorDetail == null ? "" : errorDetail, TextView.BufferType.NORMAL);
            } else {
                binding.dbErrorPanel.setVisibility(GONE);
                binding.syncIssuePanel.setVisibility(GONE);
                binding.panelSync.setVisibility(GONE);
                binding.syncProgressPanel.setVisibility(VISIBLE);

                // Zero progress is shown as 1, so code 0 puts the bar at 1 and the text at "1%"
                // followed by two spaces.
                int progressPercent = state.lastErrorCode == 0 ? 1 : state.lastErrorCode;
                binding.progressBar.setProgress(progressPercent);

                binding.syncTitleView.setText(errorMessage, TextView.BufferType.NORMAL);
                binding.syncDetailView.setText(errorDetail == null ? "" : errorDetail, TextView.BufferType.NORMAL);
                // The first two percent signs render one literal percent, followed by the
                // two-space suffix: 45 gives "45%  ".
                binding.syncProgressView.setText(String.format("%s%%%s", progressPercent, "  "), TextView.BufferType.NORMAL);
            }
        }
    }
}
