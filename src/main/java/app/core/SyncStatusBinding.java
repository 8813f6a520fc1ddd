/*
 * Holds direct references to every view of the sync status card, so callers can update it without
 * repeated lookups. inflate adds the children of the merge layout to the given parent and then
 * calls bind on that parent, so the parent itself becomes the root. bind can also be called on any
 * view that already holds the card's children. It looks each view up by id in a fixed order and,
 * at the first one that is absent, throws with that id's resource name, so a binding is only built
 * when all seventeen views are present. All fields are final and set once in the private
 * constructor.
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
 * Views of the sync status card.
 */
public final class SyncStatusBinding implements ViewBinding {
    /**
     * For a binding made by inflate this is the parent passed in, not a view of the card's own
     * layout, because a merge layout has no root element of its own.
     */
    private final View rootView;
    public final View batteryOptimizationBanner;
    public final TextView disableBatteryOptimization;
    public final TextView batteryOptimizationMoreInfo;
    public final TextView batteryOptimizationClose;
    public final View warningBanner;
    public final View messageBanner;
    public final TextView messageText;
    public final TextView lastSyncStart;
    public final TextView lastSyncEnd;
    public final TextView lastSyncDuration;
    public final TextView lastResult;
    public final TextView nextSyncLabel;
    public final TextView nextSyncAt;
    public final View errorPanel;
    public final TextView fatalErrorText;
    public final TextView minorErrorsText;
    public final LinearLayout transfersPanel;

    /**
     * Private, so every instance comes from bind, which has already checked that each argument is
     * non-null.
     */
    private SyncStatusBinding(View rootView, View batteryOptimizationBanner, TextView disableBatteryOptimization, TextView batteryOptimizationMoreInfo, TextView batteryOptimizationClose, View warningBanner, View messageBanner, TextView messageText, TextView lastSyncStart, TextView lastSyncEnd, TextView lastSyncDuration, TextView lastResult, TextView nextSyncLabel, TextView nextSyncAt, View errorPanel, TextView fatalErrorText, TextView minorErrorsText, LinearLayout transfersPanel) {
        this.rootView = rootView;
        this.batteryOptimizationBanner = batteryOptimizationBanner;
        this.disableBatteryOptimization = disableBatteryOptimization;
        this.batteryOptimizationMoreInfo = batteryOptimizationMoreInfo;
        this.batteryOptimizationClose = batteryOptimizationClose;
        this.warningBanner = warningBanner;
        this.messageBanner = messageBanner;
        this.messageText = messageText;
        this.lastSyncStart = lastSyncStart;
        this.lastSyncEnd = lastSyncEnd;
        this.lastSyncDuration = lastSyncDuration;
        this.lastResult = lastResult;
        this.nextSyncLabel = nextSyncLabel;
        this.nextSyncAt = nextSyncAt;
        this.errorPanel = errorPanel;
        this.fatalErrorText = fatalErrorText;
        this.minorErrorsText = minorErrorsText;
        this.transfersPanel = transfersPanel;
    }

    @Override
    public View getRoot() {
        // Returns the parent given to inflate, or the view given to bind.
        return rootView;
    }

    /**
     * The layout is a merge: its views are added to parent, which becomes the root.
     */
    public static SyncStatusBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A merge layout cannot be inflated without a parent to receive its children, so a null
        // parent fails here with the message parent rather than inside the inflater.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated children to parent; its return value is
        // not needed because bind searches parent directly.
        inflater.inflate(LayoutIds.syncStatus, parent);
        return bind(parent);
    }

    /**
     * findChildViewById searches the children of rootView and their descendants, so rootView
     * itself never counts as one of the seventeen views.
     */
    public static SyncStatusBinding bind(View rootView) {
        // Always holds the id of the lookup in progress, so after a break it names the view that
        // was not found.
        int id = 0;
        // The labelled block works as a jump target: any missing view breaks out to the error path
        // after the block, and only a run that finds every view reaches the return inside it.
        missingId:
        {
            id = ViewIds.batteryOptimizationBanner;
            View batteryOptimizationBanner = ViewBindings.findChildViewById(rootView, id);
            if (batteryOptimizationBanner == null) {
                break missingId;
            }
            id = ViewIds.disableBatteryOptimization;
            TextView disableBatteryOptimization = ViewBindings.findChildViewById(rootView, id);
            if (disableBatteryOptimization == null) {
                break missingId;
            }
            id = ViewIds.batteryOptimizationMoreInfo;
            TextView batteryOptimizationMoreInfo = ViewBindings.findChildViewById(rootView, id);
            if (batteryOptimizationMoreInfo == null) {
                break missingId;
            }
            id = ViewIds.batteryOptimizationClose;
            TextView batteryOptimizationClose = ViewBindings.findChildViewById(rootView, id);
            if (batteryOptimizationClose == null) {
                break missingId;
            }
            id = ViewIds.warningBanner;
            View warningBanner = ViewBindings.findChildViewById(rootView, id);
            if (warningBanner == null) {
                break missingId;
            }
            id = ViewIds.messageBanner;
            View messageBanner = ViewBindings.findChildViewById(rootView, id);
            if (messageBanner == null) {
                break missingId;
            }
            id = ViewIds.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }
            id = ViewIds.lastSyncStart;
            TextView lastSyncStart = ViewBindings.findChildViewById(rootView, id);
            if (lastSyncStart == null) {
                break missingId;
            }
            id = ViewIds.lastSyncEnd;
            TextView lastSyncEnd = ViewBindings.findChildViewById(rootView, id);
            if (lastSyncEnd == null) {
                break missingId;
            }
            id = ViewIds.lastSyncDuration;
            TextView lastSyncDuration = ViewBindings.findChildViewById(rootView, id);
            if (lastSyncDuration == null) {
                break missingId;
            }
            id = ViewIds.lastResult;
            TextView lastResult = ViewBindings.findChildViewById(rootView, id);
            if (lastResult == null) {
                break missingId;
            }
            id = ViewIds.nextSyncLabel;
            TextView nextSyncLabel = ViewBindings.findChildViewById(rootView, id);
            if (nextSyncLabel == null) {
                break missingId;
            }
            id = ViewIds.nextSyncAt;
            TextView nextSyncAt = ViewBindings.findChildViewById(rootView, id);
            if (nextSyncAt == null) {
                break missingId;
            }
            id = ViewIds.errorPanel;
            View errorPanel = ViewBindings.findChildViewById(rootView, id);
            if (errorPanel == null) {
                break missingId;
            }
            id = ViewIds.fatalErrorText;
            TextView fatalErrorText = ViewBindings.findChildViewById(rootView, id);
            if (fatalErrorText == null) {
                break missingId;
            }
            id = ViewIds.minorErrorsText;
            TextView minorErrorsText = ViewBindings.findChildViewById(rootView, id);
            if (minorErrorsText == null) {
                break missingId;
            }
            id = ViewIds.transfersPanel;
            // The local is typed LinearLayout, so a view under this id of another type fails with
            // ClassCastException instead of the missing-view error.
            LinearLayout transfersPanel = ViewBindings.findChildViewById(rootView, id);
            if (transfersPanel == null) {
                break missingId;
            }
            return new SyncStatusBinding((View) rootView, batteryOptimizationBanner, disableBatteryOptimization, batteryOptimizationMoreInfo, batteryOptimizationClose, warningBanner, messageBanner, messageText, lastSyncStart, lastSyncEnd, lastSyncDuration, lastResult, nextSyncLabel, nextSyncAt, errorPanel, fatalErrorText, minorErrorsText, transfersPanel);
        }
        // Reached only through a break; getResourceName turns the numeric id of the first missing
        // view into a readable resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
