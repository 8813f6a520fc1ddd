/*
 * Looks up the purchase screen's scroll view, list and text views by id once, when the binding is
 * built, and exposes them as final fields. Every data binding hook is empty or reports nothing
 * pending, because the layout declares no variables and no observed fields.
 */
package app.core;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the purchase screen. It binds no variables; the activity fills the views itself.
 */
public class PurchaseLicenseActivityBinding extends ViewDataBinding {
    public final ScrollView scrollView;
    public final ListView itemListView;
    public final TextView subscribeTitle;
    public final TextView subscribePrice;
    public final TextView subscribeInfo;
    public final TextView allAccessTitle;
    public final TextView allAccessInfo;
    public final TextView helpLink;

    public PurchaseLicenseActivityBinding(DataBindingComponent bindingComponent, View root) {
        // 0 is the count of observed fields, which is why onFieldChange has nothing to report.
        super(bindingComponent, root, 0);
        scrollView = root.findViewById(ViewIds.scrollView);
        itemListView = root.findViewById(ViewIds.itemListView);
        subscribeTitle = root.findViewById(ViewIds.subscribeTitle);
        subscribePrice = root.findViewById(ViewIds.subscribePrice);
        subscribeInfo = root.findViewById(ViewIds.subscribeInfo);
        allAccessTitle = root.findViewById(ViewIds.allAccessTitle);
        allAccessInfo = root.findViewById(ViewIds.allAccessInfo);
        helpLink = root.findViewById(ViewIds.helpLink);
        // Clears the tag the inflated layout carries, then setRootTag stores this binding on the
        // root view.
        root.setTag(null);
        setRootTag(root);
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller the variable id is unknown, since no variables are
        // declared.
        return false;
    }
}
