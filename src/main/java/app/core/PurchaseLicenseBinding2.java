/*
 * Data binding for a license purchase row that pushes a PurchaseLicenseActivity.License into
 * title, price, period, icon and on-sale views. All state lives in mDirtyFlags, guarded by this:
 * setViewModel sets bit 0x1, invalidateAll sets 0x2, and executeBindings takes and clears the
 * bits, then recomputes texts and visibilities. Bits 0x4 to 0x20 only record, during one pass,
 * which branch the big-deal flag chose.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylenex.autosync.app.PurchaseLicenseActivity;

public class PurchaseLicenseBinding2 extends PurchaseLicenseBinding  {

    /**
     * Puts the divider view's id into slot 9 of the bindings array.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.divider, 9);
    }
    public final LinearLayout mboundView0;
    public final LinearLayout mboundView4;

    public PurchaseLicenseBinding2(BindingComponent bindingComponent, View root) {
        // 10 is the bindings array size, slots 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    public PurchaseLicenseBinding2(BindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[9]
            , (com.cylenex.autosync.app.PriceStrikethroughTextView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[8]
            );
        // The tags that were used to find views are cleared once the views are mapped.
        this.itemTitle.setTag(null);
        this.itemValue.setTag(null);
        this.licenseIcon.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.subtitle.setTag(null);
        this.tvDescription.setTag(null);
        this.tvOnSale.setTag(null);
        this.tvPeriod.setTag(null);
        setRootTag(root);
        // Sets the flags to 0x2, so the first pass also loads the on-sale drawable.
        invalidateAll();
    }

    @Override
    public void setViewModel(PurchaseLicenseActivity.License ViewModel) {
        this.mViewModel = ViewModel;
        // The lock is shared with executeBindings, so this bit is never lost while that method
        // swaps the flags.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared in one locked step; bits set while binding runs are left
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        PurchaseLicenseActivity.License viewModel = this.mViewModel;
        // Either the view-model bit or the invalidate bit forces every derived value to be
        // recomputed.
        long viewModelChanged = dirtyFlags & 0x3L;
        String formattedPrice = null;
        boolean priceVisible = false;
        boolean originalPriceVisible;
        boolean notBigDealMode;
        boolean titleVisible;
        String originalPrice;
        String period;
        int iconRes;
        int iconColor;
        String title;
        String subtitleText;
        boolean bigDealMode;
        boolean periodVisible;
        int badgeTint;
        if (viewModelChanged != 0L) {
            if (viewModel != null) {
                formattedPrice = viewModel.getFormattedPrice();
                originalPrice = viewModel.getOriginalPrice();
                iconRes = viewModel.getIconRes();
                period = viewModel.getPeriod();
                iconColor = viewModel.getIconColor();
                title = viewModel.getTitle();
                bigDealMode = viewModel.isBigDealMode();
                subtitleText = viewModel.getSubtitle();
            } else {
                originalPrice = null;
                period = null;
                title = null;
                subtitleText = null;
                iconRes = 0;
                iconColor = 0;
                bigDealMode = false;
            }
            // 0x10 (not big deal) later allows reading isOnSale from the model; 0x20 marks
            // big-deal mode.
            if (viewModelChanged != 0L) {
                if (bigDealMode) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            originalPriceVisible = originalPrice != null;
            periodVisible = period != null;
            titleVisible = title != null;
            notBigDealMode = !bigDealMode;
            // 0x8 (not big deal) later allows the formatted price to show.
            if ((dirtyFlags & 0x3L) != 0L) {
                if (!bigDealMode) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            // icon color with 0x66 alpha
            badgeTint = (iconColor & 0xffffff) | 0x66000000;
        } else {
            originalPrice = null;
            period = null;
            title = null;
            subtitleText = null;
            originalPriceVisible = false;
            iconRes = 0;
            iconColor = 0;
            periodVisible = false;
            badgeTint = 0;
            titleVisible = false;
            bigDealMode = false;
            notBigDealMode = false;
        }
        // Example: with bigDealMode false and price "9.99", 0x8 is set, so showPrice is true.
        boolean showPrice = (dirtyFlags & 0x8L) != 0L && formattedPrice != null;
        // Parsed as (bit && viewModel != null) ? isOnSale() : false, so a null model is never
        // called.
        boolean onSaleVisible = (dirtyFlags & 0x10L) != 0L && viewModel != null ? viewModel.isOnSale() : false;
        long bindingChanged = dirtyFlags & 0x3L;
        // In big-deal mode the price stays hidden and the on-sale badge is forced visible.
        if (bindingChanged != 0L) {
            if (notBigDealMode) {
                priceVisible = showPrice;
            }
            if (bigDealMode) {
                onSaleVisible = true;
            }
        } else {
            onSaleVisible = false;
        }
        if (bindingChanged != 0L) {
            TextBindings.setText(this.itemTitle, title);
            ViewBindings.setVisible(this.itemTitle, titleVisible);
            ViewBindings.setVisible(this.itemValue, priceVisible);
            TextBindings.setText(this.itemValue, formattedPrice);
            ViewBindings.setImage(this.licenseIcon, iconRes, iconColor);
            ViewBindings.setVisible(this.mboundView4, originalPriceVisible);
            TextBindings.setText(this.subtitle, subtitleText);
            TextBindings.setText(this.tvDescription, originalPrice);
            ViewBindings.setVisible(this.tvOnSale, onSaleVisible);
            TextBindings.setText(this.tvPeriod, period);
            ViewBindings.setVisible(this.tvPeriod, periodVisible);
            // setImageTintList exists only from API 21, so older devices keep the untinted badge.
            if (getBuildSdkInt() >= 21) {
                this.tvOnSale.setImageTintList(TintLists.of(badgeTint));
            }
        }
        // Only invalidateAll sets 0x2, so the drawable is loaded once, not on every view-model
        // change.
        if ((dirtyFlags & 0x2L) != 0L) {
            ImageView view = this.tvOnSale;
            ImageBindings.setDrawable(view, DrawableLoader.load(view.getContext(), DrawableIds.onSaleIcon));
        }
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
     * Replacing the flags with 0x2 still triggers a full pass, because 0x2 lies within the 0x3
     * mask.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x2.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
