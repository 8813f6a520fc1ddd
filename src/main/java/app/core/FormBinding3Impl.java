/*
 * Builds the login_form binding from views located by id. The static map gives each view id a slot
 * in a 13-element array, which is then cast slot by slot into the FormBinding3 constructor. With
 * no variables or expressions, every update hook does nothing and reports no pending work.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of login_form (the Nextcloud/ownCloud sign-in): views are found by id, in the order of
 * the FormBinding3 constructor. It binds no expressions.
 */
public class FormBinding3Impl extends FormBinding3 {
    /**
     * Filled once at class load and shared by all instances; keys are view ids, and values are
     * array slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.appBar, 1);
        sViewsWithIds.put(ViewIds.connectButton, 2);
        sViewsWithIds.put(ViewIds.description, 3);
        sViewsWithIds.put(ViewIds.errorMessage, 4);
        sViewsWithIds.put(ViewIds.progressBar, 5);
        sViewsWithIds.put(ViewIds.username, 6);
        sViewsWithIds.put(ViewIds.usernameLayout, 7);
        sViewsWithIds.put(ViewIds.password, 8);
        // Slot 9 has no id here, so only a binding tag in the layout can fill it; otherwise null
        // reaches the constructor.
        sViewsWithIds.put(ViewIds.toolbar, 10);
        sViewsWithIds.put(ViewIds.server, 11);
        sViewsWithIds.put(ViewIds.serverLayout, 12);
    }

    public FormBinding3Impl(DataBindingComponent bindingComponent, View root) {
        // The 13 slots cover indices 0 to 12; no included layouts are passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private FormBinding3Impl(DataBindingComponent bindingComponent, View root, Object[] b) {
        super(bindingComponent, root, 0, (com.google.android.material.appbar.AppBarLayout) b[1],
                (android.widget.Button) b[2], (android.widget.TextView) b[3], (android.widget.TextView) b[4],
                (android.widget.ProgressBar) b[5], (com.google.android.material.textfield.TextInputEditText) b[6],
                (com.google.android.material.textfield.TextInputLayout) b[7],
                (com.google.android.material.textfield.TextInputEditText) b[8],
                (com.google.android.material.textfield.TextInputLayout) b[9],
                (com.google.android.material.appbar.MaterialToolbar) b[10],
                (com.google.android.material.textfield.TextInputEditText) b[11],
                (com.google.android.material.textfield.TextInputLayout) b[12]);
        // Attaches this binding to the root view so it can be retrieved from that view later.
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
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
