package androidx.databinding;

import android.view.View;

/**
 * The app's layout-to-binding lookup, the class the data binding compiler generates for an app:
 * DataBindingUtil reads it to bind the layouts the screens inflate through DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == app.core.LayoutIds.purchaseLicenseActivity) return new app.core.PurchaseLicenseActivityBinding(component, view);
        if (layoutId == app.core.LayoutIds.purchaseLicenseItem) return new app.core.PurchaseLicenseItemBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
