/*
 * Holds the seven child views of one account list row plus the row data to show in them. inflate
 * builds LayoutIds.itemAccount and passes the root to bind. bind looks each child up by its
 * ViewIds entry and throws a NullPointerException naming the first missing id. setItem only stores
 * the row; the views change when executePendingBindings runs afterwards, so both calls are needed
 * in that order, and another executePendingBindings redraws from the last item stored.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.res.ColorStateList;
import androidx.core.widget.ImageViewCompat;
import androidx.viewbinding.ViewBinding;
import com.cylenex.autosync.settings.AccountListActivity;
import androidx.viewbinding.ViewBindings;

/**
 * Views of one row of the account list.
 */
public final class ItemAccountBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LinearLayout rowView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView emailView;
    public final TextView quotaView;
    public final ImageButton menuButton;

    private ItemAccountBinding(LinearLayout rootView, LinearLayout rowView, ImageView iconView, TextView titleView, TextView subtitleView, TextView emailView, TextView quotaView, ImageButton menuButton) {
        this.rootView = rootView;
        this.rowView = rowView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.emailView = emailView;
        this.quotaView = quotaView;
        this.menuButton = menuButton;
    }

    /**
     * Null until setItem is called; while it is null, executePendingBindings leaves the views
     * untouched.
     */
    private AccountListActivity.AccountItem item;
    private int position;
    private boolean singleAccountMode;

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public void setItem(AccountListActivity.AccountItem item) {
        this.item = item;
    }

    public AccountListActivity.AccountItem getItem() {
        return item;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSingleAccountMode(boolean singleAccountMode) {
        this.singleAccountMode = singleAccountMode;
    }

    /**
     * Shows the stored account: icon tinted with its accent colour, title, and the subtitle, email
     * and quota lines, each hidden when empty.
     */
    public void executePendingBindings() {
        AccountListActivity.AccountItem item = this.item;
        if (item == null) {
            return;
        }
        iconView.setImageResource(item.getAccountId());
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(item.getAccentColor()));
        titleView.setText(item.getTitle());
        // Each optional line is set and shown or hidden by its own text, so one row can show a
        // subtitle while its email and quota lines are gone.
        showOptional(subtitleView, item.getSubtitle());
        showOptional(emailView, item.getEmail());
        showOptional(quotaView, item.getQuotaText());
    }

    private static void showOptional(TextView view, String text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so an empty line takes no space. Null and an empty string
        // both hide the view, while a single space counts as text and stays visible.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public static ItemAccountBinding inflate(LayoutInflater inflater) {
        // With no parent, the size attributes on the layout's root are not turned into
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    public static ItemAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but attach set to false gives the root LayoutParams from parent.
        // addView then attaches it when asked, and throws when asked with a null parent.
        View root = inflater.inflate(LayoutIds.itemAccount, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemAccountBinding bind(View rootView) {
        // Tracks the id being looked up, so the error path can name the missing view.
        int id = 0;
        missingId:
        {
            id = ViewIds.rowView;
            // rowView is a child found by id inside the root and is separate from rootView itself.
            LinearLayout rowView = ViewBindings.findChildViewById(rootView, id);
            if (rowView == null) {
                break missingId;
            }
            id = ViewIds.iconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }
            id = ViewIds.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            id = ViewIds.subtitleView;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }
            id = ViewIds.emailView;
            TextView emailView = ViewBindings.findChildViewById(rootView, id);
            if (emailView == null) {
                break missingId;
            }
            id = ViewIds.quotaView;
            TextView quotaView = ViewBindings.findChildViewById(rootView, id);
            if (quotaView == null) {
                break missingId;
            }
            id = ViewIds.menuButton;
            ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }
            // Reached only when all seven lookups succeed; the cast requires the layout's root to
            // be a LinearLayout.
            return new ItemAccountBinding((LinearLayout) rootView, rowView, iconView, titleView, subtitleView, emailView, quotaView, menuButton);
        }
        // The resource name, in package:type/entry form, goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
