package androidx.databinding;

import android.view.View;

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
        // folder choosers
        if (layoutId == LayoutIds.dirChooser) return new ListFormBinding(component, view);
        if (layoutId == LayoutIds.entry) return new EntryBinding(component, view);
        if (layoutId == LayoutIds.localStorage) return new LocalStorageBinding(component, view);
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
