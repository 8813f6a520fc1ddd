/*
 * Holds typed references to the connect account screen's views, which bind finds once so callers
 * avoid repeated lookups. inflate builds the layout and hands its root to bind. bind throws a
 * NullPointerException naming the first view id it cannot find. The binding keeps no other state
 * and sets no listeners.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of the connect account screen.
 */
public final class ConnectAccountBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final NestedScrollView scrollView;
    public final ListView cloudList;
    /**
     * cloudList and connectingView are separate views; the binding never changes their visibility,
     * so switching between them is left to the caller.
     */
    public final LinearLayout connectingView;

    private ConnectAccountBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, NestedScrollView scrollView, ListView cloudList, LinearLayout connectingView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.scrollView = scrollView;
        this.cloudList = cloudList;
        this.connectingView = connectingView;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Forwards with no parent and no attaching, so the root is returned unattached.
     */
    public static ConnectAccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ConnectAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and calling addView afterwards means bind always
        // receives the layout's own root, not the parent.
        View root = inflater.inflate(LayoutIds.connectAccount, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConnectAccountBinding bind(View rootView) {
        int id = 0;
        // The labeled block works as an early exit: each failed lookup breaks out with id set to
        // that view, and only a complete set of views reaches the return.
        missingId:
        {
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }
            id = ViewIds.cloudList;
            ListView cloudList = ViewBindings.findChildViewById(rootView, id);
            if (cloudList == null) {
                break missingId;
            }
            id = ViewIds.connectingView;
            LinearLayout connectingView = ViewBindings.findChildViewById(rootView, id);
            if (connectingView == null) {
                break missingId;
            }
            // A root that is not a CoordinatorLayout fails with ClassCastException here.
            return new ConnectAccountBinding((CoordinatorLayout) rootView, toolbar, scrollView, cloudList, connectingView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
