/*
 * Binds a layout that has a CoordinatorLayout root containing an app bar, a toolbar and a content
 * frame, and exposes those views as final fields. The inflate overloads inflate the layout
 * themselves, optionally add it to a parent, and then pass the root to bind. bind looks up each
 * required child by id and either builds the binding or fails at once with the resource name of
 * the first child it could not find.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import androidx.viewbinding.ViewBindings;

public final class AppBarContentBinding {

    public final CoordinatorLayout rootLayout;public final AppBarLayout appBar;public final FrameLayout contentContainer;public final MaterialToolbar toolbar;

    public AppBarContentBinding(CoordinatorLayout rootLayout, AppBarLayout appBar, FrameLayout contentContainer, MaterialToolbar toolbar) {

        this.rootLayout = rootLayout;
        this.appBar = appBar;
        this.contentContainer = contentContainer;
        this.toolbar = toolbar;
    }


    /**
     * The labeled block acts as a single failure exit. Each failed lookup breaks out of the block,
     * and because id still holds the id that was just tried, the message after the block names
     * that child. For example, if the app bar is found but the content container is not, the
     * message reports ViewIds.contentContainer.
     */
    public static AppBarContentBinding bind(View rootView) {

        int id;
        missingId:
        {
            id = ViewIds.appBar;
            final AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = ViewIds.contentContainer;
            final FrameLayout contentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = ViewIds.toolbar;
            final MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // This cast throws ClassCastException if the root view is not a CoordinatorLayout,
            // even when all three children were found.
            return new AppBarContentBinding((CoordinatorLayout) rootView, appBar, contentContainer, toolbar);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    /**
     * With a null parent, any layout params declared on the layout's root are not applied by
     * LayoutInflater.
     */
    public static AppBarContentBinding inflate(LayoutInflater inflater) {

        return inflate(inflater, null, false);
    }


    public static AppBarContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToRoot set to false and added by hand afterwards. This
        // keeps the returned view as the inflated root; inflating with attachment would return the
        // parent instead. If attachToParent is true, parent must be non-null or addView throws.
        final View root = inflater.inflate(LayoutIds.appBarContent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CoordinatorLayout getRoot() {
        return rootLayout;
    }
}
