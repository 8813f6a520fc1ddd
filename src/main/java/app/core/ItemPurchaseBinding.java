/*
 * Finds its six views by id in the constructor and draws the stored PurchaseItem in
 * executeBindings. setItem and invalidateAll mark the binding dirty and call requestRebind, so the
 * data binding framework runs executeBindings later instead of at once; hasPendingBindings reports
 * that flag. dirty and item are read and written under the binding's own lock. A setItem that
 * arrives while a bind is running therefore marks the binding dirty again and schedules another
 * pass.
 */
package app.core;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.app.PurchaseLicenseActivity;

/**
 * Binding for one row of the purchase screen. setItem stores the row and requests a rebind; the
 * optional lines are hidden while their text is null.
 */
public class ItemPurchaseBinding extends ViewDataBinding {
    public final ImageView itemIcon;
    public final TextView itemName;
    public final TextView itemQuantity;
    public final TextView itemStatus;
    public final TextView itemOriginalPrice;
    public final TextView itemDiscount;
    private PurchaseLicenseActivity.PurchaseItem item;
    /**
     * Stays true from construction until executeBindings clears it.
     */
    private boolean dirty = true;

    public ItemPurchaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        itemIcon = root.findViewById(ViewIds.itemIcon);
        itemName = root.findViewById(ViewIds.itemName);
        itemQuantity = root.findViewById(ViewIds.itemQuantity);
        itemStatus = root.findViewById(ViewIds.itemStatus);
        itemOriginalPrice = root.findViewById(ViewIds.itemOriginalPrice);
        itemDiscount = root.findViewById(ViewIds.itemDiscount);
        // The strike-through is set once here and kept, so every original price shown is drawn
        // crossed out.
        itemOriginalPrice.setPaintFlags(itemOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The layout's own tag is cleared before setRootTag records this binding on root.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public PurchaseLicenseActivity.PurchaseItem getItem() {
        return item;
    }

    public void setItem(PurchaseLicenseActivity.PurchaseItem item) {
        this.item = item;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        PurchaseLicenseActivity.PurchaseItem row;
        synchronized (this) {
            dirty = false;
            row = item;
        }
        // With no item yet, the views keep their layout text.
        if (row == null) {
            return;
        }
        ViewHelper.setTintedImage(itemIcon, row.getImageRes(), row.getIconRes());
        itemName.setText(row.getDisplayName());
        setOptionalText(itemQuantity, row.getQuantityText());
        setOptionalText(itemStatus, row.getStatusText());
        setOptionalText(itemOriginalPrice, row.getOriginalPrice());
        setOptionalText(itemDiscount, row.getDiscountLabel());
    }

    private static void setOptionalText(TextView view, String text) {
        view.setText(text);
        // Only null hides the view; an empty string keeps it shown with no text.
        ViewHelper.setVisible(view, text != null);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
