/*
 * Gives typed access to the account list screen's toolbar and recycler view. inflate creates the
 * layout unattached, optionally adds it to the given parent and passes it to bind, which looks up
 * both children by id and fails with a NullPointerException naming the first absent one.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of the account list screen.
 */
public final class ActivityAccountListBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final RecyclerView accountList;

    private ActivityAccountListBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, RecyclerView accountList) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.accountList = accountList;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityAccountListBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater cannot build layout params for the root, so its layout
        // attributes go unused until it is added to a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityAccountListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.activityAccountList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAccountListBinding bind(View rootView) {
        // id tracks the current lookup, so the message after the block names the missing view.
        int id = 0;
        missingId:
        {
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.accountList;
            RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
            if (accountList == null) {
                break missingId;
            }
            // The root is cast to CoordinatorLayout; any other root type throws ClassCastException
            // here.
            return new ActivityAccountListBinding((CoordinatorLayout) rootView, toolbar, accountList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
