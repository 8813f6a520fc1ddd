/*
 * Holds the eight views of one folder pair row and fills them from a stored pair. A caller
 * inflates or binds a row view, which looks up each required child by id and stops at the first id
 * it can't find. The caller then hands over a pair and a colour, and only executePendingBindings
 * writes them into the views. The pair and the colour are plain fields with no change tracking, so
 * the views show nothing new until that call runs again.
 */
package app.core;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.TextViewCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Views of one folder pair row. setFolderPair and setThemeColor store the values;
 * executePendingBindings shows them.
 */
public final class FolderPairItemBinding implements ViewBinding {
    /**
     * The inflated row itself, returned by getRoot; the public fields below are its descendants.
     */
    private final LinearLayout rootView;
    public final LinearLayout itemContainer;
    public final TextView folderPairName;
    public final TextView folderPairLocalFolder;
    public final TextView folderPairRemoteFolder;
    public final TextView folderPairSyncMethod;
    public final MaterialSwitch enabledSwitch;
    public final ImageButton menuButton;
    /**
     * Set by setFolderPair and read only when executePendingBindings runs; it stays null until a
     * pair is set.
     */
    private FolderPair folderPair;
    /**
     * Defaults to 0, which as an ARGB colour is fully transparent, so the remote folder icon's
     * tint is invisible unless setThemeColor runs before executePendingBindings.
     */
    private int themeColor;

    private FolderPairItemBinding(LinearLayout rootView, LinearLayout itemContainer, TextView folderPairName, TextView folderPairLocalFolder, TextView folderPairRemoteFolder, TextView folderPairSyncMethod, MaterialSwitch enabledSwitch, ImageButton menuButton) {
        this.rootView = rootView;
        this.itemContainer = itemContainer;
        this.folderPairName = folderPairName;
        this.folderPairLocalFolder = folderPairLocalFolder;
        this.folderPairRemoteFolder = folderPairRemoteFolder;
        this.folderPairSyncMethod = folderPairSyncMethod;
        this.enabledSwitch = enabledSwitch;
        this.menuButton = menuButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public void setFolderPair(FolderPair folderPair) {
        this.folderPair = folderPair;
    }

    public FolderPair getFolderPair() {
        return folderPair;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Shows the stored pair: name, the cached local and remote paths (or the folders when no
     * cache is set), the sync method and the enabled state; the remote folder icon is tinted with
     * the theme colour.
     */
    public void executePendingBindings() {
        FolderPair pair = this.folderPair;
        // With no pair, the views keep whatever they showed before, so a reused row still shows
        // its previous pair's values.
        if (pair == null) {
            return;
        }
        folderPairName.setText(pair.getName());
        // A non-null cache wins even when it is empty; with cache null and folder "/sdcard/Docs",
        // the row shows "/sdcard/Docs".
        folderPairLocalFolder.setText(pair.getLocalPathCache() != null ? pair.getLocalPathCache() : pair.getLocalFolder());
        folderPairRemoteFolder.setText(pair.getRemotePathCache() != null ? pair.getRemotePathCache() : pair.getRemoteFolder());
        // The label is resolved with the row's own context, so it follows that context's
        // resources.
        folderPairSyncMethod.setText(SyncMethod.Companion.getLabel(rootView.getContext(), pair.getSyncMethod()));
        enabledSwitch.setChecked(pair.isEnabled());
        // The tint is applied on every call, so a changed theme colour takes effect at the next
        // executePendingBindings.
        TextViewCompat.setCompoundDrawableTintList(folderPairRemoteFolder, ColorStateList.valueOf(themeColor));
    }

    public static FolderPairItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FolderPairItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false makes the inflater return the row itself rather than the
        // parent, while the parent still supplies layout params; attaching is then done by hand.
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(LayoutIds.folderPairItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FolderPairItemBinding bind(View rootView) {
        // Holds the id last looked up, so when the block is left early this variable names the
        // first view that was not found.
        int id = 0;
        missingId:
        {
            id = ViewIds.itemContainer;
            LinearLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemContainer == null) {
                break missingId;
            }
            id = ViewIds.folderPairName;
            TextView folderPairName = ViewBindings.findChildViewById(rootView, id);
            if (folderPairName == null) {
                break missingId;
            }
            id = ViewIds.folderPairLocalFolder;
            TextView folderPairLocalFolder = ViewBindings.findChildViewById(rootView, id);
            if (folderPairLocalFolder == null) {
                break missingId;
            }
            id = ViewIds.folderPairRemoteFolder;
            TextView folderPairRemoteFolder = ViewBindings.findChildViewById(rootView, id);
            if (folderPairRemoteFolder == null) {
                break missingId;
            }
            id = ViewIds.folderPairSyncMethod;
            TextView folderPairSyncMethod = ViewBindings.findChildViewById(rootView, id);
            if (folderPairSyncMethod == null) {
                break missingId;
            }
            id = ViewIds.enabledSwitch;
            MaterialSwitch enabledSwitch = ViewBindings.findChildViewById(rootView, id);
            if (enabledSwitch == null) {
                break missingId;
            }
            id = ViewIds.menuButton;
            ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }
            // Reached only when all seven views exist; the cast throws ClassCastException if the
            // row's root is not a LinearLayout.
            return new FolderPairItemBinding((LinearLayout) rootView, itemContainer, folderPairName, folderPairLocalFolder, folderPairRemoteFolder, folderPairSyncMethod, enabledSwitch, menuButton);
        }
        // Turns the id into its resource name for the message, so the exception names the required
        // view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
