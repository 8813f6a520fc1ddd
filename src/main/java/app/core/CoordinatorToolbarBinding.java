/*
 * View binding for a coordinator layout holding an app bar, a content frame and a toolbar.
 * Inflation always goes through bind, which looks up each child by id and fails fast if any is
 * absent, so a constructed binding never holds a null view.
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

public final class CoordinatorToolbarBinding {
    public final AppBarLayout appBar;
    public final FrameLayout container;
    public final CoordinatorLayout root;
    public final MaterialToolbar toolbar;

    public CoordinatorToolbarBinding(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, FrameLayout frameLayout, MaterialToolbar materialToolbar) {
        this.root = coordinatorLayout;
        this.appBar = appBarLayout;
        this.container = frameLayout;
        this.toolbar = materialToolbar;
    }

    /**
     * Children are looked up in order app bar, container, toolbar; id always holds the last id
     * tried, so the error message names the first missing view.
     */
    public static CoordinatorToolbarBinding bind(View view) {
        int id = ViewIds.appBar;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBarLayout != null) {
            id = ViewIds.container;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frameLayout != null) {
                id = ViewIds.toolbar;
                MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, id);
                if (materialToolbar != null) {
                    // The root view itself must be a CoordinatorLayout, otherwise this cast throws
                    // ClassCastException.
                    return new CoordinatorToolbarBinding((CoordinatorLayout) view, appBarLayout, frameLayout, materialToolbar);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CoordinatorToolbarBinding inflate(LayoutInflater layoutInflater) {
        // Inflates without a parent, so the layout's root layout parameters are not resolved
        // against any container.
        return inflateAndAttach(layoutInflater, null, false);
    }

    public static CoordinatorToolbarBinding inflateAndAttach(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated with attachToRoot false so the parent only supplies layout parameters;
        // attaching is done separately below.
        View inflate = layoutInflater.inflate(LayoutIds.coordinatorToolbar, viewGroup, false);
        // When attaching is requested the parent must be non-null, or addView throws.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public CoordinatorLayout getRoot() {
        return this.root;
    }
}
