/*
 * Builds the form2 binding by collecting its tagged views into an array and passing them, each
 * cast to its type, to the superclass. Every binding hook does nothing or returns false, so the
 * activity sets text and listeners on the views directly.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of form2 (the SMB login form): views are found by their binding tags, in the order of
 * the FormBinding2 constructor. It has no variables; the activity fills the views.
 */
public class FormBinding2Impl extends FormBinding2 {
    public FormBinding2Impl(DataBindingComponent bindingComponent, View root) {
        // The array has 21 slots, and indices 1 to 20 are passed on. The two nulls mean no
        // included layouts and no id map, so only views that carry binding tags are collected.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, null));
    }

    private FormBinding2Impl(DataBindingComponent bindingComponent, View root, Object[] b) {
        // The 0 declares no observable fields; a slot with no tagged view arrives here as null.
        super(bindingComponent, root, 0, (AppBarLayout) b[1], (RadioButton) b[2], (TextView) b[3], (RadioGroup) b[4],
                (RadioButton) b[5], (Button) b[6], (TextInputEditText) b[7], (TextInputLayout) b[8], (TextView) b[9],
                (TextView) b[10], (ProgressBar) b[11], (TextInputEditText) b[12], (TextInputLayout) b[13],
                (TextInputEditText) b[14], (TextInputLayout) b[15], (TextInputEditText) b[16], (TextInputLayout) b[17],
                (MaterialToolbar) b[18], (TextInputEditText) b[19], (TextInputLayout) b[20]);
        // Attaches this binding to the root view so it can be retrieved from that view later.
        setRootTag(root);
    }

    // no variables and no expressions: nothing to bind
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override protected void executeBindings() { }
    @Override public boolean hasPendingBindings() { return false; }
    @Override public void invalidateAll() { }
}
