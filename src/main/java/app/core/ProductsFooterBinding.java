/*
 * Binds the two text views of the product list footer, found beneath the root, into final fields.
 * It fails with the missing view's name when one is absent, and the root must be a
 * ConstraintLayout.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the footer below the product list.
 */
public final class ProductsFooterBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView helpLink;
    public final TextView messageUniversalAutosync;

    private ProductsFooterBinding(ConstraintLayout rootView, TextView helpLink, TextView messageUniversalAutosync) {
        this.rootView = rootView;
        this.helpLink = helpLink;
        this.messageUniversalAutosync = messageUniversalAutosync;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ProductsFooterBinding inflate(LayoutInflater inflater) {
        // Same as the three-argument form, with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    public static ProductsFooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.productsFooter, parent, false);
        // The footer is attached by hand after inflating with attach false, so the return value is
        // the footer root and not the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProductsFooterBinding bind(View rootView) {
        int id = 0;
        missingId:
        {
            // Each lookup sets id first, so the throw below reports the lookup that failed;
            // helpLink is checked before messageUniversalAutosync.
            id = ViewIds.helpLink;
            TextView helpLink = ViewBindings.findChildViewById(rootView, id);
            if (helpLink == null) {
                break missingId;
            }
            id = ViewIds.messageUniversalAutosync;
            TextView messageUniversalAutosync = ViewBindings.findChildViewById(rootView, id);
            if (messageUniversalAutosync == null) {
                break missingId;
            }
            return new ProductsFooterBinding((ConstraintLayout) rootView, helpLink, messageUniversalAutosync);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view fails with a NullPointerException carrying its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
