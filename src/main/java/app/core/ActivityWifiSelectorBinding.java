/*
 * Gives typed access to the Wi-Fi selector screen's toolbar and list view. inflate creates the
 * layout unattached, optionally adds it to the parent and hands it to bind, which finds both
 * children by id and throws a NullPointerException naming the first one absent.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of the Wi-Fi selector screen.
 */
public final class ActivityWifiSelectorBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final ListView wifiList;

    private ActivityWifiSelectorBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, ListView wifiList) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.wifiList = wifiList;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityWifiSelectorBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater does not apply the root's layout attributes.
        return inflate(inflater, null, false);
    }

    public static ActivityWifiSelectorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout root; if attachToParent is true, parent
        // must be non-null.
        View root = inflater.inflate(LayoutIds.activityWifiSelector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWifiSelectorBinding bind(View rootView) {
        // id holds the id of the current lookup so the failure message can name it.
        int id = 0;
        missingId:
        {
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.wifiList;
            ListView wifiList = ViewBindings.findChildViewById(rootView, id);
            if (wifiList == null) {
                break missingId;
            }
            // A root of any type other than CoordinatorLayout throws ClassCastException here.
            return new ActivityWifiSelectorBinding((CoordinatorLayout) rootView, toolbar, wifiList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
