/*
 * Holds the views of the folder pair edit screen and fills some of them from a FolderPair. inflate
 * inflates the layout without attaching, optionally adds the root to the parent itself, and hands
 * the root to bind. bind finds every required view by id in a fixed order and builds the binding
 * only when all fifty-five are present; the first missing view stops the search, and its resource
 * name goes into a NullPointerException. After binding, setFolderPair copies a pair's values into
 * text fields and check boxes and keeps the pair for getFolderPair, while setIconTint colors the
 * drawables of the two folder fields.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.content.res.ColorStateList;
import androidx.core.widget.TextViewCompat;
import androidx.viewbinding.ViewBinding;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.util.StorageUtils;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the folder pair edit screen.
 */
public final class FolderPairBinding implements ViewBinding {
    /**
     * This is the inflated layout's root; bind casts it to CoordinatorLayout, so a layout with any
     * other root type fails there with ClassCastException.
     */
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextInputEditText folderPairName;
    public final TextView folderPairAlreadyConfiguredError;
    public final MaterialSwitch syncEnabled;
    public final TextInputEditText localFolder;
    public final TextView localFolderError;
    public final TextView unwriteableFolderError;
    public final TextInputLayout remoteFolderInputLayout;
    public final TextInputEditText remoteFolder;
    public final TextView remoteFolderError;
    public final Spinner syncMethod;
    public final TextView helpLink;
    public final MaterialSwitch autosyncEnabled;
    public final Spinner autosyncInterval;
    public final CheckBox instantUpload;
    public final Spinner autosyncNetworkType;
    public final CheckBox autosync3gRoaming;
    public final CheckBox autosyncOnlySelectedWifis;
    public final TextView autosyncSelectedWifis;
    public final LinearLayout autosyncBatteryLevelGroup;
    public final CheckBox autosyncCharging;
    public final CheckBox useDefaultSyncOptions;
    public final TextView defaultSyncOptionsMessage;
    public final View defaultSyncOptionsDivider;
    public final LinearLayout syncOptionsGroup;
    public final CheckBox excludeSubfolders;
    public final CheckBox excludeHiddenFiles;
    public final CheckBox deleteEmptyFolders;
    public final CheckBox remotePermanentDelete;
    public final CheckBox useNamePatterns;
    public final TextView useNamePatternsMessage;
    public final TextView configureNamePatterns;
    public final TextInputLayout includeNamePatternsInputLayout;
    public final TextInputEditText includeNamePatterns;
    public final TextInputLayout excludeNamePatternsInputLayout;
    public final TextInputEditText excludeNamePatterns;
    public final TextView fileSizeLimitsWifiUploadLabel;
    public final LinearLayout fileSizeLimitsWifiUploadLayout;
    public final Spinner fileSizeLimitsWifiUpload;
    public final TextView fileSizeLimitsWifiDownloadLabel;
    public final LinearLayout fileSizeLimitsWifiDownloadLayout;
    public final Spinner fileSizeLimitsWifiDownload;
    public final CheckBox fileSizeLimits3gSameAsWifi;
    public final TextView fileSizeLimits3gUploadLabel;
    public final LinearLayout fileSizeLimits3gUploadLayout;
    public final Spinner fileSizeLimits3gUpload;
    public final TextView fileSizeLimits3gDownloadLabel;
    public final LinearLayout fileSizeLimits3gDownloadLayout;
    public final Spinner fileSizeLimits3gDownload;
    public final CheckBox waitBeforeDelete;
    public final LinearLayout waitBeforeDeleteSpinnerLayout;
    public final Spinner waitBeforeDeleteSpinner;
    public final TextInputLayout waitBeforeDeleteDaysInputLayout;
    public final TextInputEditText waitBeforeDeleteDays;
    public final TextView waitBeforeDeleteDaysUnitLabel;

    /**
     * Only bind calls this, after every lookup has succeeded, so none of the arguments is null;
     * the arguments come in the same order as the fields.
     */
    private FolderPairBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, TextInputEditText folderPairName, TextView folderPairAlreadyConfiguredError, MaterialSwitch syncEnabled, TextInputEditText localFolder, TextView localFolderError, TextView unwriteableFolderError, TextInputLayout remoteFolderInputLayout, TextInputEditText remoteFolder, TextView remoteFolderError, Spinner syncMethod, TextView helpLink, MaterialSwitch autosyncEnabled, Spinner autosyncInterval, CheckBox instantUpload, Spinner autosyncNetworkType, CheckBox autosync3gRoaming, CheckBox autosyncOnlySelectedWifis, TextView autosyncSelectedWifis, LinearLayout autosyncBatteryLevelGroup, CheckBox autosyncCharging, CheckBox useDefaultSyncOptions, TextView defaultSyncOptionsMessage, View defaultSyncOptionsDivider, LinearLayout syncOptionsGroup, CheckBox excludeSubfolders, CheckBox excludeHiddenFiles, CheckBox deleteEmptyFolders, CheckBox remotePermanentDelete, CheckBox useNamePatterns, TextView useNamePatternsMessage, TextView configureNamePatterns, TextInputLayout includeNamePatternsInputLayout, TextInputEditText includeNamePatterns, TextInputLayout excludeNamePatternsInputLayout, TextInputEditText excludeNamePatterns, TextView fileSizeLimitsWifiUploadLabel, LinearLayout fileSizeLimitsWifiUploadLayout, Spinner fileSizeLimitsWifiUpload, TextView fileSizeLimitsWifiDownloadLabel, LinearLayout fileSizeLimitsWifiDownloadLayout, Spinner fileSizeLimitsWifiDownload, CheckBox fileSizeLimits3gSameAsWifi, TextView fileSizeLimits3gUploadLabel, LinearLayout fileSizeLimits3gUploadLayout, Spinner fileSizeLimits3gUpload, TextView fileSizeLimits3gDownloadLabel, LinearLayout fileSizeLimits3gDownloadLayout, Spinner fileSizeLimits3gDownload, CheckBox waitBeforeDelete, LinearLayout waitBeforeDeleteSpinnerLayout, Spinner waitBeforeDeleteSpinner, TextInputLayout waitBeforeDeleteDaysInputLayout, TextInputEditText waitBeforeDeleteDays, TextView waitBeforeDeleteDaysUnitLabel) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.folderPairName = folderPairName;
        this.folderPairAlreadyConfiguredError = folderPairAlreadyConfiguredError;
        this.syncEnabled = syncEnabled;
        this.localFolder = localFolder;
        this.localFolderError = localFolderError;
        this.unwriteableFolderError = unwriteableFolderError;
        this.remoteFolderInputLayout = remoteFolderInputLayout;
        this.remoteFolder = remoteFolder;
        this.remoteFolderError = remoteFolderError;
        this.syncMethod = syncMethod;
        this.helpLink = helpLink;
        this.autosyncEnabled = autosyncEnabled;
        this.autosyncInterval = autosyncInterval;
        this.instantUpload = instantUpload;
        this.autosyncNetworkType = autosyncNetworkType;
        this.autosync3gRoaming = autosync3gRoaming;
        this.autosyncOnlySelectedWifis = autosyncOnlySelectedWifis;
        this.autosyncSelectedWifis = autosyncSelectedWifis;
        this.autosyncBatteryLevelGroup = autosyncBatteryLevelGroup;
        this.autosyncCharging = autosyncCharging;
        this.useDefaultSyncOptions = useDefaultSyncOptions;
        this.defaultSyncOptionsMessage = defaultSyncOptionsMessage;
        this.defaultSyncOptionsDivider = defaultSyncOptionsDivider;
        this.syncOptionsGroup = syncOptionsGroup;
        this.excludeSubfolders = excludeSubfolders;
        this.excludeHiddenFiles = excludeHiddenFiles;
        this.deleteEmptyFolders = deleteEmptyFolders;
        this.remotePermanentDelete = remotePermanentDelete;
        this.useNamePatterns = useNamePatterns;
        this.useNamePatternsMessage = useNamePatternsMessage;
        this.configureNamePatterns = configureNamePatterns;
        this.includeNamePatternsInputLayout = includeNamePatternsInputLayout;
        this.includeNamePatterns = includeNamePatterns;
        this.excludeNamePatternsInputLayout = excludeNamePatternsInputLayout;
        this.excludeNamePatterns = excludeNamePatterns;
        this.fileSizeLimitsWifiUploadLabel = fileSizeLimitsWifiUploadLabel;
        this.fileSizeLimitsWifiUploadLayout = fileSizeLimitsWifiUploadLayout;
        this.fileSizeLimitsWifiUpload = fileSizeLimitsWifiUpload;
        this.fileSizeLimitsWifiDownloadLabel = fileSizeLimitsWifiDownloadLabel;
        this.fileSizeLimitsWifiDownloadLayout = fileSizeLimitsWifiDownloadLayout;
        this.fileSizeLimitsWifiDownload = fileSizeLimitsWifiDownload;
        this.fileSizeLimits3gSameAsWifi = fileSizeLimits3gSameAsWifi;
        this.fileSizeLimits3gUploadLabel = fileSizeLimits3gUploadLabel;
        this.fileSizeLimits3gUploadLayout = fileSizeLimits3gUploadLayout;
        this.fileSizeLimits3gUpload = fileSizeLimits3gUpload;
        this.fileSizeLimits3gDownloadLabel = fileSizeLimits3gDownloadLabel;
        this.fileSizeLimits3gDownloadLayout = fileSizeLimits3gDownloadLayout;
        this.fileSizeLimits3gDownload = fileSizeLimits3gDownload;
        this.waitBeforeDelete = waitBeforeDelete;
        this.waitBeforeDeleteSpinnerLayout = waitBeforeDeleteSpinnerLayout;
        this.waitBeforeDeleteSpinner = waitBeforeDeleteSpinner;
        this.waitBeforeDeleteDaysInputLayout = waitBeforeDeleteDaysInputLayout;
        this.waitBeforeDeleteDays = waitBeforeDeleteDays;
        this.waitBeforeDeleteDaysUnitLabel = waitBeforeDeleteDaysUnitLabel;
    }

    /**
     * The pair last given to setFolderPair; it is null before the first call and after a call with
     * null.
     */
    private FolderPair folderPair;
    /**
     * The last color given to setIconTint, as a packed color int; it stays zero until the first
     * call.
     */
    private int iconTint;

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Returns the pair as setFolderPair stored it; nothing in this class writes the views' current
     * values back into it.
     */
    public FolderPair getFolderPair() {
        return folderPair;
    }

    /**
     * Fills the fields the screen only reads back: the name, the folders, the enabled switch, the
     * name patterns and the folder options. The spinners and sync options are filled by the
     * activity.
     */
    public void setFolderPair(FolderPair folderPair) {
        // The pair is stored before the null check, so passing null clears getFolderPair but
        // leaves every view showing the previous pair's values.
        this.folderPair = folderPair;
        if (folderPair == null) {
            return;
        }
        // Values are set one by one from the pair's getters. setChecked on a box already in that
        // state changes nothing, while a different state fires the box's change listener if one is
        // already set.
        folderPairName.setText(folderPair.getName());
        includeNamePatterns.setText(folderPair.getIncludeNamePatterns());
        excludeNamePatterns.setText(folderPair.getExcludeNamePatterns());
        excludeHiddenFiles.setChecked(folderPair.getExcludeHiddenFiles());
        instantUpload.setChecked(folderPair.isInstantUpload());
        syncEnabled.setChecked(folderPair.isEnabled());
        // The local folder text is the result of StorageUtils.abbreviatePath applied to the stored
        // path, and the remote folder text comes from getRemoteFolderDisplay, so both fields show
        // the forms those helpers return.
        localFolder.setText(StorageUtils.abbreviatePath(folderPair.getLocalFolder()));
        remoteFolder.setText(folderPair.getRemoteFolderDisplay());
        excludeSubfolders.setChecked(folderPair.getExcludeSubdirs());
        deleteEmptyFolders.setChecked(folderPair.isDeleteEmptySubdirs());
        remotePermanentDelete.setChecked(folderPair.isRemotePermanentDelete());
    }

    /**
     * Tints the icons of the folder fields.
     */
    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
        // ColorStateList.valueOf builds a list with this one color for every state, so the icons
        // keep it when the fields are focused, pressed or disabled.
        ColorStateList tint = ColorStateList.valueOf(iconTint);
        // Only the local and remote folder fields get this tint; it applies to their compound
        // drawables, such as a start or end icon.
        TextViewCompat.setCompoundDrawableTintList(localFolder, tint);
        TextViewCompat.setCompoundDrawableTintList(remoteFolder, tint);
    }

    /**
     * Inflates without a parent, so the root's layout_ attributes from the layout file are dropped
     * until the root is added to some container.
     */
    public static FolderPairBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FolderPairBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
        // parameters and bind receives the root itself; when attachToParent is true, the parent
        // must be non-null.
        View root = inflater.inflate(LayoutIds.folderPair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView is this layout's root, a CoordinatorLayout that contains every view
     * below. Each lookup searches the root's children and their subtrees, never the root itself.
     */
    public static FolderPairBinding bind(View rootView) {
        // Holds the id of the view being looked up. Because each step sets it before its lookup,
        // after a break it names exactly the view that was missing.
        int id = 0;
        // The labeled block lets any failed lookup jump with break straight to the error code
        // after it, while the success path returns from inside the block.
        missingId:
        {
            // The toolbar is looked up first, so when several views are missing, the error names
            // the toolbar.
            id = ViewIds.toolbar;
            // findChildViewById returns the first match in child order; a view that has the id but
            // belongs to another class fails this assignment with ClassCastException.
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The name field must be a TextInputEditText or a subclass; setFolderPair writes the
            // pair's name into it.
            id = ViewIds.folderPairName;
            TextInputEditText folderPairName = ViewBindings.findChildViewById(rootView, id);
            if (folderPairName == null) {
                break missingId;
            }
            // Any TextView subclass passes this lookup, including a Button, since only TextView is
            // required.
            id = ViewIds.folderPairAlreadyConfiguredError;
            TextView folderPairAlreadyConfiguredError = ViewBindings.findChildViewById(rootView, id);
            if (folderPairAlreadyConfiguredError == null) {
                break missingId;
            }
            // This must be a MaterialSwitch or a subclass, so a plain SwitchCompat with this id
            // fails the cast; setFolderPair sets it from isEnabled.
            id = ViewIds.syncEnabled;
            MaterialSwitch syncEnabled = ViewBindings.findChildViewById(rootView, id);
            if (syncEnabled == null) {
                break missingId;
            }
            // Both setFolderPair and setIconTint use this field, one for its text and one for its
            // compound drawable tint.
            id = ViewIds.localFolder;
            TextInputEditText localFolder = ViewBindings.findChildViewById(rootView, id);
            if (localFolder == null) {
                break missingId;
            }
            // Lookups stop at the first failure, so when this view is missing, the views after it
            // are never searched.
            id = ViewIds.localFolderError;
            TextView localFolderError = ViewBindings.findChildViewById(rootView, id);
            if (localFolderError == null) {
                break missingId;
            }
            // Each error TextView is required even when hidden, because visibility does not affect
            // the search; only the id does.
            id = ViewIds.unwriteableFolderError;
            TextView unwriteableFolderError = ViewBindings.findChildViewById(rootView, id);
            if (unwriteableFolderError == null) {
                break missingId;
            }
            // The remote folder's input layout and its edit text are separate lookups, and both
            // must be present.
            id = ViewIds.remoteFolderInputLayout;
            TextInputLayout remoteFolderInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (remoteFolderInputLayout == null) {
                break missingId;
            }
            // Its text comes from getRemoteFolderDisplay, and its drawables take the setIconTint
            // color.
            id = ViewIds.remoteFolder;
            TextInputEditText remoteFolder = ViewBindings.findChildViewById(rootView, id);
            if (remoteFolder == null) {
                break missingId;
            }
            // This view is required like the other error views; bind has no optional views, so
            // every id must exist in the layout.
            id = ViewIds.remoteFolderError;
            TextView remoteFolderError = ViewBindings.findChildViewById(rootView, id);
            if (remoteFolderError == null) {
                break missingId;
            }
            // A Spinner or a subclass such as AppCompatSpinner passes; setFolderPair leaves its
            // selection untouched.
            id = ViewIds.syncMethod;
            Spinner syncMethod = ViewBindings.findChildViewById(rootView, id);
            if (syncMethod == null) {
                break missingId;
            }
            // Only the TextView type is checked; nothing here sets its text or its click behavior.
            id = ViewIds.helpLink;
            TextView helpLink = ViewBindings.findChildViewById(rootView, id);
            if (helpLink == null) {
                break missingId;
            }
            // A second MaterialSwitch, separate from syncEnabled; setFolderPair does not set it.
            id = ViewIds.autosyncEnabled;
            MaterialSwitch autosyncEnabled = ViewBindings.findChildViewById(rootView, id);
            if (autosyncEnabled == null) {
                break missingId;
            }
            // This class never sets this Spinner's selection.
            id = ViewIds.autosyncInterval;
            Spinner autosyncInterval = ViewBindings.findChildViewById(rootView, id);
            if (autosyncInterval == null) {
                break missingId;
            }
            // Of the autosync views, this is the only one that setFolderPair fills, from
            // isInstantUpload.
            id = ViewIds.instantUpload;
            CheckBox instantUpload = ViewBindings.findChildViewById(rootView, id);
            if (instantUpload == null) {
                break missingId;
            }
            // A required Spinner; the id set here is what the error would name if it were missing.
            id = ViewIds.autosyncNetworkType;
            Spinner autosyncNetworkType = ViewBindings.findChildViewById(rootView, id);
            if (autosyncNetworkType == null) {
                break missingId;
            }
            // A CheckBox or a subclass such as MaterialCheckBox passes; setFolderPair does not
            // change its state.
            id = ViewIds.autosync3gRoaming;
            CheckBox autosync3gRoaming = ViewBindings.findChildViewById(rootView, id);
            if (autosync3gRoaming == null) {
                break missingId;
            }
            // A required CheckBox, searched only after every view above it was found.
            id = ViewIds.autosyncOnlySelectedWifis;
            CheckBox autosyncOnlySelectedWifis = ViewBindings.findChildViewById(rootView, id);
            if (autosyncOnlySelectedWifis == null) {
                break missingId;
            }
            // A plain TextView whose text this class never sets.
            id = ViewIds.autosyncSelectedWifis;
            TextView autosyncSelectedWifis = ViewBindings.findChildViewById(rootView, id);
            if (autosyncSelectedWifis == null) {
                break missingId;
            }
            // This must be a LinearLayout or a subclass; a FrameLayout or ConstraintLayout with
            // this id fails the cast.
            id = ViewIds.autosyncBatteryLevelGroup;
            LinearLayout autosyncBatteryLevelGroup = ViewBindings.findChildViewById(rootView, id);
            if (autosyncBatteryLevelGroup == null) {
                break missingId;
            }
            // A required CheckBox; if it is missing, the views after it are never searched.
            id = ViewIds.autosyncCharging;
            CheckBox autosyncCharging = ViewBindings.findChildViewById(rootView, id);
            if (autosyncCharging == null) {
                break missingId;
            }
            // setFolderPair does not set its checked state.
            id = ViewIds.useDefaultSyncOptions;
            CheckBox useDefaultSyncOptions = ViewBindings.findChildViewById(rootView, id);
            if (useDefaultSyncOptions == null) {
                break missingId;
            }
            id = ViewIds.defaultSyncOptionsMessage;
            TextView defaultSyncOptionsMessage = ViewBindings.findChildViewById(rootView, id);
            if (defaultSyncOptionsMessage == null) {
                break missingId;
            }
            // Declared as View, so any view class with this id passes; this is the only lookup
            // with no type requirement beyond View.
            id = ViewIds.defaultSyncOptionsDivider;
            View defaultSyncOptionsDivider = ViewBindings.findChildViewById(rootView, id);
            if (defaultSyncOptionsDivider == null) {
                break missingId;
            }
            // This must be a LinearLayout; the check boxes after it are found by their own ids
            // wherever they sit under the root.
            id = ViewIds.syncOptionsGroup;
            LinearLayout syncOptionsGroup = ViewBindings.findChildViewById(rootView, id);
            if (syncOptionsGroup == null) {
                break missingId;
            }
            // setFolderPair sets this box from getExcludeSubdirs.
            id = ViewIds.excludeSubfolders;
            CheckBox excludeSubfolders = ViewBindings.findChildViewById(rootView, id);
            if (excludeSubfolders == null) {
                break missingId;
            }
            // This box and the two after it are also set by setFolderPair from the pair's getters.
            id = ViewIds.excludeHiddenFiles;
            CheckBox excludeHiddenFiles = ViewBindings.findChildViewById(rootView, id);
            if (excludeHiddenFiles == null) {
                break missingId;
            }
            id = ViewIds.deleteEmptyFolders;
            CheckBox deleteEmptyFolders = ViewBindings.findChildViewById(rootView, id);
            if (deleteEmptyFolders == null) {
                break missingId;
            }
            // setFolderPair sets this box from isRemotePermanentDelete.
            id = ViewIds.remotePermanentDelete;
            CheckBox remotePermanentDelete = ViewBindings.findChildViewById(rootView, id);
            if (remotePermanentDelete == null) {
                break missingId;
            }
            // setFolderPair does not set this box, although it does fill the pattern fields below.
            id = ViewIds.useNamePatterns;
            CheckBox useNamePatterns = ViewBindings.findChildViewById(rootView, id);
            if (useNamePatterns == null) {
                break missingId;
            }
            // A required TextView whose text is not set here.
            id = ViewIds.useNamePatternsMessage;
            TextView useNamePatternsMessage = ViewBindings.findChildViewById(rootView, id);
            if (useNamePatternsMessage == null) {
                break missingId;
            }
            // Only the TextView type is checked; no click handling is attached in this class.
            id = ViewIds.configureNamePatterns;
            TextView configureNamePatterns = ViewBindings.findChildViewById(rootView, id);
            if (configureNamePatterns == null) {
                break missingId;
            }
            // The layout and the edit text for include patterns are looked up separately, the
            // layout first.
            id = ViewIds.includeNamePatternsInputLayout;
            TextInputLayout includeNamePatternsInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (includeNamePatternsInputLayout == null) {
                break missingId;
            }
            // setFolderPair writes getIncludeNamePatterns into this field.
            id = ViewIds.includeNamePatterns;
            TextInputEditText includeNamePatterns = ViewBindings.findChildViewById(rootView, id);
            if (includeNamePatterns == null) {
                break missingId;
            }
            // The same order as for include patterns: the layout first, then the field, which
            // receives getExcludeNamePatterns.
            id = ViewIds.excludeNamePatternsInputLayout;
            TextInputLayout excludeNamePatternsInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (excludeNamePatternsInputLayout == null) {
                break missingId;
            }
            id = ViewIds.excludeNamePatterns;
            TextInputEditText excludeNamePatterns = ViewBindings.findChildViewById(rootView, id);
            if (excludeNamePatterns == null) {
                break missingId;
            }
            // The Wi-Fi limits come as label, layout and spinner triples, looked up in that order;
            // the 3G block repeats the pattern.
            id = ViewIds.fileSizeLimitsWifiUploadLabel;
            TextView fileSizeLimitsWifiUploadLabel = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimitsWifiUploadLabel == null) {
                break missingId;
            }
            // This must be a LinearLayout, the same as every other layout in the triples.
            id = ViewIds.fileSizeLimitsWifiUploadLayout;
            LinearLayout fileSizeLimitsWifiUploadLayout = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimitsWifiUploadLayout == null) {
                break missingId;
            }
            // The Wi-Fi upload spinner; this class never sets its selection.
            id = ViewIds.fileSizeLimitsWifiUpload;
            Spinner fileSizeLimitsWifiUpload = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimitsWifiUpload == null) {
                break missingId;
            }
            id = ViewIds.fileSizeLimitsWifiDownloadLabel;
            TextView fileSizeLimitsWifiDownloadLabel = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimitsWifiDownloadLabel == null) {
                break missingId;
            }
            // The download triple's layout, required as a LinearLayout.
            id = ViewIds.fileSizeLimitsWifiDownloadLayout;
            LinearLayout fileSizeLimitsWifiDownloadLayout = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimitsWifiDownloadLayout == null) {
                break missingId;
            }
            // The last view of the Wi-Fi block; after it, the lookups move on to the 3G options.
            id = ViewIds.fileSizeLimitsWifiDownload;
            Spinner fileSizeLimitsWifiDownload = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimitsWifiDownload == null) {
                break missingId;
            }
            // This box sits between the Wi-Fi and 3G blocks in lookup order, so if it is missing,
            // it is reported before any 3G view.
            id = ViewIds.fileSizeLimits3gSameAsWifi;
            CheckBox fileSizeLimits3gSameAsWifi = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimits3gSameAsWifi == null) {
                break missingId;
            }
            // The 3G triples mirror the Wi-Fi ones, and the label, layout and spinner are each
            // required.
            id = ViewIds.fileSizeLimits3gUploadLabel;
            TextView fileSizeLimits3gUploadLabel = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimits3gUploadLabel == null) {
                break missingId;
            }
            id = ViewIds.fileSizeLimits3gUploadLayout;
            LinearLayout fileSizeLimits3gUploadLayout = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimits3gUploadLayout == null) {
                break missingId;
            }
            // The 3G upload spinner, found only after its label and layout were found.
            id = ViewIds.fileSizeLimits3gUpload;
            Spinner fileSizeLimits3gUpload = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimits3gUpload == null) {
                break missingId;
            }
            id = ViewIds.fileSizeLimits3gDownloadLabel;
            TextView fileSizeLimits3gDownloadLabel = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimits3gDownloadLabel == null) {
                break missingId;
            }
            // The 3G download layout, required as a LinearLayout.
            id = ViewIds.fileSizeLimits3gDownloadLayout;
            LinearLayout fileSizeLimits3gDownloadLayout = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimits3gDownloadLayout == null) {
                break missingId;
            }
            id = ViewIds.fileSizeLimits3gDownload;
            Spinner fileSizeLimits3gDownload = ViewBindings.findChildViewById(rootView, id);
            if (fileSizeLimits3gDownload == null) {
                break missingId;
            }
            // The wait-before-delete group is searched last: a check box, a spinner in its layout,
            // and a days field in its input layout with a unit label.
            id = ViewIds.waitBeforeDelete;
            CheckBox waitBeforeDelete = ViewBindings.findChildViewById(rootView, id);
            if (waitBeforeDelete == null) {
                break missingId;
            }
            // This must be a LinearLayout that wraps the spinner looked up next.
            id = ViewIds.waitBeforeDeleteSpinnerLayout;
            LinearLayout waitBeforeDeleteSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
            if (waitBeforeDeleteSpinnerLayout == null) {
                break missingId;
            }
            id = ViewIds.waitBeforeDeleteSpinner;
            Spinner waitBeforeDeleteSpinner = ViewBindings.findChildViewById(rootView, id);
            if (waitBeforeDeleteSpinner == null) {
                break missingId;
            }
            // The input layout comes before its edit text, as with the pattern fields.
            id = ViewIds.waitBeforeDeleteDaysInputLayout;
            TextInputLayout waitBeforeDeleteDaysInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (waitBeforeDeleteDaysInputLayout == null) {
                break missingId;
            }
            // The TextInputEditText for the day count; no input filter is set here.
            id = ViewIds.waitBeforeDeleteDays;
            TextInputEditText waitBeforeDeleteDays = ViewBindings.findChildViewById(rootView, id);
            if (waitBeforeDeleteDays == null) {
                break missingId;
            }
            // The last lookup; if it passes, every required view has been found.
            id = ViewIds.waitBeforeDeleteDaysUnitLabel;
            TextView waitBeforeDeleteDaysUnitLabel = ViewBindings.findChildViewById(rootView, id);
            if (waitBeforeDeleteDaysUnitLabel == null) {
                break missingId;
            }
            // This is reached only when all fifty-five lookups succeeded; the cast assumes the
            // root is a CoordinatorLayout.
            return new FolderPairBinding((CoordinatorLayout) rootView, toolbar, folderPairName, folderPairAlreadyConfiguredError, syncEnabled, localFolder, localFolderError, unwriteableFolderError, remoteFolderInputLayout, remoteFolder, remoteFolderError, syncMethod, helpLink, autosyncEnabled, autosyncInterval, instantUpload, autosyncNetworkType, autosync3gRoaming, autosyncOnlySelectedWifis, autosyncSelectedWifis, autosyncBatteryLevelGroup, autosyncCharging, useDefaultSyncOptions, defaultSyncOptionsMessage, defaultSyncOptionsDivider, syncOptionsGroup, excludeSubfolders, excludeHiddenFiles, deleteEmptyFolders, remotePermanentDelete, useNamePatterns, useNamePatternsMessage, configureNamePatterns, includeNamePatternsInputLayout, includeNamePatterns, excludeNamePatternsInputLayout, excludeNamePatterns, fileSizeLimitsWifiUploadLabel, fileSizeLimitsWifiUploadLayout, fileSizeLimitsWifiUpload, fileSizeLimitsWifiDownloadLabel, fileSizeLimitsWifiDownloadLayout, fileSizeLimitsWifiDownload, fileSizeLimits3gSameAsWifi, fileSizeLimits3gUploadLabel, fileSizeLimits3gUploadLayout, fileSizeLimits3gUpload, fileSizeLimits3gDownloadLabel, fileSizeLimits3gDownloadLayout, fileSizeLimits3gDownload, waitBeforeDelete, waitBeforeDeleteSpinnerLayout, waitBeforeDeleteSpinner, waitBeforeDeleteDaysInputLayout, waitBeforeDeleteDays, waitBeforeDeleteDaysUnitLabel);
        }
        // getResourceName turns the recorded id into its package:type/entry name for the message;
        // it throws Resources.NotFoundException for an unknown id.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so callers of inflate and bind need no throws clause,
        // and a layout with missing views fails when the binding is created.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
