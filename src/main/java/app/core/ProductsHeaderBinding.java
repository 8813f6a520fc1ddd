/*
 * Binds the header's single text view to a final field. inflate creates the header, and bind fails
 * with the view's resource name when the view is missing.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the header above the product list.
 */
public final class ProductsHeaderBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView headerText;

    private ProductsHeaderBinding(LinearLayout rootView, TextView headerText) {
        this.rootView = rootView;
        this.headerText = headerText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ProductsHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProductsHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attach stays false here; with true, inflate would return the parent, and bind would then
        // search the parent instead of the header.
        View root = inflater.inflate(LayoutIds.productsHeader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProductsHeaderBinding bind(View rootView) {
        int id = 0;
        missingId:
        {
            id = ViewIds.headerText;
            // Only the root's descendants are searched; a header whose root itself carried this id
            // would not match.
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }
            // The root must be a LinearLayout or the cast throws.
            return new ProductsHeaderBinding((LinearLayout) rootView, headerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
