/*
 * Data-binding holder for one license offer on the purchase screen: title, price, icon, subtitle,
 * description, images and footer. It also has a License variable, which subclasses supply through
 * setLicense.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.app.PriceStrikethroughTextView;
import com.cylenex.autosync.app.PurchaseLicenseActivity;

public abstract class PurchaseLicenseBinding extends ViewDataBinding {
    public final TextView descriptionView;

    public final View divider;

    public final TextView footerView;

    public final ImageView iconView;

    public final PriceStrikethroughTextView priceView;

    /**
     * Not final and not assigned in the constructor, so it stays null until something sets it.
     */
    public PurchaseLicenseActivity.License license;

    public final TextView subtitleView;

    public final ImageView topImage;

    public final TextView topTitle;

    public PurchaseLicenseBinding(
            Object object,
            View view,
            int n,
            TextView textView,
            View view2,
            PriceStrikethroughTextView textView2,
            ImageView imageView,
            TextView textView3,
            TextView textView4,
            ImageView imageView2,
            TextView textView5
    ) {
        super(object, view, n);

        // The views must arrive in this order: textView is the title, view2 the divider, textView2
        // the price, imageView the icon, textView3 the subtitle, textView4 the description,
        // imageView2 the top image and textView5 the footer.
        topTitle = textView;
        divider = view2;
        priceView = textView2;
        iconView = imageView;
        subtitleView = textView3;
        descriptionView = textView4;
        topImage = imageView2;
        footerView = textView5;
    }

    public abstract void setLicense(PurchaseLicenseActivity.License license);
}
