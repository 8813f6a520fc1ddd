/*
 * Data-binding class for a form screen with an app bar, five text inputs, a two-option radio
 * group, a status line, a progress bar and a submit button. The static table maps each child view
 * id to its slot in the 21-entry array that mapBindings fills. The second constructor casts slots
 * 1 to 20 into the base class fields and takes slot 0 as the root layout. Because the layout has
 * no bound expressions, the dirty flags only record whether executeBindings has run since the last
 * markDirty.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class FormFieldsBinding
        extends FormFieldsBindingBase {

    /**
     * Slot 0 is left out of this table and is read as the root layout by the constructor, so the
     * indexes here run from 1 to 20.
     */
    public static final SparseIntArray viewIdToIndex;

    static {
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(ViewIds.appBar, 1);
        viewIdToIndex.put(ViewIds.toolbar, 2);
        viewIdToIndex.put(ViewIds.headerText, 3);
        viewIdToIndex.put(ViewIds.firstFieldLayout, 4);
        viewIdToIndex.put(ViewIds.firstFieldInput, 5);
        viewIdToIndex.put(ViewIds.secondFieldLayout, 6);
        viewIdToIndex.put(ViewIds.secondFieldInput, 7);
        viewIdToIndex.put(ViewIds.thirdFieldLayout, 8);
        viewIdToIndex.put(ViewIds.thirdFieldInput, 9);
        viewIdToIndex.put(ViewIds.optionLabel, 10);
        viewIdToIndex.put(ViewIds.optionGroup, 11);
        viewIdToIndex.put(ViewIds.firstOption, 12);
        viewIdToIndex.put(ViewIds.secondOption, 13);
        viewIdToIndex.put(ViewIds.fourthFieldLayout, 14);
        viewIdToIndex.put(ViewIds.fourthFieldInput, 15);
        viewIdToIndex.put(ViewIds.fifthFieldLayout, 16);
        viewIdToIndex.put(ViewIds.fifthFieldInput, 17);
        viewIdToIndex.put(ViewIds.statusText, 18);
        viewIdToIndex.put(ViewIds.progressBar, 19);
        viewIdToIndex.put(ViewIds.submitButton, 20);
    }

    public final CoordinatorLayout rootLayout;

    /**
     * Starts with every bit set; the constructor's markDirty then narrows it to the single bit 1.
     */
    public long dirtyFlags = -1L;

    public FormFieldsBinding(BindingComponent bindingComponent,
                             View root) {
        this(bindingComponent, root,
                androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 21, null, viewIdToIndex));
    }

    public FormFieldsBinding(BindingComponent bindingComponent,
                             View root,
                             Object[] objects) {
        super(bindingComponent, root, 0, (AppBarLayout)objects[1],
                (RadioButton)objects[12], (TextView)objects[10], (RadioGroup)objects[11],
                (RadioButton)objects[13], (Button)objects[20], (TextInputEditText)objects[9],
                (TextInputLayout)objects[8], (TextView)objects[3], (TextView)objects[18],
                (ProgressBar)objects[19], (TextInputEditText)objects[17],
                (TextInputLayout)objects[16], (TextInputEditText)objects[7],
                (TextInputLayout)objects[6], (TextInputEditText)objects[5],
                (TextInputLayout)objects[4], (MaterialToolbar)objects[2],
                (TextInputEditText)objects[15], (TextInputLayout)objects[14]);
        this.rootLayout = (CoordinatorLayout)objects[0];
        // The root's tag is cleared before setRootTag attaches this binding to the root view, and
        // markDirty then schedules the first executeBindings.
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    // Clears the dirty flags; this layout has no bound expressions to apply.
    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    // Reports whether any dirty flag is still set.
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirty() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings report true until executeBindings resets
            // the flags to zero.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
