/*
 * Holds typed references to the views of the tabs activity layout, so callers reach the app bar,
 * toolbar, tabs, pager and three extended action buttons without repeated lookups. The inflate
 * methods build the layout and pass its root to bind. bind looks up each required view by id and
 * either returns a fully populated binding or throws an exception that names the first missing
 * view.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.viewbinding.ViewBindings;

public final class ActivityTabsBinding {
  public final AppBarLayout appBar;

  public final CoordinatorLayout coordinatorLayout;

  public final ExtendedFloatingActionButton primaryFab;

  public final ExtendedFloatingActionButton secondaryFab;

  public final ExtendedFloatingActionButton folderPairFab;

  public final ViewPager2 fragmentPager;

  /**
   * The layout root, which is the same object as coordinatorLayout because bind casts the root
   * view for both.
   */
  public final CoordinatorLayout rootView;

  public final TabLayout tabLayout;

  public final MaterialToolbar toolbar;

  public ActivityTabsBinding(CoordinatorLayout rootView, AppBarLayout appBar,
      ExtendedFloatingActionButton primaryFab, ExtendedFloatingActionButton secondaryFab,
      ExtendedFloatingActionButton folderPairFab, ViewPager2 fragmentPager, CoordinatorLayout coordinatorLayout,
      TabLayout tabLayout, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.primaryFab = primaryFab;
    this.secondaryFab = secondaryFab;
    this.folderPairFab = folderPairFab;
    this.fragmentPager = fragmentPager;
    this.coordinatorLayout = coordinatorLayout;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  /**
   * Looks views up in a fixed order: app bar, the three action buttons, pager, tabs, then toolbar.
   * Each lookup runs only when all earlier ones succeeded. The root must itself be a
   * CoordinatorLayout, or the cast throws ClassCastException.
   */
  public static ActivityTabsBinding bind(View rootView) {
    // Declared outside the nested checks so that, after a failed lookup, it still holds the id
    // that was not found.
    int id;
    id = ViewIds.appBar;
    AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
    if (appBar != null) {
      id = ViewIds.fabFirst;
      ExtendedFloatingActionButton primaryFab =
          (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (primaryFab != null) {
        id = ViewIds.fabSecond;
        ExtendedFloatingActionButton secondaryFab =
            (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
        if (secondaryFab != null) {
          id = ViewIds.fabThird;
          ExtendedFloatingActionButton folderPairFab =
              (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
          if (folderPairFab != null) {
            id = ViewIds.pager;
            ViewPager2 fragmentPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (fragmentPager != null) {
              CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
              id = ViewIds.tabs;
              TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
              if (tabLayout != null) {
                id = ViewIds.toolbar;
                MaterialToolbar toolbar =
                    (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                  return new ActivityTabsBinding((CoordinatorLayout) rootView, appBar, primaryFab,
                      secondaryFab, folderPairFab, fragmentPager, coordinatorLayout, tabLayout, toolbar);
                }
              }
            }
          }
        }
      }
    }
    // Reached only when a lookup fails. For example, if the pager is absent, id is still
    // ViewIds.pager and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ActivityTabsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityTabsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates without attaching and adds the root afterwards. parent must be non-null
    // whenever attachToParent is true, since addView is called on it.
    View root = inflater.inflate(LayoutIds.activityTabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
