/*
 * Data binding for a screen with an app bar, toolbar, title, three input fields with their
 * layouts, a status text, a progress bar and an action button. The views are only mapped into the
 * superclass fields; the layout declares no variables or observed fields, so a binding pass just
 * clears mDirtyFlags. The constructor maps the views, clears the root tag and calls invalidateAll,
 * which marks one pending pass.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;

public class ToolbarLayoutBinding2 extends AccountSetupBinding {

    /**
     * Maps twelve view ids to slots 1 to 12; slot 0 is the root CoordinatorLayout, read from
     * bindings[0].
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.appBar, 1);
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.titleText, 3);
        sViewsWithIds.put(ViewIds.secondInputLayout, 4);
        sViewsWithIds.put(ViewIds.secondInput, 5);
        sViewsWithIds.put(ViewIds.thirdInputLayout, 6);
        sViewsWithIds.put(ViewIds.thirdInput, 7);
        sViewsWithIds.put(ViewIds.firstInputLayout, 8);
        sViewsWithIds.put(ViewIds.firstInput, 9);
        sViewsWithIds.put(ViewIds.statusText, 10);
        sViewsWithIds.put(ViewIds.progressBar, 11);
        sViewsWithIds.put(ViewIds.actionButton, 12);
    }
    public final CoordinatorLayout mboundView0;

    public ToolbarLayoutBinding2(DataBindingComponent bindingComponent, View root) {
        // 13 is the bindings array size, slots 0 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }
    /**
     * The superclass takes views in its own order, not slot order; for example, slot 12, the
     * button, is passed second.
     */
    public ToolbarLayoutBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (android.widget.Button) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ProgressBar) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind, so clearing the flags is the whole pass and makes
        // hasPendingBindings false.
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any flags with 0x1 and then schedules a pass.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x1.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
