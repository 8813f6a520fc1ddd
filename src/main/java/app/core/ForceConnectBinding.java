/*
 * Binds the account connection screen: a toolbar, three text views and the connect button under a
 * coordinator root. Lookups run in field order and stop at the first missing view, whose resource
 * name goes into the exception. A layout that drops or renames one of these ids therefore fails at
 * bind time rather than later.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of the screen that asks to connect an account.
 */
public final class ForceConnectBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextView titleView;
    public final TextView accountView;
    public final TextView eulaView;
    public final Button connectButton;

    private ForceConnectBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, TextView titleView, TextView accountView, TextView eulaView, Button connectButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.titleView = titleView;
        this.accountView = accountView;
        this.eulaView = eulaView;
        this.connectButton = connectButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ForceConnectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ForceConnectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching happens separately, so the returned
        // view is the screen's root.
        View root = inflater.inflate(LayoutIds.forceConnect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ForceConnectBinding bind(View rootView) {
        // Overwritten before each lookup, so after a miss it holds exactly that view's id.
        int id = 0;
        missingId:
        {
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            id = ViewIds.accountView;
            TextView accountView = ViewBindings.findChildViewById(rootView, id);
            if (accountView == null) {
                break missingId;
            }
            id = ViewIds.eulaView;
            TextView eulaView = ViewBindings.findChildViewById(rootView, id);
            if (eulaView == null) {
                break missingId;
            }
            id = ViewIds.connectButton;
            Button connectButton = ViewBindings.findChildViewById(rootView, id);
            if (connectButton == null) {
                break missingId;
            }
            // Every view is non-null here; the cast throws if the root is not a CoordinatorLayout.
            return new ForceConnectBinding((CoordinatorLayout) rootView, toolbar, titleView, accountView, eulaView, connectButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
