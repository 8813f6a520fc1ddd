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

/**
 * Typed references to the views of the tabs layout; every field is non-null once bind returns.
 */
public final class ActivityTabsBinding {
  public final AppBarLayout appBar;

  public final CoordinatorLayout coordinator;

  public final ExtendedFloatingActionButton fabFirst;

  public final ExtendedFloatingActionButton fabSecond;

  public final ExtendedFloatingActionButton fabThird;

  public final ViewPager2 pager;

  public final CoordinatorLayout rootView;

  public final TabLayout tabs;

  public final MaterialToolbar toolbar;

  public ActivityTabsBinding(CoordinatorLayout rootView, AppBarLayout appBar,
      ExtendedFloatingActionButton fabFirst, ExtendedFloatingActionButton fabSecond,
      ExtendedFloatingActionButton fabThird, ViewPager2 pager, CoordinatorLayout coordinator,
      TabLayout tabs, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.fabFirst = fabFirst;
    this.fabSecond = fabSecond;
    this.fabThird = fabThird;
    this.pager = pager;
    this.coordinator = coordinator;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  /**
   * Looks up each required view in a fixed order and stops at the first one missing. id is set
   * before every lookup, so the error names the view that failed.
   */
  public static ActivityTabsBinding bind(View rootView) {
    int id;
    id = ViewIds.appBar;
    AppBarLayout appBar = (AppBarLayout) ViewBindingUtils.findChildViewById(rootView, id);
    if (appBar != null) {
      id = ViewIds.fabFirst;
      ExtendedFloatingActionButton fabFirst =
          (ExtendedFloatingActionButton) ViewBindingUtils.findChildViewById(rootView, id);
      if (fabFirst != null) {
        id = ViewIds.fabSecond;
        ExtendedFloatingActionButton fabSecond =
            (ExtendedFloatingActionButton) ViewBindingUtils.findChildViewById(rootView, id);
        if (fabSecond != null) {
          id = ViewIds.fabThird;
          ExtendedFloatingActionButton fabThird =
              (ExtendedFloatingActionButton) ViewBindingUtils.findChildViewById(rootView, id);
          if (fabThird != null) {
            id = ViewIds.pager;
            ViewPager2 pager = (ViewPager2) ViewBindingUtils.findChildViewById(rootView, id);
            if (pager != null) {
              // The coordinator is the root itself, so it needs no lookup or null check; a root of
              // any other type fails this cast.
              CoordinatorLayout coordinator = (CoordinatorLayout) rootView;
              id = ViewIds.tabs;
              TabLayout tabs = (TabLayout) ViewBindingUtils.findChildViewById(rootView, id);
              if (tabs != null) {
                id = ViewIds.toolbar;
                MaterialToolbar toolbar =
                    (MaterialToolbar) ViewBindingUtils.findChildViewById(rootView, id);
                if (toolbar != null) {
                  return new ActivityTabsBinding((CoordinatorLayout) rootView, appBar, fabFirst,
                      fabSecond, fabThird, pager, coordinator, tabs, toolbar);
                }
              }
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ActivityTabsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityTabsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated detached, then added by hand, so the binding is rooted at the inflated view
    // rather than at the parent. parent must be non-null when attachToParent is true.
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
