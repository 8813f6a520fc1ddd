/*
 * Sets up the footer binding once from the mapped views. After that there is no data to bind, so
 * every rebind call does nothing.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of the account list footer (item_banner): views are found by their binding tags 1 to 5.
 * The upgrade button and the add-account row call the activity through android:onClick.
 */
public class ItemBannerBindingImpl extends ItemBannerBinding {

    public ItemBannerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills six slots from the tagged views under root; the two nulls mean there
        // are no includes and no views found by id alone.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }

    private ItemBannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (LinearLayout) bindings[2],
                (TextView) bindings[3], (TextView) bindings[4], (Button) bindings[5]);
        // setRootTag records this binding on root, so the binding can later be found from the
        // view.
        setRootTag(root);
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is refused by returning false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
