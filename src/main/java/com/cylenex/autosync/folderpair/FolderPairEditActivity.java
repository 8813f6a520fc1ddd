/*
 * Edits one folder-pair configuration and returns it to the caller as JSON. onCreate loads the
 * pair from saved state, from the launching intent's extras, or as a new pair for the first remote
 * account. It keeps the pair in a ViewModel, binds it to the form and wires listeners that show or
 * hide option groups as controls change. Chooser activities for the local folder, remote folder
 * and Wi-Fi list write their results straight into the pair. Save validates the form, copies it
 * into the pair and finishes with result 101 and the pair's JSON. Back and Up compare the form's
 * JSON with a snapshot taken at first creation and ask before discarding edits.
 */
package com.cylenex.autosync.folderpair;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.hierynomus.smbj.utils.Rrlj.uzbGBlYSCkFZf;
import com.cylenex.autosync.app.AppDialogs;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.autosync.dirchooser.LocalDirChooser;
import com.cylenex.autosync.dirchooser.RemoteDirChooser;
import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.settings.SettingsSupportFragment;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import org.bouncycastle.pqc.jcajce.provider.sphincsplus.iMu.BiGs;

import app.core.ArrayIds;
import app.core.LicenseChecker;
import app.core.DrawableIds;
import app.core.FileLogger;
import app.core.FileSystemChecker;
import app.core.FolderPairBinding;
import app.core.FolderPairRegistry;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.core.LayoutIds;
import com.cylenex.autosync.util.ClickableText;
import app.core.MenuResources;
import com.cylenex.autosync.util.StorageUtils;
import app.core.RemoteAccount;
import app.core.StorageFile;
import app.core.StringResources;
import androidx.activity.OnBackPressedCallback;
import app.core.ViewHelper;
import app.core.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.activity.result.ActivityResult;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.text.HtmlCompat;
import app.core.StringTemplate;
import androidx.lifecycle.AndroidViewModel;

/**
 * binding, viewModel and the two folder launchers are assigned in onCreate, and the Wi-Fi launcher
 * in setupViews, which onCreate calls. Every handler dereferences them, so none of these handlers
 * can run before onCreate has finished.
 */
public final class FolderPairEditActivity extends BaseActivity {
    /**
     * The Companion holds no state and declares only its constructors.
     */
    public static final FolderPairEditActivity.Companion Companion = new FolderPairEditActivity.Companion(null);
    /**
     * Generated view binding inflated in onCreate; every view access goes through it.
     */
    private FolderPairBinding binding;
    /**
     * Obtained from ViewModelProvider, so the pair and the screen flags survive configuration
     * changes; onSaveInstanceState covers process recreation.
     */
    private FolderPairEditActivity.FolderPairViewModel viewModel;
    /**
     * Each launcher is registered while onCreate runs, as AndroidX requires
     * registerForActivityResult to be called before the activity starts; launching through a
     * launcher that was never registered fails.
     */
    private ActivityResultLauncher selectLocalFolderLauncher;
    private ActivityResultLauncher selectRemoteFolderLauncher;
    private ActivityResultLauncher wifiSelectorLauncher;

    /**
     * Defaults the interval spinner to the middle entry, e.g. index 3 when there are 7 labels;
     * updateUiFromViewModel later replaces this through setSyncIntervalDays.
     */
    private final void setupSyncIntervalSpinner() {
        ArrayAdapter<CharSequence> syncIntervalAdapter = ArrayAdapter.createFromResource(this, ArrayIds.syncIntervalLabels, LayoutIds.spinnerItem);
        syncIntervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.autosyncInterval.setAdapter(syncIntervalAdapter);
        binding.autosyncInterval.setSelection(syncIntervalAdapter.getCount() / 2);
    }

    /**
     * Defaults to the last entry, which is also the position setSizeLimitSelection falls back to
     * for non-positive sizes or sizes above every listed value.
     */
    private final void setupSizeLimitSpinner(Spinner spinner) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayIds.fileSizeLimitLabels, LayoutIds.spinnerItem);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getCount() - 1);
    }

    /**
     * Builds the option spinners and attaches their listeners. onCreate calls it before
     * updateUiFromViewModel, so the setChecked calls made there reach these listeners and drive
     * visibility. A listener fires only when the checked state actually changes.
     */
    private final void setupViews() {
        setupSizeLimitSpinner(binding.fileSizeLimitsWifiUpload);
        setupSizeLimitSpinner(binding.fileSizeLimitsWifiDownload);
        setupSizeLimitSpinner(binding.fileSizeLimits3gUpload);
        setupSizeLimitSpinner(binding.fileSizeLimits3gDownload);
        setupSyncIntervalSpinner();
        ArrayAdapter<CharSequence> networkAdapter = ArrayAdapter.createFromResource(this, ArrayIds.networkTypeLabels, LayoutIds.spinnerItem);
        networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.autosyncNetworkType.setAdapter(networkAdapter);
        String message = getString(StringResources.defaultSyncOptionsMessage);
        // The link inside the default-options message opens the app settings, where the defaults
        // themselves are edited.
        ClickableText.setLinkText(binding.defaultSyncOptionsMessage, message, () -> openSettings(this));
        binding.useDefaultSyncOptions.setOnCheckedChangeListener((button, checked) -> onUseDefaultSyncOptionsChanged(this, button, checked));
        binding.fileSizeLimits3gSameAsWifi.setOnCheckedChangeListener((button, checked) -> on3gSameAsWifiChanged(this, button, checked));
        binding.autosyncNetworkType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the only network-type entry that shows the roaming checkbox;
                // saveFormToViewModel maps every position above 0 to network type 1.
                binding.autosync3gRoaming.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only toggles visibility of the selected-networks line; opening the selector is left to
        // the click listener below.
        binding.autosyncOnlySelectedWifis.setOnCheckedChangeListener((button, checked) -> onOnlySelectedWifisChanged(this, button, checked));
        // CompoundButton toggles its state before calling the click listener, so the selector
        // opens only when this click left the option checked, not when it unchecked it.
        binding.autosyncOnlySelectedWifis.setOnClickListener(view -> onOnlySelectedWifisClicked(this, view));
        binding.autosyncCharging.setOnCheckedChangeListener((button, checked) -> onChargingOnlyChanged(this, button, checked));
        binding.autosyncEnabled.setOnCheckedChangeListener((button, checked) -> onAutosyncEnabledChanged(this, button, checked));
        // Registered here rather than next to the folder launchers, which is why setupViews must
        // run inside onCreate.
        wifiSelectorLauncher = registerForActivityResult(new StartActivityForResult(), result -> onWifiSelectorResult(this, result));
    }

    private static final void openSettings(FolderPairEditActivity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /**
     * When checked, the explanatory message is shown only if the checkbox itself is visible, which
     * it is not for unlicensed users, and the options group is hidden; the override flag is
     * cleared later from this checkbox in saveFormToViewModel. When unchecked, override is turned
     * on and the form is refilled from the pair so the revealed group shows stored values.
     */
    private static final void onUseDefaultSyncOptionsChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        if (checked) {
            activity.binding.defaultSyncOptionsMessage.setVisibility(
                    activity.binding.useDefaultSyncOptions.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            activity.binding.syncOptionsGroup.setVisibility(View.GONE);
            return;
        }
        activity.binding.defaultSyncOptionsMessage.setVisibility(View.GONE);
        activity.binding.syncOptionsGroup.setVisibility(View.VISIBLE);
        activity.viewModel.getFolderPair().setOverrideSyncOptions(true);
        activity.updateUiFromViewModel();
        activity.updateAutosyncVisibility();
    }

    /**
     * Reruns updateSyncMethodUi with the method currently selected so the 3G upload and download
     * rows follow the checkbox. The spinner position is converted with the writeable flag because
     * writeable and read-only folders use different method lists.
     */
    private static final void on3gSameAsWifiChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        int syncMethodIndex = activity.binding.syncMethod.getSelectedItemPosition();
        activity.updateSyncMethodUi(SyncMethod.Companion.fromIndex(syncMethodIndex, activity.viewModel.isLocalFolderWriteable()));
    }

    private static final void onOnlySelectedWifisChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        activity.binding.autosyncSelectedWifis.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after the checkbox toggled; see the listener registration in setupViews.
     */
    private static final void onOnlySelectedWifisClicked(FolderPairEditActivity activity, View view) {
        if (activity.binding.autosyncOnlySelectedWifis.isChecked()) {
            activity.launchWifiSelector();
        }
    }

    /**
     * Battery-level options matter only when syncing is not limited to charging, so they are shown
     * exactly when this box is unchecked.
     */
    private static final void onChargingOnlyChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        activity.binding.autosyncBatteryLevelGroup.setVisibility(!checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the autosync visibility rules using the new checked value. Turning autosync off
     * hides every sub-option. Turning it on shows the network type, allowlist option and charging
     * option, and then the dependent rows follow their own controls: selected networks if the
     * allowlist is checked, roaming at network position 1, battery level when not charging-only.
     */
    private static final void onAutosyncEnabledChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        activity.binding.autosyncNetworkType.setVisibility(checked ? View.VISIBLE : View.GONE);
        activity.binding.autosyncOnlySelectedWifis.setVisibility(checked ? View.VISIBLE : View.GONE);
        boolean showSelectedWifis = checked && activity.binding.autosyncOnlySelectedWifis.isChecked();
        activity.binding.autosyncSelectedWifis.setVisibility(showSelectedWifis ? View.VISIBLE : View.GONE);
        activity.binding.autosyncCharging.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (checked) {
            int selectedNetworkIndex = activity.binding.autosyncNetworkType.getSelectedItemPosition();
            activity.binding.autosync3gRoaming.setVisibility(selectedNetworkIndex == 1 ? View.VISIBLE : View.GONE);
        } else {
            activity.binding.autosync3gRoaming.setVisibility(View.GONE);
        }
        boolean showBatteryLevel = checked && !activity.binding.autosyncCharging.isChecked();
        activity.binding.autosyncBatteryLevelGroup.setVisibility(showBatteryLevel ? View.VISIBLE : View.GONE);
    }

    private static final void onWifiSelectorResult(FolderPairEditActivity activity, ActivityResult result) {
        // -1 is Activity.RESULT_OK; a cancelled selector leaves the allowlist as it was.
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            String[] ssids;
            if (data != null) {
                ssids = data.getStringArrayExtra("com.cylenex.selectedWifis");
            } else {
                ssids = null;
            }
            // A missing result or extra stores an empty array, which updateUiFromViewModel reads
            // as no allowlist and answers by unchecking the option.
            activity.viewModel.getFolderPair().setAutosyncWifiAllowlist(ssids == null ? new String[0] : ssids);
            activity.updateUiFromViewModel();
        }
    }

    /**
     * Shows or hides the message and both pattern inputs together and flips the button label
     * between hide and configure. The message's visibility is what saveFormToViewModel stores as
     * useNamePatterns, and onCreate restores it with this method.
     */
    private final void setNamePatternsVisible(boolean visible) {
        binding.useNamePatternsMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.includeNamePatternsInputLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.excludeNamePatternsInputLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.configureNamePatterns.setText(visible ? StringResources.hideNamePatterns : StringResources.configureNamePatterns);
    }

    /**
     * Copies every form control into the ViewModel's pair. It runs before saving, before the
     * unsaved-changes comparison and in onSaveInstanceState. Folder paths and the account id are
     * not read here; the chooser result handlers write them directly. The Wi-Fi allowlist is only
     * cleared here, never filled.
     */
    private final void saveFormToViewModel() {
        // Strip leading and trailing characters up to and including the space
        CharSequence nameText = String.valueOf(binding.folderPairName.getText());
        // Manual trim: any character with code up to a space counts as blank. For "  ab " start
        // stops at 2 and end at 3, giving "ab". For "   " start reaches 3 with end 2, so the
        // result is empty and the name becomes null.
        int start = 0;
        int end = nameText.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            boolean isSpace = nameText.charAt(startFound ? end : start) <= ' ';
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                } else {
                    start++;
                }
                continue;
            }
            if (!isSpace) {
                break;
            }
            end--;
        }
        String name = nameText.subSequence(start, end + 1).toString();
        // A blank name is stored as null, not as an empty string.
        viewModel.getFolderPair().setName(name.length() == 0 ? null : name);

        int syncMethodIndex = binding.syncMethod.getSelectedItemPosition();
        // The position alone is ambiguous, since the read-only list holds fewer methods, so the
        // writeable flag chooses which list the index refers to.
        SyncMethod selectedMethod = SyncMethod.Companion.fromIndex(syncMethodIndex, viewModel.isLocalFolderWriteable());
        viewModel.getFolderPair().setSyncMethod(selectedMethod);

        // A delay applies only to the two delete-after-transfer methods and only when its checkbox
        // is on; every other case stores 0, which updateSyncMethodUi reads as no delay. If the box
        // is checked but neither input layout is visible, the stored delay is left unchanged.
        if ((selectedMethod == SyncMethod.UPLOAD_THEN_DELETE || selectedMethod == SyncMethod.DOWNLOAD_THEN_DELETE)
                && binding.waitBeforeDelete.isChecked()) {
            if (binding.waitBeforeDeleteSpinnerLayout.getVisibility() == View.VISIBLE) {
                int selectedDaysIndex = binding.waitBeforeDeleteSpinner.getSelectedItemPosition();
                // Spinner index i means i + 1 days, so index 0 stores 86,400,000 ms and index 6
                // stores seven days.
                viewModel.getFolderPair().setWaitBeforeDelete(TimeUnit.DAYS.toMillis(selectedDaysIndex + 1));
            } else if (binding.waitBeforeDeleteDaysInputLayout.getVisibility() == View.VISIBLE) {
                try {
                    // Free input is a whole number of days, e.g. "10" stores 864,000,000 ms. Text
                    // that does not parse is logged and replaced by 8 days, the value the spinner
                    // handler pre-fills when it switches to this field.
                    int days = Integer.parseInt(String.valueOf(binding.waitBeforeDeleteDays.getText()));
                    viewModel.getFolderPair().setWaitBeforeDelete(TimeUnit.DAYS.toMillis(days));
                } catch (NumberFormatException e) {
                    FileLogger.error("Invalid value for waitBeforeDelete: {}", String.valueOf(binding.waitBeforeDeleteDays.getText()), e);
                    viewModel.getFolderPair().setWaitBeforeDelete(TimeUnit.DAYS.toMillis(8L));
                }
            }
        } else {
            viewModel.getFolderPair().setWaitBeforeDelete(0L);
        }

        viewModel.getFolderPair().setExcludeHiddenFiles(binding.excludeHiddenFiles.isChecked());
        viewModel.getFolderPair().setExcludeSubdirs(binding.excludeSubfolders.isChecked());
        viewModel.getFolderPair().setDeleteEmptySubdirs(binding.deleteEmptyFolders.isChecked());
        viewModel.getFolderPair().setRemotePermanentDelete(binding.remotePermanentDelete.isChecked());
        viewModel.getFolderPair().setInstantUpload(binding.instantUpload.isChecked());
        // Patterns are stored trimmed while the feature is checked; unchecking stores null for
        // both, so onCreate finds no patterns next time and leaves the feature off.
        if (binding.useNamePatterns.isChecked()) {
            String includePatterns = StringsKt.trim(String.valueOf(binding.includeNamePatterns.getText())).toString();
            viewModel.getFolderPair().setIncludeNamePatterns(includePatterns);
            String excludePatterns = StringsKt.trim(String.valueOf(binding.excludeNamePatterns.getText())).toString();
            viewModel.getFolderPair().setExcludeNamePatterns(excludePatterns);
        } else {
            viewModel.getFolderPair().setIncludeNamePatterns(null);
            viewModel.getFolderPair().setExcludeNamePatterns(null);
        }
        // Records whether the pattern fields are expanded, not whether patterns are enabled, so
        // the expansion survives recreation.
        viewModel.setUseNamePatterns(binding.useNamePatternsMessage.getVisibility() == View.VISIBLE);
        viewModel.getFolderPair().setOverrideSyncOptions(!binding.useDefaultSyncOptions.isChecked());

        // Size limits and autosync settings are written only when isOverrideActive returns true;
        // otherwise the pair keeps whatever values it already had for them.
        if (viewModel.getFolderPair().isOverrideActive()) {
            viewModel.getFolderPair().setUploadSizeLimit(getSizeLimitBytes(binding.fileSizeLimitsWifiUpload));
            viewModel.getFolderPair().setDownloadSizeLimit(getSizeLimitBytes(binding.fileSizeLimitsWifiDownload));
            boolean sameLimitsFor3g = binding.fileSizeLimits3gSameAsWifi.isChecked();
            // Same-as-Wi-Fi is stored through setUseDefaultSizeLimits, and the separate 3G limits
            // are written only when the box is unchecked.
            viewModel.getFolderPair().setUseDefaultSizeLimits(sameLimitsFor3g);
            if (!sameLimitsFor3g) {
                viewModel.getFolderPair().setUploadSizeLimit3g(getSizeLimitBytes(binding.fileSizeLimits3gUpload));
                viewModel.getFolderPair().setDownloadSizeLimit3g(getSizeLimitBytes(binding.fileSizeLimits3gDownload));
            }
            viewModel.getFolderPair().setAutosyncEnabled(binding.autosyncEnabled.isChecked());
            // Any position above 0 is stored as network type 1 and position 0 as type 0, matching
            // the selection rule in updateUiFromViewModel.
            viewModel.getFolderPair().setAutosyncNetworkType(binding.autosyncNetworkType.getSelectedItemPosition() > 0 ? 1 : 0);
            // With the option checked, the allowlist already placed in the pair by the selector
            // result is kept as is.
            if (!binding.autosyncOnlySelectedWifis.isChecked()) {
                viewModel.getFolderPair().setAutosyncWifiAllowlist(new String[0]);
            }
            // Roaming is stored as true only for network type 1 with its checkbox ticked, so a
            // stale tick under type 0 is dropped.
            boolean roaming = viewModel.getFolderPair().getAutosyncNetworkType() == 1
                    && binding.autosync3gRoaming.isChecked();
            viewModel.getFolderPair().setAutosync3gRoaming(roaming);
            viewModel.getFolderPair().setAutosyncChargingOnly(binding.autosyncCharging.isChecked());
            // The interval spinner's value is stored through setAutosyncMinBat, and
            // updateUiFromViewModel passes getAutosyncMinBat back to setSyncIntervalDays, so the
            // two ends stay paired.
            viewModel.getFolderPair().setAutosyncMinBat(getSyncIntervalDays());
        }
        // The enabled flag is saved whether or not override options are active.
        viewModel.getFolderPair().setEnabled(binding.syncEnabled.isChecked());
    }

    /**
     * Pushes the pair's override options into the sync-option controls. Name, method and folders
     * are not touched here; data binding and the other setup methods fill them. The setChecked
     * calls fire the listeners from setupViews, so this must run after setupViews for visibility
     * to follow.
     */
    private final void updateUiFromViewModel() {
        setSizeLimitSelection(binding.fileSizeLimitsWifiUpload, viewModel.getFolderPair().getUploadSizeLimit());
        setSizeLimitSelection(binding.fileSizeLimitsWifiDownload, viewModel.getFolderPair().getDownloadSizeLimitDefault());
        setSizeLimitSelection(binding.fileSizeLimits3gUpload, viewModel.getFolderPair().getEffectiveUploadLimit());
        setSizeLimitSelection(binding.fileSizeLimits3gDownload, viewModel.getFolderPair().getEffectiveDownloadLimit());
        binding.fileSizeLimits3gSameAsWifi.setChecked(viewModel.getFolderPair().usesDefaultSizeLimits());
        binding.autosyncNetworkType.setSelection(viewModel.getFolderPair().getAutosyncNetworkType() == 1 ? 1 : 0);

        String[] ssids = viewModel.getFolderPair().getAutosyncWifiAllowlist();
        // A non-empty allowlist checks the option and shows the networks as a "(change)" link
        // followed by the names joined with commas, e.g. Home and Office give "Home, Office".
        // escapeHtml makes characters such as < or & in a network name show as text instead of
        // markup.
        if (ssids.length > 0) {
            binding.autosyncOnlySelectedWifis.setChecked(true);
            binding.autosyncSelectedWifis.setVisibility(View.VISIBLE);
            String ssidList = TextUtils.join(", ", ssids);
            String ssidText = "<b><a href=\"#\">(" + getString(StringResources.change) + ")</a></b> " + Html.escapeHtml(ssidList);
            ClickableText.setLinkText(binding.autosyncSelectedWifis, ssidText, () -> onSelectedWifisLinkClicked(this));
        } else {
            binding.autosyncOnlySelectedWifis.setChecked(false);
            binding.autosyncSelectedWifis.setVisibility(View.GONE);
        }

        // autosyncEnabled is set last so its listener computes visibility from the final states of
        // the roaming, charging and allowlist controls.
        binding.autosync3gRoaming.setChecked(viewModel.getFolderPair().getAutosync3gRoaming());
        binding.autosyncCharging.setChecked(viewModel.getFolderPair().getAutosyncChargingOnly());
        setSyncIntervalDays(viewModel.getFolderPair().getAutosyncMinBat());
        binding.autosyncEnabled.setChecked(viewModel.getFolderPair().getAutosyncEnabled());
    }

    private static final void onSelectedWifisLinkClicked(FolderPairEditActivity activity) {
        activity.launchWifiSelector();
    }

    /**
     * Same visibility rules as onAutosyncEnabledChanged, but read from the checkbox. It is needed
     * where setChecked may not change the state and therefore fires no listener.
     */
    private final void updateAutosyncVisibility() {
        binding.autosyncOnlySelectedWifis.setVisibility(binding.autosyncEnabled.isChecked() ? View.VISIBLE : View.GONE);
        binding.autosyncNetworkType.setVisibility(binding.autosyncEnabled.isChecked() ? View.VISIBLE : View.GONE);
        boolean showSelectedWifis = binding.autosyncEnabled.isChecked() && binding.autosyncOnlySelectedWifis.isChecked();
        binding.autosyncSelectedWifis.setVisibility(showSelectedWifis ? View.VISIBLE : View.GONE);
        boolean showRoaming = binding.autosyncEnabled.isChecked() && binding.autosyncNetworkType.getSelectedItemPosition() == 1;
        binding.autosync3gRoaming.setVisibility(showRoaming ? View.VISIBLE : View.GONE);
        binding.autosyncCharging.setVisibility(binding.autosyncEnabled.isChecked() ? View.VISIBLE : View.GONE);
        boolean showBatteryLevel = binding.autosyncEnabled.isChecked() && !binding.autosyncCharging.isChecked();
        binding.autosyncBatteryLevelGroup.setVisibility(showBatteryLevel ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes the writeable flag: a folder counts as writeable when it is unset, does not exist
     * yet, or passes FileSystemChecker.canWrite. The flag picks which method list the spinner
     * shows and whether the unwriteable error appears. A new adapter resets the selection, so the
     * method's index in the chosen list has to be selected afterwards.
     */
    private final void updateSyncMethodSpinner(SyncMethod method) {
        String localFolder = viewModel.getFolderPair().getLocalFolder();
        boolean empty = TextUtils.isEmpty(localFolder);
        viewModel.setLocalFolderWriteable(empty || !new StorageFile(localFolder).exists()
                || FileSystemChecker.canWrite(localFolder));
        binding.unwriteableFolderError.setVisibility(viewModel.isLocalFolderWriteable() ? View.GONE : View.VISIBLE);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                viewModel.isLocalFolderWriteable() ? ArrayIds.syncMethodLabels : ArrayIds.readOnlySyncMethodLabels,
                LayoutIds.spinnerItem);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.syncMethod.setAdapter(adapter);
        int index = SyncMethod.Companion.indexOf(method, viewModel.isLocalFolderWriteable());
        binding.syncMethod.setSelection(index);
    }

    /**
     * Labels and values are parallel arrays, so the selected label's position indexes the value
     * array. Both arrays must have the same length and order, or the lookup reads the wrong entry
     * or goes out of bounds.
     */
    private final int getSyncIntervalDays() {
        String[] values = getResources().getStringArray(ArrayIds.syncIntervalValues);
        String value = values[binding.autosyncInterval.getSelectedItemPosition()];
        return Integer.parseInt(value);
    }

    /**
     * Same parallel-array lookup as getSyncIntervalDays, parsed as a long byte count.
     */
    private final long getSizeLimitBytes(Spinner spinner) {
        int index = spinner.getSelectedItemPosition();
        String[] sizeValues = getResources().getStringArray(ArrayIds.fileSizeLimitValues);
        String value = sizeValues[index];
        return Long.parseLong(value);
    }

    /**
     * Reports a duplicate when another connected pair has the same local folder, remote folder and
     * account id; TextUtils.equals treats two nulls as equal. Skipping the pair's own id keeps an
     * edited pair from matching itself.
     */
    private final boolean isFolderPairAlreadyConfigured() {
        String localFolder = viewModel.getFolderPair().getLocalFolder();
        String remoteFolder = viewModel.getFolderPair().getRemoteFolder();
        String remoteAccountId = viewModel.getFolderPair().getRemoteAccountId();
        for (FolderPair other : FolderPair.Companion.getConnectedPairs()) {
            if (viewModel.getFolderPair().getId() != other.getId()
                    && TextUtils.equals(localFolder, other.getLocalFolder())
                    && TextUtils.equals(remoteFolder, other.getRemoteFolder())
                    && TextUtils.equals(remoteAccountId, other.getRemoteAccountId())) {
                return true;
            }
        }
        return false;
    }

    // Removes characters that are not allowed in the folder pair name
    private static final CharSequence filterInvalidChars(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Under the InputFilter contract, null accepts the typed text unchanged and a returned
        // string replaces the inserted range; a replacement is built only when something was
        // removed.
        if (source != null) {
            StringBuilder sb = new StringBuilder();
            boolean filtered = false;
            for (int index = start; index < end; index++) {
                CharSequence ch = source.subSequence(index, index + 1);
                // Each inserted character is checked against the listed punctuation and path
                // separators, e.g. pasting "a/b.c" inserts "abc".
                if (!StringsKt.contains(".,:;?*<>'\"|/\\", ch, false)) {
                    sb.append(ch);
                } else {
                    filtered = true;
                }
            }
            if (filtered) {
                return sb.toString();
            }
        }
        return null;
    }

    private static final void onLocalFolderSelected(FolderPairEditActivity activity, ActivityResult result) {
        activity.applyLocalDirResult(result);
    }

    // Lets the pattern fields scroll by themselves while the finger is down
    private static final boolean onPatternsTouch(View v, MotionEvent event) {
        // ACTION_MASK drops the pointer-index bits. The parent is barred from intercepting on
        // every action except UP, which releases it again. Returning false lets the text field
        // handle the event as usual.
        v.getParent().requestDisallowInterceptTouchEvent((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP);
        return false;
    }

    private static final void onLocalFolderClicked(FolderPairEditActivity activity, View view) {
        activity.launchLocalDirChooser();
    }

    private static final void onRemoteFolderSelected(FolderPairEditActivity activity, ActivityResult result) {
        activity.applyRemoteDirResult(result);
    }

    private static final void onRemoteFolderClicked(FolderPairEditActivity activity, View view) {
        activity.launchRemoteDirChooser();
    }

    /**
     * Checking shows the spinner reset to its first entry, one day; unchecking hides the spinner,
     * the free-input field and its unit label. Selecting index 0 never reaches the switch to free
     * input, which starts past index 6.
     */
    private static final void onWaitBeforeDeleteChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        activity.binding.waitBeforeDeleteSpinnerLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (checked) {
            activity.binding.waitBeforeDeleteSpinner.setSelection(0);
            return;
        }
        activity.binding.waitBeforeDeleteDaysInputLayout.setVisibility(View.GONE);
        activity.binding.waitBeforeDeleteDaysUnitLabel.setVisibility(View.GONE);
    }

    /**
     * Excluding subfolders and deleting empty folders are mutually exclusive. The
     * setChecked(false) here calls the other listener with false, which does nothing, so the two
     * listeners cannot loop.
     */
    private static final void onExcludeSubfoldersChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        if (checked) {
            activity.binding.deleteEmptyFolders.setChecked(false);
        }
    }

    private static final void onDeleteEmptyFoldersChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        if (checked) {
            activity.binding.excludeSubfolders.setChecked(false);
        }
    }

    /**
     * Unchecking hides the configure button and collapses the fields. Checking only shows the
     * button with its configure label; the fields stay collapsed until it is clicked.
     */
    private static final void onUseNamePatternsChanged(FolderPairEditActivity activity, CompoundButton button, boolean checked) {
        activity.binding.configureNamePatterns.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (checked) {
            activity.binding.configureNamePatterns.setText(StringResources.configureNamePatterns);
            return;
        }
        activity.setNamePatternsVisible(false);
    }

    /**
     * The include field's visibility stands for the whole pattern block's expanded state.
     */
    private static final void onConfigureNamePatternsClicked(FolderPairEditActivity activity, View view) {
        boolean visible = activity.binding.includeNamePatternsInputLayout.getVisibility() == View.VISIBLE;
        activity.setNamePatternsVisible(!visible);
    }

    /**
     * Handles the local chooser's OK result. It stores the path, sets the volume icon and
     * abbreviated text, and clears both local-folder errors. The method is read from the spinner
     * with the old writeable flag while the old list is still shown; updateSyncMethodUi then
     * recomputes the flag for the new folder and rebuilds the list. Finally the duplicate check is
     * rerun, since the folder is part of the pair's identity.
     */
    private final void applyLocalDirResult(ActivityResult result) {
        if (result.getResultCode() == -1 && result.getData() != null) {
            Intent data = result.getData();
            String localFolderPath;
            if (data != null) {
                localFolderPath = data.getStringExtra("selectedDir");
            } else {
                localFolderPath = null;
            }
            // A missing path is stored as an empty string.
            viewModel.getFolderPair().setLocalFolder(localFolderPath == null ? "" : localFolderPath);
            ViewHelper.setTintedCompoundDrawables(binding.localFolder, StorageUtils.getVolumeIconResId(localFolderPath), 0);
            binding.localFolder.setText(StorageUtils.abbreviatePath(localFolderPath));
            binding.localFolder.setError(null);
            binding.localFolderError.setVisibility(View.GONE);
            int syncMethodIndex = binding.syncMethod.getSelectedItemPosition();
            updateSyncMethodSpinner(SyncMethod.Companion.fromIndex(syncMethodIndex, viewModel.isLocalFolderWriteable()));
            binding.folderPairAlreadyConfiguredError.setVisibility(isFolderPairAlreadyConfigured() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles the remote chooser's OK result: stores folder and account id, resets the
     * permanent-delete box to unchecked and relabels it for Google Drive or OneDrive. The box is
     * shown only for deletable accounts with TWO_WAY, UPLOAD_MIRROR or DOWNLOAD_THEN_DELETE, the
     * same rule as updateSyncMethodUi. The hint, icon, errors and duplicate warning are refreshed
     * afterwards.
     */
    private final void applyRemoteDirResult(ActivityResult result) {
        if (result.getResultCode() == -1 && result.getData() != null) {
            Intent data = result.getData();
            Intrinsics.checkNotNull(data);
            String remoteFolderPath = data.getStringExtra("selectedDir");
            viewModel.getFolderPair().setRemoteFolder(remoteFolderPath == null ? "" : remoteFolderPath);
            Intent accountData = result.getData();
            Intrinsics.checkNotNull(accountData);
            viewModel.getFolderPair().setRemoteAccountId(accountData.getStringExtra("currentAccountId"));
            binding.remoteFolder.setText(viewModel.getFolderPair().getRemoteFolderDisplay());
            RemoteAccount account = viewModel.getFolderPair().getAccount();
            boolean supportsPermanentDelete = account != null && account.isRemoteDeletable();
            binding.remotePermanentDelete.setChecked(false);
            if (supportsPermanentDelete) {
                if (TextUtils.equals(account.getAccountType(), "GoogleDrive")) {
                    binding.remotePermanentDelete.setText(StringResources.permanentDeleteGoogleDrive);
                } else if (TextUtils.equals(account.getAccountType(), "OneDrive")) {
                    binding.remotePermanentDelete.setText(StringResources.permanentDeleteOneDrive);
                }
            }
            // Reads the method stored in the pair, which is updated from the spinner only by
            // saveFormToViewModel.
            boolean showPermanentDelete = supportsPermanentDelete
                    && (viewModel.getFolderPair().getSyncMethod() == SyncMethod.TWO_WAY
                    || viewModel.getFolderPair().getSyncMethod() == SyncMethod.UPLOAD_MIRROR
                    || viewModel.getFolderPair().getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE);
            binding.remotePermanentDelete.setVisibility(showPermanentDelete ? View.VISIBLE : View.GONE);
            StringTemplate hint = StringTemplate.from(this, StringResources.remoteFolderHintWithCloud);
            // Requires the returned account id to resolve to an account; if getAccount returned
            // null, checkNotNull throws here.
            Intrinsics.checkNotNull(account);
            binding.remoteFolderInputLayout.setHint(hint.put("cloud_name", account.getTypeName()).format());
            ViewHelper.setTintedCompoundDrawables(binding.remoteFolder, account.getProviderId(), 0);
            binding.remoteFolder.setError(null);
            binding.remoteFolderError.setVisibility(View.GONE);
            binding.folderPairAlreadyConfiguredError.setVisibility(isFolderPairAlreadyConfigured() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets up the wait-before-delete controls, the permanent-delete box and the size-limit rows
     * for the given method. For other methods the wait controls are reset, "1" is pre-filled and
     * the pair's delay is set to 0. For the two delete methods the stored milliseconds are
     * converted to whole days with a floor of 1.
     */
    private final void updateSyncMethodUi(SyncMethod method) {
        if (method != SyncMethod.UPLOAD_THEN_DELETE && method != SyncMethod.DOWNLOAD_THEN_DELETE) {
            binding.waitBeforeDelete.setVisibility(View.GONE);
            binding.waitBeforeDelete.setChecked(false);
            binding.waitBeforeDeleteSpinnerLayout.setVisibility(View.GONE);
            binding.waitBeforeDeleteDaysInputLayout.setVisibility(View.GONE);
            binding.waitBeforeDeleteDaysUnitLabel.setVisibility(View.GONE);
            binding.waitBeforeDeleteSpinner.setSelection(0);
            binding.waitBeforeDeleteDays.setText("1");
            viewModel.getFolderPair().setWaitBeforeDelete(0L);
        } else {
            binding.waitBeforeDelete.setVisibility(View.VISIBLE);
            boolean waitEnabled = viewModel.getFolderPair().getWaitBeforeDelete() > 0L;
            // setChecked can fire onWaitBeforeDeleteChanged, which shows the spinner at index 0;
            // the lines after it run later and set the final layout and selection.
            binding.waitBeforeDelete.setChecked(waitEnabled);
            if (waitEnabled) {
                // Examples: 36 hours becomes 1 day and index 0; 3 days selects index 2; 10 days
                // hides the spinner and shows "10" in the free-input field. Any positive delay
                // under a day is raised to 1.
                long days = Math.max(TimeUnit.MILLISECONDS.toDays(viewModel.getFolderPair().getWaitBeforeDelete()), 1L);
                binding.waitBeforeDeleteSpinnerLayout.setVisibility(days <= 7L ? View.VISIBLE : View.GONE);
                binding.waitBeforeDeleteDaysInputLayout.setVisibility(days > 7L ? View.VISIBLE : View.GONE);
                binding.waitBeforeDeleteDaysUnitLabel.setVisibility(days > 7L ? View.VISIBLE : View.GONE);
                if (days <= 7L) {
                    binding.waitBeforeDeleteSpinner.setSelection((int) days - 1);
                } else {
                    binding.waitBeforeDeleteDays.setText(String.valueOf(days));
                }
            } else {
                binding.waitBeforeDeleteSpinnerLayout.setVisibility(View.GONE);
                binding.waitBeforeDeleteDaysInputLayout.setVisibility(View.GONE);
                binding.waitBeforeDeleteDaysUnitLabel.setVisibility(View.GONE);
            }
        }

        RemoteAccount account;
        // Without a remote folder no account is looked up, so permanent delete stays hidden.
        if (viewModel.getFolderPair().getRemoteFolder().length() == 0) {
            account = null;
        } else {
            account = viewModel.getFolderPair().getAccount();
        }
        boolean showPermanentDelete = account != null && account.isRemoteDeletable()
                && (method == SyncMethod.TWO_WAY || method == SyncMethod.UPLOAD_MIRROR
                || method == SyncMethod.DOWNLOAD_THEN_DELETE);
        binding.remotePermanentDelete.setVisibility(showPermanentDelete ? View.VISIBLE : View.GONE);

        // Upload rows follow canUpload and download rows canDownload; the 3G rows are additionally
        // hidden while same-as-Wi-Fi is checked.
        boolean canUpload = method.canUpload();
        binding.instantUpload.setVisibility(canUpload ? View.VISIBLE : View.GONE);
        binding.fileSizeLimitsWifiUploadLabel.setVisibility(canUpload ? View.VISIBLE : View.GONE);
        binding.fileSizeLimitsWifiUploadLayout.setVisibility(canUpload ? View.VISIBLE : View.GONE);
        boolean canDownload = method.canDownload();
        binding.fileSizeLimitsWifiDownloadLabel.setVisibility(canDownload ? View.VISIBLE : View.GONE);
        binding.fileSizeLimitsWifiDownloadLayout.setVisibility(canDownload ? View.VISIBLE : View.GONE);

        boolean show3gUpload = canUpload && !binding.fileSizeLimits3gSameAsWifi.isChecked();
        binding.fileSizeLimits3gUploadLabel.setVisibility(show3gUpload ? View.VISIBLE : View.GONE);
        show3gUpload = canUpload && !binding.fileSizeLimits3gSameAsWifi.isChecked();
        binding.fileSizeLimits3gUploadLayout.setVisibility(show3gUpload ? View.VISIBLE : View.GONE);
        boolean show3gDownload = canDownload && !binding.fileSizeLimits3gSameAsWifi.isChecked();
        binding.fileSizeLimits3gDownloadLabel.setVisibility(show3gDownload ? View.VISIBLE : View.GONE);
        show3gDownload = canDownload && !binding.fileSizeLimits3gSameAsWifi.isChecked();
        binding.fileSizeLimits3gDownloadLayout.setVisibility(show3gDownload ? View.VISIBLE : View.GONE);
    }

    private static final void onUpgradeClicked(FolderPairEditActivity activity, DialogInterface dialog, int which) {
        LicenseChecker.INSTANCE.openPurchaseScreen(activity);
    }

    /**
     * Passes the current allowlist only when it is non-empty, under the extra key held in that
     * constant; onWifiSelectorResult receives the answer.
     */
    private final void launchWifiSelector() {
        Intent selectorIntent = new Intent(this, WifiSelectorActivity.class);
        String[] ssids = viewModel.getFolderPair().getAutosyncWifiAllowlist();
        if (ssids.length > 0) {
            selectorIntent.putExtra(BiGs.seZxXwVV, ssids);
        }
        wifiSelectorLauncher.launch(selectorIntent);
    }

    /**
     * Opens the local chooser at the current folder, or "" when none is set, along with a flag
     * that is true when the folder is unset or exists. The remote folder's last segment is offered
     * as the default new-folder name, e.g. "/Photos/Camera" gives "Camera". A path whose name is
     * empty, such as "/", offers nothing.
     */
    private final void launchLocalDirChooser() {
        String currentFolder = viewModel.getFolderPair().getLocalFolder();
        if (TextUtils.isEmpty(currentFolder)) {
            currentFolder = "";
        }
        Intent intent = new Intent(this, LocalDirChooser.class);
        intent.putExtra("currentDir", currentFolder);
        boolean exists = TextUtils.isEmpty(currentFolder) || new StorageFile(currentFolder).exists();
        intent.putExtra(uzbGBlYSCkFZf.JnXQFqIsw, exists);
        String remoteFolder = viewModel.getFolderPair().getRemoteFolder();
        if (!TextUtils.isEmpty(remoteFolder)) {
            String remotePath = FolderPairRegistry.Companion.normalizePath(remoteFolder);
            String name = new File(remotePath).getName();
            if (name.length() != 0) {
                intent.putExtra("defaultNewFolderName", name);
            }
        }
        selectLocalFolderLauncher.launch(intent);
    }

    /**
     * Account and start folder are passed only when a remote folder is set. The existence flag is
     * the one received in onCreate. The local folder's last segment is the suggested new-folder
     * name, e.g. "/storage/emulated/0/DCIM" gives "DCIM".
     */
    private final void launchRemoteDirChooser() {
        Intent intent = new Intent(this, RemoteDirChooser.class);
        if (viewModel.getFolderPair().getRemoteFolder().length() != 0) {
            intent.putExtra("currentAccountId", viewModel.getFolderPair().getRemoteAccountId());
            intent.putExtra("currentDir", viewModel.getFolderPair().getRemoteFolder());
        }
        intent.putExtra("currentDirExist", viewModel.getRemoteFolderExists());
        String localFolder = viewModel.getFolderPair().getLocalFolder();
        if (!TextUtils.isEmpty(localFolder)) {
            String name = new File(localFolder).getName();
            if (name.length() != 0) {
                intent.putExtra("defaultNewFolderName", name);
            }
        }
        selectRemoteFolderLauncher.launch(intent);
    }

    /**
     * Selects the first entry, the last one excluded, whose value is at most days; when nothing
     * matches or days is not positive, the last entry is chosen. Example: values 60, 30, 15, 0
     * with days 20 select 15, at index 2.
     */
    private final void setSyncIntervalDays(int days) {
        String[] values = getResources().getStringArray(ArrayIds.syncIntervalValues);
        if (days > 0) {
            int last = values.length - 1;
            for (int index = 0; index < last; index++) {
                String value = values[index];
                if (Integer.parseInt(value) <= days) {
                    binding.autosyncInterval.setSelection(index);
                    return;
                }
            }
        }
        binding.autosyncInterval.setSelection(values.length - 1);
    }

    /**
     * Selects the first entry, the last one excluded, whose value is at least size, so sizes round
     * up to a listed limit. Non-positive sizes and sizes above every listed value select the last
     * entry. Example: values 1048576, 10485760, 0 with size 5,000,000 select index 1.
     */
    private final void setSizeLimitSelection(Spinner spinner, long size) {
        String[] sizeValues = getResources().getStringArray(ArrayIds.fileSizeLimitValues);
        if (size > 0L) {
            int last = sizeValues.length - 1;
            for (int index = 0; index < last; index++) {
                String value = sizeValues[index];
                if (Long.parseLong(value) >= size) {
                    spinner.setSelection(index);
                    return;
                }
            }
        }
        spinner.setSelection(sizeValues.length - 1);
    }

    /**
     * Saves the form into the pair and compares its JSON with the snapshot. Any difference shows
     * the unsaved-changes dialog and consumes the event; an unchanged form falls through to the
     * base behaviour. The back callback in onCreate also routes here.
     */
    @Override
    protected boolean handleHomeUp() {
        saveFormToViewModel();
        if (!TextUtils.equals(viewModel.getOriginalState(), viewModel.getFolderPair().toJson())) {
            new FolderPairEditActivity.UnsavedChangesDialog().show(getSupportFragmentManager(), null);
            return true;
        }
        return super.handleHomeUp();
    }

    public final void doCancel(View view) {
        // The caller receives no pair.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The order matters: the binding and ViewModel come first, then the pair is loaded and bound,
     * the method UI is built, the launchers and listeners are attached, setupViews runs, and
     * finally updateUiFromViewModel fills the override controls.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = FolderPairBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        setTitle(StringResources.editFolderPair);
        // The callback is enabled, so system back never finishes the activity directly. It always
        // goes through handleHomeUp, which leaves exiting to the base behaviour or to the dialog's
        // discard button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FolderPairEditActivity.this.handleHomeUp();
            }
        });
        // Returns the existing ViewModel after a configuration change, which is why originalState
        // is set only when it is still null.
        viewModel = new ViewModelProvider(this).get(FolderPairEditActivity.FolderPairViewModel.class);
        InputFilter filter = (source, start, end, dest, dstart, dend) -> filterInvalidChars(source, start, end, dest, dstart, dend);
        // The filter replaces any filters the name field had before.
        binding.folderPairName.setFilters(new InputFilter[]{filter});
        // Builds an anchor to the help page's folder-pair section; LinkMovementMethod is what
        // makes the link clickable.
        String helpLink = String.format("<a href=\"%s\">%s</a>",
                AppDialogs.instance.getHelpUrl() + "#folder-pair", getString(StringResources.folderPairHelp));
        binding.helpLink.setText(HtmlCompat.fromHtml(helpLink, 0));
        binding.helpLink.setMovementMethod(LinkMovementMethod.getInstance());
        // The wait spinner needs its adapter before updateSyncMethodUi selects positions in it
        // further down.
        ArrayAdapter<CharSequence> waitAdapter = ArrayAdapter.createFromResource(this, ArrayIds.waitBeforeDeleteLabels, LayoutIds.spinnerItem);
        waitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.waitBeforeDeleteSpinner.setAdapter(waitAdapter);

        // Saved state is preferred over the intent. After recreation it holds the latest form
        // written by onSaveInstanceState; on first launch the caller's extras are used.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        String folderPairJson = bundle != null ? bundle.getString("folderPair") : null;
        FolderPair folderPair = FolderPair.Companion.parseFolderPair(folderPairJson);
        // No JSON, or JSON that does not parse, starts a new pair for the first remote account,
        // enabled and not in edit mode, with the remote folder assumed to exist.
        if (folderPair == null) {
            viewModel.setFolderPair(new FolderPair(RemoteAccount.first()));
            viewModel.getFolderPair().setEnabled(true);
            viewModel.setEditing(false);
            viewModel.setRemoteFolderExists(true);
        } else {
            viewModel.setFolderPair(folderPair);
            viewModel.setEditing(true);
            Intrinsics.checkNotNull(bundle);
            // A missing flag defaults to true.
            viewModel.setRemoteFolderExists(bundle.getBoolean("remoteFolderExists", true));
        }
        // Snapshot of the pair as JSON before any edits, kept across recreation. handleHomeUp
        // compares the saved form against it to decide whether to warn about unsaved changes.
        if (viewModel.getOriginalState() == null) {
            // After process death the ViewModel is new, so the bundle's copy keeps the first
            // snapshot. On first launch the intent carries none, and the pair as loaded becomes
            // the snapshot.
            String savedOriginal = bundle != null ? bundle.getString("originalState") : null;
            viewModel.setOriginalState(savedOriginal != null ? savedOriginal : viewModel.getFolderPair().toJson());
        }
        // Data binding fills the fields bound to the pair, such as name and flags; override
        // options are set separately by updateUiFromViewModel.
        binding.setFolderPair(viewModel.getFolderPair());
        int iconTint = ViewHelper.resolveThemeColor(this);
        binding.setIconTint(iconTint);

        // The cloud name, icon and permanent-delete label come from the account only when editing
        // a pair whose account resolves; a new pair keeps the generic hint and default icon.
        int iconResId = DrawableIds.defaultCloudIcon;
        String cloudName;
        if (viewModel.isEditing()) {
            RemoteAccount account = viewModel.getFolderPair().getAccount();
            if (account != null) {
                cloudName = account.getTypeName();
                iconResId = account.getProviderId();
                if (TextUtils.equals(account.getAccountType(), "GoogleDrive")) {
                    binding.remotePermanentDelete.setText(StringResources.permanentDeleteGoogleDrive);
                } else if (TextUtils.equals(account.getAccountType(), "OneDrive")) {
                    binding.remotePermanentDelete.setText(StringResources.permanentDeleteOneDrive);
                }
            } else {
                cloudName = null;
            }
        } else {
            cloudName = null;
        }
        if (cloudName != null) {
            binding.remoteFolderInputLayout.setHint(StringTemplate.from(this, StringResources.remoteFolderHintWithCloud).put("cloud_name", cloudName).format());
        } else {
            binding.remoteFolderInputLayout.setHint(StringResources.remoteFolderHint);
        }
        ViewHelper.setTintedCompoundDrawables(binding.remoteFolder, iconResId, iconTint);
        // Builds the wait and size rows from the stored method, then the spinner, which also
        // computes the writeable flag that later spinner callbacks depend on.
        updateSyncMethodUi(viewModel.getFolderPair().getSyncMethod());
        updateSyncMethodSpinner(viewModel.getFolderPair().getSyncMethod());

        // Local and remote chooser launchers are registered in onCreate, as registration requires.
        selectLocalFolderLauncher = registerForActivityResult(new StartActivityForResult(), result -> onLocalFolderSelected(this, result));
        binding.localFolder.setOnClickListener(view -> onLocalFolderClicked(this, view));
        selectRemoteFolderLauncher = registerForActivityResult(new StartActivityForResult(), result -> onRemoteFolderSelected(this, result));
        binding.remoteFolder.setOnClickListener(view -> onRemoteFolderClicked(this, view));
        binding.syncMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is mapped with the writeable flag because the list
                // contents depend on it.
                SyncMethod method = SyncMethod.Companion.fromIndex(position, viewModel.isLocalFolderWriteable());
                updateSyncMethodUi(method);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        binding.waitBeforeDelete.setOnCheckedChangeListener((button, checked) -> onWaitBeforeDeleteChanged(this, button, checked));
        binding.waitBeforeDeleteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries past the first week switch to free input of the number of days
                if (position > 6) {
                    binding.waitBeforeDeleteSpinnerLayout.setVisibility(View.GONE);
                    binding.waitBeforeDeleteDaysInputLayout.setVisibility(View.VISIBLE);
                    binding.waitBeforeDeleteDaysUnitLabel.setVisibility(View.VISIBLE);
                    // The first seven entries mean one to seven days; anything beyond switches to
                    // free input pre-filled with 8, one day past the spinner's range.
                    binding.waitBeforeDeleteDays.setText("8");
                    binding.waitBeforeDeleteDays.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        binding.excludeSubfolders.setOnCheckedChangeListener((button, checked) -> onExcludeSubfoldersChanged(this, button, checked));
        binding.deleteEmptyFolders.setOnCheckedChangeListener((button, checked) -> onDeleteEmptyFoldersChanged(this, button, checked));

        // Patterns count as enabled when either the include or the exclude pattern is non-empty.
        // The box is set before its listener is attached, so onUseNamePatternsChanged does not run
        // during setup.
        boolean usePatterns = !TextUtils.isEmpty(viewModel.getFolderPair().getIncludeNamePatterns())
                || !TextUtils.isEmpty(viewModel.getFolderPair().getExcludeNamePatterns());
        binding.useNamePatterns.setChecked(usePatterns);
        binding.configureNamePatterns.setVisibility(usePatterns ? View.VISIBLE : View.GONE);
        binding.useNamePatterns.setOnCheckedChangeListener((button, checked) -> onUseNamePatternsChanged(this, button, checked));
        binding.configureNamePatterns.setOnClickListener(view -> onConfigureNamePatternsClicked(this, view));
        // One listener instance serves both pattern fields.
        View.OnTouchListener touchListener = (view, event) -> onPatternsTouch(view, event);
        binding.includeNamePatterns.setOnTouchListener(touchListener);
        binding.excludeNamePatterns.setOnTouchListener(touchListener);
        // Restores the expanded state kept in the ViewModel, which is false on first creation.
        setNamePatternsVisible(viewModel.getUseNamePatterns());
        setupViews();

        // Unlicensed users cannot use per-pair options: the default-options controls are hidden
        // and override is forced off, so the box below is checked.
        if (!getSystemInfo().isLicensed()) {
            binding.defaultSyncOptionsDivider.setVisibility(View.GONE);
            binding.useDefaultSyncOptions.setVisibility(View.GONE);
            binding.defaultSyncOptionsMessage.setVisibility(View.GONE);
            viewModel.getFolderPair().setOverrideSyncOptions(false);
        }
        // Checking runs onUseDefaultSyncOptionsChanged and hides the options group. Leaving the
        // box unchecked fires no listener when its state did not change, which is why visibility
        // is applied explicitly below.
        binding.useDefaultSyncOptions.setChecked(!viewModel.getFolderPair().isOverrideActive());
        updateUiFromViewModel();
        if (viewModel.getFolderPair().isOverrideActive()) {
            updateAutosyncVisibility();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuResources.folderPairEdit, menu);
        // A new pair has nothing to remove, so the remove item is dropped.
        if (!viewModel.isEditing()) {
            menu.removeItem(ViewIds.removeFolderPair);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.support) {
            SettingsSupportFragment.Companion.start(this);
            return true;
        }
        if (itemId == ViewIds.saveFolderPair) {
            // The save and remove methods take a View so they can serve as click targets as well;
            // from the menu null is passed.
            saveFolderPair(null);
            return true;
        }
        if (itemId == ViewIds.removeFolderPair) {
            removeFolderPair(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the form first, then stores the pair JSON, the remote-exists flag and the snapshot
        // under the keys onCreate reads back.
        super.onSaveInstanceState(outState);
        saveFormToViewModel();
        outState.putString("folderPair", viewModel.getFolderPair().toJson());
        outState.putBoolean("remoteFolderExists", viewModel.getRemoteFolderExists());
        outState.putString("originalState", viewModel.getOriginalState());
    }

    public final void removeFolderPair(View view) {
        // Result 102 with no data; the caller identifies which pair to remove.
        setResult(102);
        finish();
    }

    /**
     * Checks run in order: both required folders are flagged together, then duplicates, then, only
     * for an enabled pair, whether the account type is allowed. Any failure returns without
     * finishing. On success the form is saved and the pair's JSON is returned with result 101.
     */
    public final void saveFolderPair(View view) {
        boolean hasError;
        if (TextUtils.isEmpty(viewModel.getFolderPair().getLocalFolder())) {
            binding.localFolder.setError(getString(StringResources.fieldRequired));
            hasError = true;
        } else {
            hasError = false;
        }
        if (TextUtils.isEmpty(viewModel.getFolderPair().getRemoteFolder())) {
            binding.remoteFolder.setError(getString(StringResources.fieldRequired));
            hasError = true;
        }
        if (hasError) {
            return;
        }
        if (isFolderPairAlreadyConfigured()) {
            binding.folderPairAlreadyConfiguredError.setVisibility(View.VISIBLE);
            return;
        }
        binding.folderPairAlreadyConfiguredError.setVisibility(View.GONE);
        if (binding.syncEnabled.isChecked()) {
            RemoteAccount account = viewModel.getFolderPair().getAccount();
            if (account != null) {
                String accountType = account.getAccountType();
                // SFTP is checked under the same permission as FTP.
                if (TextUtils.equals(accountType, "SFTP")) {
                    accountType = "FTP";
                }
                if (!getSystemInfo().isAccountTypeAllowed(accountType)) {
                    // Sync is unchecked so that saving again with sync off skips this check. The
                    // dialog uses combined display names such as "FTP/SFTP" and
                    // "ownCloud/Nextcloud".
                    binding.syncEnabled.setChecked(false);
                    if (TextUtils.equals(accountType, "Nextcloud")) {
                        accountType = "ownCloud/Nextcloud";
                    } else if (TextUtils.equals(accountType, "FTP")) {
                        accountType = "FTP/SFTP";
                    }
                    new MaterialAlertDialogBuilder(this).setMessage(getSystemInfo().getAccountTypeNotAllowedMessage(accountType))
                            .setNegativeButton(StringResources.cancel, null)
                            .setPositiveButton(StringResources.upgrade, (dialog, which) -> onUpgradeClicked(this, dialog, which))
                            .show();
                    return;
                }
            }
        }
        saveFormToViewModel();
        Intent intent = new Intent();
        intent.putExtra("folderPair", viewModel.getFolderPair().toJson());
        setResult(101, intent);
        finish();
    }

    /**
     * Asks before leaving with unsaved edits. Discard finishes the host activity without setting a
     * result, so the caller gets RESULT_CANCELED; keep editing simply dismisses the dialog. The
     * dialog holds no state of its own, so the fragment manager can recreate it after rotation.
     */
    public static final class UnsavedChangesDialog extends DialogFragment {
        private static final void onDiscardClicked(FolderPairEditActivity.UnsavedChangesDialog dialog, DialogInterface di, int which) {
            dialog.requireActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext()).setTitle(StringResources.editFolderPair).setMessage(StringResources.unsavedChangesMessage)
                    .setNegativeButton(StringResources.discard, (di, which) -> onDiscardClicked(this, di, which))
                    .setPositiveButton(StringResources.keepEditing, null).create();
            return dialog;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds the pair being edited plus screen flags. originalState holds the JSON snapshot taken in
     * onCreate.
     */
    public static final class FolderPairViewModel extends AndroidViewModel {
        /**
         * Holds the pair being edited; it is set in onCreate before any other access, and the
         * handlers change it in place.
         */
        public FolderPair folderPair;
        private String originalState;
        /**
         * Recomputed by updateSyncMethodUi from the local folder; it selects which method list the
         * spinner indexes.
         */
        private boolean localFolderWriteable;
        /**
         * True only when an existing pair was loaded; it controls the remove menu item and the
         * account-based hint.
         */
        private boolean editing;
        /**
         * Received from the saved state or intent and passed on to the remote chooser.
         */
        private boolean remoteFolderExists;
        /**
         * Remembers whether the pattern fields were expanded; it is not the patterns checkbox.
         */
        private boolean useNamePatterns;

        public FolderPairViewModel(Application app) {
            super(app);
        }

        public final boolean isEditing() {
            return editing;
        }

        public final FolderPair getFolderPair() {
            return folderPair;
        }

        public final boolean isLocalFolderWriteable() {
            return localFolderWriteable;
        }

        public final boolean getUseNamePatterns() {
            return useNamePatterns;
        }

        public final String getOriginalState() {
            return originalState;
        }

        public final boolean getRemoteFolderExists() {
            return remoteFolderExists;
        }

        public final void setEditing(boolean editing) {
            this.editing = editing;
        }

        public final void setFolderPair(FolderPair folderPair) {
            this.folderPair = folderPair;
        }

        public final void setLocalFolderWriteable(boolean localFolderWriteable) {
            this.localFolderWriteable = localFolderWriteable;
        }

        public final void setUseNamePatterns(boolean useNamePatterns) {
            this.useNamePatterns = useNamePatterns;
        }

        public final void setOriginalState(String originalState) {
            this.originalState = originalState;
        }

        public final void setRemoteFolderExists(boolean remoteFolderExists) {
            this.remoteFolderExists = remoteFolderExists;
        }
    }
}
