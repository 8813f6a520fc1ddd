/*
 * Looks up the subtitle, list and cancel button once in the constructor and keeps them in final
 * fields. The binding has no variables or observed fields, so every hook is empty or answers false
 * and a rebind never changes the views.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the dir_chooser layout: a subtitle, the listing and the button row. It has no
 * variables, so there is nothing to bind.
 */
public class ListFormBinding extends ViewDataBinding {
    public final TextView subtitleView;
    public final ListView itemList;
    public final Button cancelButton;

    public ListFormBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.subtitleView = root.findViewById(R.id.subtitleView);
        this.itemList = root.findViewById(R.id.itemList);
        this.cancelButton = root.findViewById(R.id.cancelButton);
        // setRootTag tags the root with this binding, so the data binding library can find the
        // binding again from the view.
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
