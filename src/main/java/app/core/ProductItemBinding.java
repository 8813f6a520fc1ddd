/*
 * Looks up the six views of a product row once and keeps them in final fields. inflate creates the
 * row and passes it to bind, which fetches the views in a fixed order and fails on the first one
 * that is absent.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * Views of one product row.
 */
public final class ProductItemBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView itemTitle;
    public final TextView itemDescription;
    public final TextView itemPrice;
    public final TextView itemDiscountMessage;
    public final View itemOwned;
    public final ExtendedFloatingActionButton itemBuyButton;

    private ProductItemBinding(LinearLayout rootView, TextView itemTitle, TextView itemDescription, TextView itemPrice, TextView itemDiscountMessage, View itemOwned, ExtendedFloatingActionButton itemBuyButton) {
        this.rootView = rootView;
        this.itemTitle = itemTitle;
        this.itemDescription = itemDescription;
        this.itemPrice = itemPrice;
        this.itemDiscountMessage = itemDiscountMessage;
        this.itemOwned = itemOwned;
        this.itemBuyButton = itemBuyButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ProductItemBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflater drops the root's layout_ attributes, since there is no
        // parent to build layout params from.
        return inflate(inflater, null, false);
    }

    public static ProductItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding the view afterwards makes inflate return the
        // row's own root, with layout params made for the parent, rather than the parent itself.
        View root = inflater.inflate(LayoutIds.productItem, parent, false);
        if (attachToParent) {
            // attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProductItemBinding bind(View rootView) {
        // id always holds the id being looked up, so after a break the exception names the view
        // that was missing.
        int id = 0;
        missingId:
        {
            id = ViewIds.itemTitle;
            // findChildViewById searches only the root's descendants, never the root itself.
            TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemTitle == null) {
                break missingId;
            }
            id = ViewIds.itemDescription;
            TextView itemDescription = ViewBindings.findChildViewById(rootView, id);
            if (itemDescription == null) {
                break missingId;
            }
            id = ViewIds.itemPrice;
            TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
            if (itemPrice == null) {
                break missingId;
            }
            id = ViewIds.itemDiscountMessage;
            TextView itemDiscountMessage = ViewBindings.findChildViewById(rootView, id);
            if (itemDiscountMessage == null) {
                break missingId;
            }
            id = ViewIds.itemOwned;
            View itemOwned = ViewBindings.findChildViewById(rootView, id);
            if (itemOwned == null) {
                break missingId;
            }
            id = ViewIds.itemBuyButton;
            ExtendedFloatingActionButton itemBuyButton = ViewBindings.findChildViewById(rootView, id);
            if (itemBuyButton == null) {
                break missingId;
            }
            // The cast throws ClassCastException when the root is not a LinearLayout.
            return new ProductItemBinding((LinearLayout) rootView, itemTitle, itemDescription, itemPrice, itemDiscountMessage, itemOwned, itemBuyButton);
        }
        // Reached only through a break; getResourceName turns the numeric id into its package,
        // type and entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
