/*
 * Holds the recent changes card's root LinearLayout and its four count text views. inflate builds
 * the layout and passes it to bind. bind looks up each required view and either returns a binding
 * or throws, naming the first id it could not find.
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
 * Views of the recent changes card.
 */
public final class RecentChangesBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView uploadsText;
    public final TextView downloadsText;
    public final TextView deletesText;
    public final TextView conflictsText;

    /**
     * The constructor is private, so bind is the only way to get an instance, and it does so only
     * after every view was found.
     */
    private RecentChangesBinding(LinearLayout rootView, TextView uploadsText, TextView downloadsText, TextView deletesText, TextView conflictsText) {
        this.rootView = rootView;
        this.uploadsText = uploadsText;
        this.downloadsText = downloadsText;
        this.deletesText = deletesText;
        this.conflictsText = conflictsText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RecentChangesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecentChangesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false still uses parent to build layout params, and the view is added by
        // hand below. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(LayoutIds.recentChanges, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecentChangesBinding bind(View rootView) {
        // id always holds the id looked up last, so after a break it names the missing view.
        int id = 0;
        missingId:
        {
            id = ViewIds.uploadsText;
            // findChildViewById searches the children of rootView, so the root itself never
            // matches.
            TextView uploadsText = ViewBindings.findChildViewById(rootView, id);
            if (uploadsText == null) {
                break missingId;
            }
            id = ViewIds.downloadsText;
            TextView downloadsText = ViewBindings.findChildViewById(rootView, id);
            if (downloadsText == null) {
                break missingId;
            }
            id = ViewIds.deletesText;
            TextView deletesText = ViewBindings.findChildViewById(rootView, id);
            if (deletesText == null) {
                break missingId;
            }
            id = ViewIds.conflictsText;
            TextView conflictsText = ViewBindings.findChildViewById(rootView, id);
            if (conflictsText == null) {
                break missingId;
            }
            // The root must be a LinearLayout; any other type throws ClassCastException here.
            return new RecentChangesBinding((LinearLayout) rootView, uploadsText, downloadsText, deletesText, conflictsText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
