/*
 * Binds a scroll layout. The root's views are gathered into a six-slot array that fills the
 * superclass fields, and one dirty bit drives a rebind that sets a tinted compound drawable on
 * iconText. invalidateAll sets the bit and requests a rebind; executeBindings takes and clears it
 * under the object lock, then applies the drawable.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScrollLayoutBindingImpl extends ScrollLayoutBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ScrollView scrollView;

    static {
        // Maps each view id to its slot in the bindings array; slots 0 and 1 have no entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.detailText, 2);
        sViewsWithIds.put(ViewIds.primaryButton, 3);
        sViewsWithIds.put(ViewIds.secondaryButton, 4);
        sViewsWithIds.put(ViewIds.extraButton, 5);
    }

    public ScrollLayoutBindingImpl(@Nullable BindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public ScrollLayoutBindingImpl(BindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes slots 2, 4, 5, 3, 1 in that order, so changing the table or this
        // argument order changes which view each field receives.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (Button) bindings[4]
            , (Button) bindings[5]
            , (Button) bindings[3]
            , (TextView) bindings[1]
            );
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.iconText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing happen in one locked step, so a bit that a concurrent invalidateAll
        // sets afterwards survives for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int VR_error = 0;
        if ((dirtyFlags & 0x1L) != 0) {
            VR_error = StringIds.iconTint;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            ViewHelper.setTintedCompoundDrawables(this.iconText, VR_error, 0);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
