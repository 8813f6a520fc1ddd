/*
 * Maps a layout id to the binding object that wraps an inflated single-root view of that layout.
 * Only getDataBinder for one view does any work: it compares the id against the LayoutIds
 * constants in turn and builds the matching binding from the given component and view. The
 * overload for several root views, the tag lookup and the id-to-name conversion report nothing
 * found for every input.
 */
package androidx.databinding;

import android.view.View;

import app.core.AccountEditBindingImpl;
import app.core.ConnectAccountActivityBinding;
import app.core.ItemBannerBindingImpl;
import app.core.AppLockBinding;
import app.core.EntryBinding;
import app.core.LayoutIds;
import app.core.ListFormBinding;
import app.core.LocalStorageBinding;

/**
 * The app's layout-to-binding lookup, the class the data binding compiler generates for an app:
 * DataBindingUtil reads it to bind the layouts the screens inflate through DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Checks run top to bottom and the first matching id wins, so if two constants held the
        // same value only the earlier binding would ever be built.
        if (layoutId == LayoutIds.connectAccountItem) return new ConnectAccountActivityBinding(component, view);
        if (layoutId == LayoutIds.itemBanner) return new ItemBannerBindingImpl(component, view);
        if (layoutId == LayoutIds.accountEdit) return new AccountEditBindingImpl(component, view);
        if (layoutId == LayoutIds.form2) return new app.core.FormBinding2Impl(component, view);
        if (layoutId == LayoutIds.purchaseLicenseActivity) return new app.core.PurchaseLicenseActivityBinding(component, view);
        if (layoutId == LayoutIds.purchaseLicenseItem) return new app.core.ItemPurchaseBinding(component, view);
        if (layoutId == LayoutIds.activityAppLock) return new AppLockBinding(component, view);
        if (layoutId == LayoutIds.activityForm) return new app.core.ContentBinding(component, view);
        // folder choosers
        if (layoutId == LayoutIds.dirChooser) return new ListFormBinding(component, view);
        if (layoutId == LayoutIds.entry) return new EntryBinding(component, view);
        if (layoutId == LayoutIds.localStorage) return new LocalStorageBinding(component, view);
        if (layoutId == LayoutIds.account_setup) return new app.core.ToolbarLayoutBinding2(component, view);
        if (layoutId == LayoutIds.login_form) return new app.core.FormBinding3Impl(component, view);
        // An id that matches none of the constants yields null instead of a binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Returning 0 means no layout is known for any tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
