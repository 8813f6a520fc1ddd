/*
 * Data-binding class that finds the views of a form layout and tracks whether a rebind is pending.
 * The constructor collects fourteen views through mapBindings, using sViewsWithIds to place each
 * view id at a fixed array slot. It hands slots 1 to 13 to FormBinding and keeps slot 0 as the
 * root layout. The class declares no bindable variables, so executeBindings only clears
 * dirtyFlags, and hasPendingBindings reports whether any bit is still set. Every access to
 * dirtyFlags happens inside synchronized(this).
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ContentBinding extends FormBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;
    public final CoordinatorLayout rootLayout;

    public ContentBinding(DataBindingComponent dataBindingComponent, View root) {
        // 14 must match the slot count: the root at 0 plus the thirteen ids registered in the
        // static block.
        this(dataBindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(dataBindingComponent, root, 14, null, sViewsWithIds));
    }

    public ContentBinding(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Each cast depends on the slot index chosen in the static block; changing an index there
        // without changing it here breaks the cast or binds the wrong view.
        super(dataBindingComponent, view, 0, (AppBarLayout) objArr[1], (Button) objArr[13], (TextInputEditText) objArr[6], (TextInputLayout) objArr[5], (LinearLayout) objArr[4], (TextView) objArr[3], (TextView) objArr[11], (ProgressBar) objArr[12], (TextInputEditText) objArr[10], (LinearLayout) objArr[9], (TextInputEditText) objArr[8], (TextInputLayout) objArr[7], (MaterialToolbar) objArr[2]);
        // -1 sets every dirty bit. invalidateAll below then narrows the flags to 1.
        this.dirtyFlags = -1L;
        this.rootLayout = (CoordinatorLayout) objArr[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Runs last so that every view field is assigned before a rebind is requested.
        invalidateAll();
    }

    static {
        // Runs after the sViewsWithIds initializer, because static initializers execute in textual
        // order; slot 0 is left for the root.
        sViewsWithIds.put(ViewIds.appBar, 1);
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.headerText, 3);
        sViewsWithIds.put(ViewIds.topFieldGroup, 4);
        sViewsWithIds.put(ViewIds.topInputLayout, 5);
        sViewsWithIds.put(ViewIds.topInput, 6);
        sViewsWithIds.put(ViewIds.middleInputLayout, 7);
        sViewsWithIds.put(ViewIds.middleInput, 8);
        sViewsWithIds.put(ViewIds.bottomFieldGroup, 9);
        sViewsWithIds.put(ViewIds.bottomInput, 10);
        sViewsWithIds.put(ViewIds.statusText, 11);
        sViewsWithIds.put(ViewIds.progressBar, 12);
        sViewsWithIds.put(ViewIds.actionButton, 13);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so this binding accepts no variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to bind, so clearing the flags is all that an execution pass does,
            // and hasPendingBindings then returns false.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    /**
     * Replaces all dirty bits with bit 0 alone, then calls requestRebind after the lock is released.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
