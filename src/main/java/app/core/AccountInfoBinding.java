/*
 * Wraps the inflated account card layout and exposes its title and item container. inflate creates
 * the view without attaching it, optionally adds it to the parent, and then bind looks up each
 * required child by id and throws if one is absent.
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
 * Views of the account card on the status tab.
 */
public final class AccountInfoBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView accountTitle;
    public final LinearLayout itemsContainer;

    private AccountInfoBinding(LinearLayout rootView, TextView accountTitle, LinearLayout itemsContainer) {
        this.rootView = rootView;
        this.accountTitle = accountTitle;
        this.itemsContainer = itemsContainer;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AccountInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AccountInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached returns the layout's own root for bind; when attachToParent is
        // true, the parent must be non-null or addView throws.
        View root = inflater.inflate(LayoutIds.accountInfo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AccountInfoBinding bind(View rootView) {
        // id always holds the id being looked up, so after a break it names the view that was
        // missing.
        int id = 0;
        missingId:
        {
            id = ViewIds.accountTitle;
            TextView accountTitle = ViewBindings.findChildViewById(rootView, id);
            if (accountTitle == null) {
                break missingId;
            }
            id = ViewIds.itemsContainer;
            LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemsContainer == null) {
                break missingId;
            }
            // The root itself is cast to LinearLayout, so a layout whose root has another type
            // fails here with ClassCastException.
            return new AccountInfoBinding((LinearLayout) rootView, accountTitle, itemsContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
