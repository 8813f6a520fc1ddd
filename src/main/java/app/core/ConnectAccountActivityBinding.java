/*
 * Binds an account item to a row layout through Android data binding. The constructor gathers the
 * views, while setItem and invalidateAll set bits in dirtyFlags and request a rebind.
 * executeBindings then clears those bits and writes the item's name, icon and tint onto the text
 * view. Bit 1 marks a changed item and bit 2 a full invalidate. setItem, invalidateAll,
 * hasPendingBindings and executeBindings touch dirtyFlags under the instance lock.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cylenex.autosync.settings.ConnectAccountActivity;

public class ConnectAccountActivityBinding extends ConnectAccountItemBinding {
    /**
     * Maps the secondaryView id to slot 2 of the array mapBindings fills, which the three-argument
     * constructor casts as the superclass's extra view.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(ViewIds.secondaryView, 2);
    }

    public final LinearLayout rootLayout;
    public long dirtyFlags;

    public ConnectAccountActivityBinding(DataBindingComponent dataBindingComponent, View root) {
        // Asks mapBindings for 3 slots; the next constructor reads slot 0 as the root
        // LinearLayout, slot 1 as the name TextView and slot 2 as the view from viewIdMap.
        this(dataBindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(dataBindingComponent, root, 3, null, viewIdMap));
    }

    public ConnectAccountActivityBinding(DataBindingComponent dataBindingComponent, View root, Object[] objects) {
        super(dataBindingComponent, root, 0, (View) objects[2], (TextView) objects[1]);
        // Starts with every bit set so hasPendingBindings() reports pending work before the first bind.
        this.dirtyFlags = -1L;
        this.rootLayout = (LinearLayout) objects[0];
        this.rootLayout.setTag(null);
        this.nameView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with bit 2 and requests a rebind, so the first
        // executeBindings writes the views even while the item is still null.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Takes and clears the flags in one locked step, so a setItem arriving mid-bind sets fresh
        // bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ConnectAccountActivity.AccountItem accountItem = this.item;
        String accountItemName = null;
        int iconRes = 0;
        int iconColor = 0;
        // Mask 3 covers bit 1 from setItem and bit 2 from invalidateAll; after invalidateAll, 2 &
        // 3 = 2, so the views update. With a null item the name is set to null and icon and color
        // stay 0, clearing the row.
        if ((dirtyFlags & 3L) != 0 && accountItem != null) {
            accountItemName = accountItem.getName();
            iconRes = accountItem.getIconRes();
            iconColor = accountItem.getColor();
        }
        if ((dirtyFlags & 3L) != 0) {
            TextViewBindingAdapter.setText(nameView, accountItemName);
            ViewHelper.setTintedCompoundDrawables(nameView, iconRes, iconColor);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void setItem(ConnectAccountActivity.AccountItem accountItem) {
        this.item = accountItem;
        // Bit 1 is set under the lock before the rebind request, so the scheduled pass sees it.
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than OR-ing, dropping other pending bits; since executeBindings
            // treats bit 2 like bit 1, a full bind still happens.
            dirtyFlags = 2L;
        }
        requestRebind();
    }
}
