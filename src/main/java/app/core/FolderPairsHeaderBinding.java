/*
 * Binds the header row above the folder pair list, which holds one switch. Inflation uses the
 * parent only for layout params. bind then looks the switch up by id and throws, naming that id,
 * if the layout lacks it.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Views of the header above the folder pair list (the autosync switch).
 */
public final class FolderPairsHeaderBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialSwitch switchView;

    private FolderPairsHeaderBinding(LinearLayout rootView, MaterialSwitch switchView) {
        this.rootView = rootView;
        this.switchView = switchView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FolderPairsHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FolderPairsHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach false makes the inflater return the header itself, which bind needs.
        View root = inflater.inflate(LayoutIds.folderPairsHeader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FolderPairsHeaderBinding bind(View rootView) {
        int id = 0;
        missingId:
        {
            id = ViewIds.switchView;
            MaterialSwitch switchView = ViewBindings.findChildViewById(rootView, id);
            if (switchView == null) {
                break missingId;
            }
            // The cast requires the header's root to be a LinearLayout.
            return new FolderPairsHeaderBinding((LinearLayout) rootView, switchView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
