/*
 * Binds the footer row of the folder pair list: a hint text and two buttons, found by id with the
 * same stop-at-first-miss lookup as the other row bindings. The pair count set through setModelId
 * affects the hint only when executePendingBindings runs. setEnabledState just stores a flag that
 * getEnabledState hands back.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the footer below the folder pair list.
 */
public final class FolderPairsFooterBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView emptyText;
    public final Button primaryButton;
    public final Button secondaryButton;

    private FolderPairsFooterBinding(LinearLayout rootView, TextView emptyText, Button primaryButton, Button secondaryButton) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    /**
     * Starts at 0, so a footer whose executePendingBindings runs before setModelId shows the hint.
     */
    private int modelId;
    private boolean enabledState;

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Number of folder pairs shown above the footer.
     */
    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setEnabledState(boolean enabledState) {
        this.enabledState = enabledState;
    }

    public boolean getEnabledState() {
        return enabledState;
    }

    /**
     * Shows the empty-list hint only while there is no folder pair.
     */
    public void executePendingBindings() {
        // GONE rather than INVISIBLE, so the hidden hint takes no space; any non-zero count hides
        // it, whether 3 or a negative value.
        emptyText.setVisibility(modelId == 0 ? View.VISIBLE : View.GONE);
    }

    public static FolderPairsFooterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FolderPairsFooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach false keeps the returned view the footer itself, which bind needs; the parent
        // only supplies layout params.
        View root = inflater.inflate(LayoutIds.folderPairsFooter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FolderPairsFooterBinding bind(View rootView) {
        // Tracks the id being looked up, so the exception names the missing view.
        int id = 0;
        missingId:
        {
            id = ViewIds.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }
            id = ViewIds.primaryButton;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }
            id = ViewIds.secondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }
            // The cast requires the footer layout's root to be a LinearLayout.
            return new FolderPairsFooterBinding((LinearLayout) rootView, emptyText, primaryButton, secondaryButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
