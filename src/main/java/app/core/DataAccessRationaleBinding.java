/*
 * Binds the data access rationale layout to typed fields and checks for the toolbar at bind time.
 * inflate always inflates detached and adds the root itself when asked, and both paths end in
 * bind.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of the data access rationale screen.
 */
public final class DataAccessRationaleBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;

    private DataAccessRationaleBinding(CoordinatorLayout rootView, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static DataAccessRationaleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DataAccessRationaleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.dataAccessRationale, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    public static DataAccessRationaleBinding bind(View rootView) {
        int id = 0;
        // Leaving this block by break reaches the throw, with id naming the view that was not
        // found.
        missingId:
        {
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The layout root must be a CoordinatorLayout, or this cast fails.
            return new DataAccessRationaleBinding((CoordinatorLayout) rootView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name of the missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
