/*
 * Renders one remote storage account from a data-bound layout and, when the account is not
 * connected, adds a link that opens the account list screen. bind wraps the account and its
 * selected flag in a RemoteItemInfo, whose getters serve the layout's binding expressions. It then
 * flushes the binding at once, so the link text is set on an up-to-date view. The quota getters
 * derive free and used space from the account's quota and usage. When the quota is zero or less
 * they fall back to a not-available string or a bare usage figure.
 */
package com.cylenex.autosync.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.cylenex.autosync.R;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.sync.remote.RemoteAccount;
import app.core.AppUtils;
import com.cylenex.autosync.util.ClickableText;

import app.core.RemoteAccountBinding;
import app.core.FileLogger;

public class RemoteAccountView extends LinearLayout {
    private RemoteAccountBinding binding;

    public RemoteAccountView(Context context, ViewGroup parent) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into the given parent and attached to it, not into this
        // LinearLayout.
        binding = DataBindingUtil.inflate(inflater, R.layout.remote_account, parent, true);
    }

    void bind(RemoteAccount remoteItem, boolean selected) {
        binding.setItem(new RemoteItemInfo(remoteItem, selected));
        binding.executePendingBindings();

        if (!remoteItem.isConnected()) {
            Context context = getContext();
            // The link target is "#"; the action comes from the callback passed to ClickableText.
            String html = String.format("%s<br><a href=\"#\">(%s)</a>", context.getString(R.string.text_reconnect_required), context.getString(R.string.disconnect));
            ClickableText.setLinkText(binding.linkView, html, () -> {
                openAccountList();
            });
        }
    }

    private void openAccountList() {
        try {
            // When no Activity is found nothing opens, and any exception is logged rather than
            // thrown.
            Activity activity = AppUtils.INSTANCE.findActivity(this);
            if (activity != null) {
                Intent intent = new Intent(activity, AccountListActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            FileLogger.error("Unexpected exception", e);
        }
    }

    /**
     * Inner class, so it reads strings through the enclosing view's context. Its text getters
     * return null while the account is disconnected.
     */
    @SuppressWarnings("unused")
    public class RemoteItemInfo {
        private RemoteAccount remoteItem;
        private boolean selected;

        public String getName() {
            return remoteItem.getName();
        }

        public String getPath() {
            return remoteItem.getPath();
        }

        public String getQuotaDetail() {
            if (!remoteItem.isConnected()) return null;

            if (remoteItem.getQuota() <= 0) {
                return getContext().getString(R.string.drive_quota_na);
            } else {
                long free = remoteItem.getQuota() - remoteItem.getUsage();
                // Used percent is rounded up, so free percent rounds down and the two add to
                // exactly 100. Quota 1000 and usage 333 give ceil(33.3) = 34, so 66% free.
                int freePercent = 100 - (int) Math.ceil(remoteItem.getUsage() * 100.0 / remoteItem.getQuota());
                return String.format("%s (%s%%)", AppUtils.INSTANCE.formatSize(free), freePercent);
            }
        }

        public String getRemoteSubtitle() {
            return remoteItem.getRemoteSubtitle();
        }

        public String getRemoteNote() {
            return remoteItem.getRemoteNote();
        }

        public String getSizeText() {
            if (!remoteItem.isConnected()) return null;

            if (remoteItem.getQuota() <= 0) {
                return getContext().getString(R.string.drive_quota_na);
            } else {
                return AppUtils.INSTANCE.formatSize(remoteItem.getQuota());
            }
        }

        public String getUsageText() {
            if (!remoteItem.isConnected()) return null;

            if (remoteItem.getQuota() <= 0) {
                // Without a positive quota, only the raw usage size is shown, with no percentage.
                return AppUtils.INSTANCE.formatSize(remoteItem.getUsage());
            } else {
                // Same rounding as the free figure: usage 333 of 1000 shows 34%.
                int usagePercent = (int) Math.ceil(remoteItem.getUsage() * 100.0 / remoteItem.getQuota());
                return String.format("%s (%s%%)", AppUtils.INSTANCE.formatSize(remoteItem.getUsage()), usagePercent);
            }
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isConnected() {
            return remoteItem.isConnected();
        }

        public boolean hasQuota() {
            return remoteItem.isConnected() && remoteItem.getQuota() != 0;
        }

        public boolean hasUsage() {
            return remoteItem.isConnected() && remoteItem.getUsage() > 0;
        }

        private RemoteItemInfo(RemoteAccount remoteItem, boolean selected) {
            this.remoteItem = remoteItem;
            this.selected = selected;
        }
    }
}
