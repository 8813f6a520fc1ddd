package androidx.databinding;

import android.view.View;

import app.core.AppLockBinding;
import app.core.LayoutIds;

/**
 * The app's layout-to-binding lookup, the class the data binding compiler generates for an app:
 * DataBindingUtil reads it to bind the layouts the screens inflate through DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == LayoutIds.activityAppLock) return new AppLockBinding(component, view);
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
