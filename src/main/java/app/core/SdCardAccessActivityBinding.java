/*
 * Finds the SD card list container by id when the binding is built and keeps it as a final field.
 * Every data binding hook is a no-op or reports no pending work and no change.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the SD card access screen: the list that holds one row per SD card. It has no
 * variables, so there is nothing to bind.
 */
public class SdCardAccessActivityBinding extends ViewDataBinding {
    public final LinearLayout sdCardList;

    public SdCardAccessActivityBinding(DataBindingComponent bindingComponent, View root) {
        // 0 is the count of observed fields, so onFieldChange has nothing to report.
        super(bindingComponent, root, 0);
        sdCardList = root.findViewById(ViewIds.sdCardList);
        // Clears the layout's tag before setRootTag records this binding on the root view.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
