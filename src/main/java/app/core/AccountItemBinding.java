/*
 * Holds the views of one account row and pushes an AccountRowModel into them. A caller obtains the
 * binding through inflate or bind, stores a row with setModel, and must then call
 * executePendingBindings, since setModel alone changes no view. bind finds eight child views by id
 * in a fixed order and throws, naming the first one missing.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of one account on the status tab. setModel stores the row; executePendingBindings shows it.
 */
public final class AccountItemBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView accountName;
    public final TextView accountEmail;
    public final View quotaPanel;
    public final TextView totalQuota;
    public final View usedQuotaRow;
    public final TextView usedQuota;
    public final TextView remainingQuota;
    public final TextView accountDisconnectedMessage;
    /**
     * The only mutable state here: the row last stored, read by executePendingBindings; it stays
     * null until setModel is called.
     */
    private AccountItemView.AccountRowModel model;

    private AccountItemBinding(LinearLayout rootView, TextView accountName, TextView accountEmail, View quotaPanel, TextView totalQuota, View usedQuotaRow, TextView usedQuota, TextView remainingQuota, TextView accountDisconnectedMessage) {
        this.rootView = rootView;
        this.accountName = accountName;
        this.accountEmail = accountEmail;
        this.quotaPanel = quotaPanel;
        this.totalQuota = totalQuota;
        this.usedQuotaRow = usedQuotaRow;
        this.usedQuota = usedQuota;
        this.remainingQuota = remainingQuota;
        this.accountDisconnectedMessage = accountDisconnectedMessage;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Stores the row without touching any view or checking for null; a later
     * executePendingBindings shows it.
     */
    public void setModel(AccountItemView.AccountRowModel model) {
        this.model = model;
    }

    public AccountItemView.AccountRowModel getModel() {
        return model;
    }

    /**
     * Shows the stored row: name and email, the quota lines while the account has a quota (the
     * used line only when something is used), and the disconnected message while it has no
     * credentials.
     */
    public void executePendingBindings() {
        AccountItemView.AccountRowModel model = this.model;
        // With no row stored, the views keep their current content.
        if (model == null) {
            return;
        }
        accountName.setText(model.getDisplayName());
        accountEmail.setText(model.getEmail());
        // The quota texts are written whether or not their panel is visible, so they are already
        // current whenever it is shown.
        quotaPanel.setVisibility(model.hasQuota() ? View.VISIBLE : View.GONE);
        totalQuota.setText(model.getTotalQuotaText());
        // The used row's visibility depends only on hasUsedQuota, independent of hasQuota.
        usedQuotaRow.setVisibility(model.hasUsedQuota() ? View.VISIBLE : View.GONE);
        usedQuota.setText(model.getUsedQuotaText());
        remainingQuota.setText(model.getRemainingQuotaText());
        // Name, email and quota texts are still filled for a disconnected account; only this
        // message reflects isConnected.
        accountDisconnectedMessage.setVisibility(model.isConnected() ? View.GONE : View.VISIBLE);
    }

    public static AccountItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the returned view is this layout's root; when attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(LayoutIds.accountItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AccountItemBinding bind(View rootView) {
        // id is updated before each lookup so that, after a break, it names the view that was not
        // found.
        int id = 0;
        missingId:
        {
            id = ViewIds.accountName;
            TextView accountName = ViewBindings.findChildViewById(rootView, id);
            if (accountName == null) {
                break missingId;
            }
            id = ViewIds.accountEmail;
            TextView accountEmail = ViewBindings.findChildViewById(rootView, id);
            if (accountEmail == null) {
                break missingId;
            }
            id = ViewIds.quotaPanel;
            View quotaPanel = ViewBindings.findChildViewById(rootView, id);
            if (quotaPanel == null) {
                break missingId;
            }
            id = ViewIds.totalQuota;
            TextView totalQuota = ViewBindings.findChildViewById(rootView, id);
            if (totalQuota == null) {
                break missingId;
            }
            id = ViewIds.usedQuotaRow;
            View usedQuotaRow = ViewBindings.findChildViewById(rootView, id);
            if (usedQuotaRow == null) {
                break missingId;
            }
            id = ViewIds.usedQuota;
            TextView usedQuota = ViewBindings.findChildViewById(rootView, id);
            if (usedQuota == null) {
                break missingId;
            }
            id = ViewIds.remainingQuota;
            TextView remainingQuota = ViewBindings.findChildViewById(rootView, id);
            if (remainingQuota == null) {
                break missingId;
            }
            id = ViewIds.accountDisconnectedMessage;
            TextView accountDisconnectedMessage = ViewBindings.findChildViewById(rootView, id);
            if (accountDisconnectedMessage == null) {
                break missingId;
            }
            // Casting the root to LinearLayout throws ClassCastException if the layout's root has
            // another type.
            return new AccountItemBinding((LinearLayout) rootView, accountName, accountEmail, quotaPanel, totalQuota, usedQuotaRow, usedQuota, remainingQuota, accountDisconnectedMessage);
        }
        // getResourceName gives the package:type/entry form of the id, so the exception names
        // exactly which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
