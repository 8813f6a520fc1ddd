/*
 * Gives typed access to the main screen's app bar, toolbar, pager, both navigation views and three
 * extended buttons. inflate builds the layout unattached, optionally adds it to the parent and
 * calls bind, which resolves nine children by id in a fixed order and throws on the first one not
 * found. Because both bottomNav and navRail are required, every variant of this layout must
 * contain both.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigationrail.NavigationRailView;

/**
 * Views of the main screen with bottom navigation or a navigation rail.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    /**
     * Alias of rootView: both fields point at the same CoordinatorLayout, so changes through
     * either affect one view.
     */
    public final CoordinatorLayout coordinatorLayout;
    public final AppBarLayout appBar;
    public final MaterialToolbar toolbar;
    public final ViewPager2 fragmentPager;
    public final View bottomNavDivider;
    public final BottomNavigationView bottomNav;
    public final NavigationRailView navRail;
    public final ExtendedFloatingActionButton primaryFab;
    public final ExtendedFloatingActionButton secondaryFab;
    public final ExtendedFloatingActionButton folderPairFab;

    private ActivityMainBinding(CoordinatorLayout rootView, AppBarLayout appBar, MaterialToolbar toolbar, ViewPager2 fragmentPager, View bottomNavDivider, BottomNavigationView bottomNav, NavigationRailView navRail, ExtendedFloatingActionButton primaryFab, ExtendedFloatingActionButton secondaryFab, ExtendedFloatingActionButton folderPairFab) {
        this.rootView = rootView;
        this.coordinatorLayout = rootView;
        this.appBar = appBar;
        this.toolbar = toolbar;
        this.fragmentPager = fragmentPager;
        this.bottomNavDivider = bottomNavDivider;
        this.bottomNav = bottomNav;
        this.navRail = navRail;
        this.primaryFab = primaryFab;
        this.secondaryFab = secondaryFab;
        this.folderPairFab = folderPairFab;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the inflater does not apply the root's layout attributes.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Not attaching here keeps the returned view the layout root; attachToParent true with a
        // null parent makes addView throw.
        View root = inflater.inflate(LayoutIds.activityMain, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id is set before every lookup, so after a break it is the id that failed.
        int id = 0;
        missingId:
        {
            // Lookups run in this order, so when several views are missing only the first,
            // starting with appBar, is reported.
            id = ViewIds.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.fragmentPager;
            ViewPager2 fragmentPager = ViewBindings.findChildViewById(rootView, id);
            if (fragmentPager == null) {
                break missingId;
            }
            id = ViewIds.bottomNavDivider;
            View bottomNavDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavDivider == null) {
                break missingId;
            }
            id = ViewIds.bottomNav;
            BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
            if (bottomNav == null) {
                break missingId;
            }
            id = ViewIds.navRail;
            NavigationRailView navRail = ViewBindings.findChildViewById(rootView, id);
            if (navRail == null) {
                break missingId;
            }
            id = ViewIds.primaryFab;
            // The three buttons are separate views found by their own ids, and none of them is
            // optional.
            ExtendedFloatingActionButton primaryFab = ViewBindings.findChildViewById(rootView, id);
            if (primaryFab == null) {
                break missingId;
            }
            id = ViewIds.secondaryFab;
            ExtendedFloatingActionButton secondaryFab = ViewBindings.findChildViewById(rootView, id);
            if (secondaryFab == null) {
                break missingId;
            }
            id = ViewIds.folderPairFab;
            ExtendedFloatingActionButton folderPairFab = ViewBindings.findChildViewById(rootView, id);
            if (folderPairFab == null) {
                break missingId;
            }
            // The root is cast to CoordinatorLayout, and that same object also fills
            // coordinatorLayout.
            return new ActivityMainBinding((CoordinatorLayout) rootView, appBar, toolbar, fragmentPager, bottomNavDivider, bottomNav, navRail, primaryFab, secondaryFab, folderPairFab);
        }
        // getResourceName turns the failed id into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
