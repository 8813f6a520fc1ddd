/*
 * Shows a form for editing one folder pair and hands the edited pair back to the calling screen as
 * an activity result. onCreate loads the pair from saved state, intent extras or a new default,
 * binds it, fills the spinners and calls loadFormValues to copy the pair's option values into the
 * widgets. collectFormValues copies widget state back into the same pair object and runs before
 * saving, before instance state is written and before the unsaved-changes check on back
 * navigation. The view model keeps the pair, the JSON baseline and the localFolderWritable flag
 * across recreation; that flag decides which sync-method list the spinner shows and how its
 * positions map to SyncMethod values. The folder choosers and the Wi-Fi selector are started for
 * results with request codes 101, 102 and 103, and onActivityResult writes their picks into the
 * pair.
 */
package com.cylenex.autosync.syncpairs;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.cylenex.autosync.R;
import com.cylenex.autosync.app.AppNavigator;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.autosync.dirchooser.LocalDirChooser;
import com.cylenex.autosync.dirchooser.RemoteDirChooser;
import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.settings.SettingsSupportFragment;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncPair;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tt.BaseViewModel;
import tt.DialogBuilder;
import tt.HtmlLinkHelper;
import tt.LocalFile;
import tt.LocalFolderUtils;
import app.core.FileLogger;
import tt.PathUtils;
import tt.PurchaseManager;
import tt.RemoteAccount;
import tt.StorageUtils;
import tt.SyncPairEditActivityBinding;
import tt.SyncSettings;
import app.core.SystemInfo;
import app.core.StringTemplate;
import tt.ViewUtils;

/**
 * Reports back with result code 101 and the pair in the "syncPair" extra on save, 102 with no data
 * on delete, and RESULT_CANCELED from doCancel.
 */
public class SyncPairEditActivity extends BaseActivity {
    /**
     * Holds the edit state across configuration changes. The pair is edited in place, and every
     * screen reads and writes this one object.
     */
    public static class SyncPairViewModel extends BaseViewModel {
        private SyncPair syncPair;
        /**
         * JSON of the pair as first loaded; onBackNavigation compares the collected pair against
         * it to detect unsaved edits.
         */
        private String originalState;
        /**
         * True when a pair arrived through saved state or extras; it keeps the delete menu item
         * and picks the cloud-specific remote label.
         */
        private boolean existingPair;
        /**
         * Remembers whether the pattern section was expanded, so setAdvancedVisible can restore it
         * after recreation.
         */
        private boolean configureVisible;
        /**
         * Set by refreshSyncMethods; both SyncMethod.fromIndex and SyncMethod.indexOf take it,
         * because the spinner shows a different list for an unwritable local folder.
         */
        private boolean localFolderWritable;
        /**
         * Passed to the remote chooser as "currentDirExist"; it is true for new pairs and when the
         * saved state has no value.
         */
        public boolean remoteFolderExists;

        public SyncPairViewModel(Application app) {
            super(app);
        }
    }

    /**
     * Asks whether to drop unsaved edits. The keep-editing button has no listener, so it only
     * closes the dialog.
     */
    public static class DiscardChangesDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DialogBuilder(requireContext())
                    .setTitle(R.string.label_folder_pair)
                    .setMessage(R.string.message_warn_leave_without_save)
                    .setNegativeButton(R.string.label_discard, (d, w) -> onDiscardClicked(d, w))
                    .setPositiveButton(R.string.label_keep_editing, null)
                    .create();
        }

        /**
         * Finishes the host activity here without calling setResult.
         */
        private void onDiscardClicked(DialogInterface dialog, int button) {
            requireActivity().finish();
        }
    }

    private SyncPairViewModel viewModel;
    private SyncPairEditActivityBinding binding;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_folder_pair);
        var appBar = getSupportActionBar();
        if (appBar != null) appBar.t(R.drawable.ic_cancel);

        binding = (SyncPairEditActivityBinding) setContentBinding(R.layout.sync_pair_edit_activity);

        // The lambda forwards to the static filter so it holds no reference to this activity.
        InputFilter fileNameFilter = (source, start, end, dest, destStart, destEnd) ->
                filterFileNameInput(source, start, end, dest, destStart, destEnd);
        binding.nameEdit.setFilters(new InputFilter[]{fileNameFilter});

        // Wraps the localized label in an anchor that points at the folder-pair section of the
        // user guide. LinkMovementMethod is what makes the link in the TextView respond to taps.
        String help = getString(R.string.label_user_guide);
        String userGuideURL = AppNavigator.getUserGuideUrl() + "#folder-pair";
        help = String.format("<a href=\"%s\">%s</a>", userGuideURL, help);
        binding.userGuideLink.setText(Html.fromHtml(help));
        binding.userGuideLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Positions 0 to 6 stand for 1 to 7 days in updateDeleteOptions and collectFormValues. Any
        // position past 6 switches to free input of the day count.
        ArrayAdapter<CharSequence> daysAdapter = ArrayAdapter.createFromResource(this,
                R.array.display7AndMoreDays, R.layout.spinner_item);
        daysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.waitDaysSpinner.setAdapter(daysAdapter);

        // ViewModelProvider returns the same instance after recreation, so the originalState check
        // below finds the baseline already set and leaves it alone.
        viewModel = new ViewModelProvider(this).get(SyncPairViewModel.class);

        // Saved state comes first so that edits written by onSaveInstanceState win over the pair
        // first passed in the intent.
        Bundle savedState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // When neither bundle has "syncPair", a new enabled pair for the default account is
        // created and treated as not yet existing.
        SyncPair syncPair = savedState != null ? (SyncPair) savedState.getSerializable("syncPair") : null;
        if (syncPair == null) {
            viewModel.syncPair = new SyncPair(RemoteAccount.getDefault());
            viewModel.syncPair.setEnabled(true);
            viewModel.existingPair = false;
            viewModel.remoteFolderExists = true;
        } else {
            viewModel.syncPair = syncPair;
            viewModel.existingPair = true;
            viewModel.remoteFolderExists = savedState.getBoolean("remoteFolderExists", true);
        }
        // This JSON snapshot is the baseline for the unsaved-changes check on back navigation. It
        // is taken from the pair first loaded and kept across recreation, so edits already
        // collected do not become the baseline.
        if (viewModel.originalState == null) {
            String savedOriginal = savedInstanceState != null ? savedInstanceState.getString("originalState") : null;
            viewModel.originalState = savedOriginal != null ? savedOriginal : viewModel.syncPair.toJson();
        }
        binding.setSyncPair(viewModel.syncPair);

        int colorInt = ViewUtils.getIconColor(this);
        binding.setIconTint(colorInt);

        // Only an existing pair with an account gets the cloud name and that account's icon.
        // Otherwise the generic label and the server-network icon are used.
        String cloudName = null;
        int iconId = R.drawable.ic_server_network;
        if (viewModel.existingPair) {
            RemoteAccount account = viewModel.syncPair.getAccount();
            if (account != null) {
                cloudName = account.getCloudName();
                iconId = account.getIconResId();
            }
        }
        if (cloudName != null) {
            binding.remoteFolderLabel.setText(StringTemplate.from(this, R.string.label_remote_folder_in_cloud).put("cloud_name", cloudName).format());
        } else {
            binding.remoteFolderLabel.setText(R.string.label_remote_folder_in_any_cloud);
        }

        ViewUtils.setStartIcon(binding.remoteFolder, iconId, colorInt);
        // This call uses the pair's own method, before the spinner list exists. refreshSyncMethods
        // then sets localFolderWritable, builds the matching list and selects that method.
        updateDeleteOptions(viewModel.syncPair.getSyncMethod());
        refreshSyncMethods(viewModel.syncPair.getSyncMethod());

        binding.localFolder.setOnClickListener(this::onLocalFolderClicked);
        binding.remoteFolder.setOnClickListener(this::onRemoteFolderClicked);
        // The position is mapped back through the same writable flag that built the list, so that
        // delete and size-limit fields follow the method the user picked.
        binding.syncMethodSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                var method = SyncMethod.fromIndex(position, viewModel.localFolderWritable);
                updateDeleteOptions(method);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        binding.waitBeforeDeleteCheckbox.setOnCheckedChangeListener(this::onWaitBeforeDeleteToggled);
        binding.waitDaysSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // the last entry switches to free input of the number of days
                if (position > 6) {
                    // The edit box is prefilled with 8, one more than the largest spinner choice
                    // of 7 days, and gets focus for typing.
                    binding.waitDaysSpinner.setVisibility(View.GONE);
                    binding.waitDaysEdit.setVisibility(View.VISIBLE);
                    binding.waitDaysLabel.setVisibility(View.VISIBLE);
                    binding.waitDaysEdit.setText("8");
                    binding.waitDaysEdit.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These two checkboxes exclude each other: checking either one unchecks the other, and
        // unchecking changes nothing.
        binding.excludeSubdirsCheckbox.setOnCheckedChangeListener(this::onFirstOptionToggled);
        binding.deleteEmptySubdirsCheckbox.setOnCheckedChangeListener(this::onSecondOptionToggled);

        // The filter checkbox starts checked when either the include or the exclude patterns are
        // non-empty. The configure button is shown only in that case.
        boolean hasFileFilters = !TextUtils.isEmpty(viewModel.syncPair.getIncludeNamePatterns())
                || !TextUtils.isEmpty(viewModel.syncPair.getExcludeNamePatterns());
        binding.fileFiltersCheckbox.setChecked(hasFileFilters);
        binding.configureButton.setVisibility(hasFileFilters ? View.VISIBLE : View.GONE);
        binding.fileFiltersCheckbox.setOnCheckedChangeListener(this::onConfigureToggled);
        binding.configureButton.setOnClickListener(this::onConfigureClicked);

        // Lets the pattern fields keep their own drags inside a scrolling parent; see
        // onFolderTouch.
        View.OnTouchListener folderTouch = (v, event) -> onFolderTouch(v, event);
        binding.includePatternsEdit.setOnTouchListener(folderTouch);
        binding.excludePatternsEdit.setOnTouchListener(folderTouch);

        setAdvancedVisible(viewModel.configureVisible);

        // setupListeners also attaches the adapters for the size, battery and network spinners. It
        // must run before loadFormValues, which selects items by index.
        setupListeners();

        // Without the pro version or the per-pair setting, the whole sync-options section is
        // hidden and the override flag is cleared before isOverrideActive is read below.
        if (!SystemInfo.getInstance().isProVersion() || !SyncSettings.isPerPairOptionsEnabled()) {
            binding.syncOptionsHeader.setVisibility(View.GONE);
            binding.useDefaultSyncOptions.setVisibility(View.GONE);
            binding.defaultSyncOptionsMessage.setVisibility(View.GONE);
            viewModel.syncPair.setOverrideSyncOptions(false);
        }
        // Changing this check state fires onSyncAllOptionsToggled, which setupListeners has
        // already attached.
        binding.useDefaultSyncOptions.setChecked(!viewModel.syncPair.isOverrideActive());

        loadFormValues();
        // updateFieldVisibility runs only when overriding, because the options layout stays hidden
        // otherwise.
        if (viewModel.syncPair.isOverrideActive()) updateFieldVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sync_pair_edit_menu, menu);
        // A pair that has not been saved yet has nothing to delete, so the menu drops that item.
        if (!viewModel.existingPair) menu.removeItem(R.id.syncPairDelete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.helpMenu) {
            SettingsSupportFragment.showHelp(this);
            return true;
        } else if (itemId == R.id.syncPairSave) {
            saveSyncPair(null);
            return true;
        } else if (itemId == R.id.syncPairDelete) {
            deleteSyncPair(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onBackNavigation() {
        // Widget values are collected first so that the JSON reflects what is on screen. Any
        // difference, including a trimmed or emptied name, shows the discard dialog and consumes
        // the back event.
        collectFormValues();

        if (!viewModel.originalState.equals(viewModel.syncPair.toJson())) {
            new DiscardChangesDialogFragment().show(getSupportFragmentManager(), null);
            return true;
        }
        return super.onBackNavigation();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the same unsaved-changes check as toolbar navigation.
        onBackNavigation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Collecting here puts current edits into the serialized pair. The baseline is written
        // alongside it so it survives a restart in which the view model is lost.
        collectFormValues();
        outState.putSerializable("syncPair", viewModel.syncPair);
        outState.putBoolean("remoteFolderExists", viewModel.remoteFolderExists);
        outState.putString("originalState", viewModel.originalState);
    }

    private void onLocalFolderClicked(View view) {
        openLocalDirChooser();
    }

    private void onRemoteFolderClicked(View view) {
        openRemoteDirChooser();
    }

    /**
     * The configure button text switches between hide and configure. onConfigureClicked reads the
     * includePatternsLayout visibility and collectFormValues reads the fileFilterHelp visibility
     * as the current expanded state.
     */
    private void setAdvancedVisible(boolean visible) {
        if (visible) {
            binding.configureButton.setText(R.string.label_hide);
            binding.fileFilterHelp.setVisibility(View.VISIBLE);
            binding.includePatternsLayout.setVisibility(View.VISIBLE);
            binding.excludePatternsLayout.setVisibility(View.VISIBLE);
        } else {
            binding.configureButton.setText(R.string.label_configure);
            binding.fileFilterHelp.setVisibility(View.GONE);
            binding.includePatternsLayout.setVisibility(View.GONE);
            binding.excludePatternsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the parent not to intercept touch events for every action except ACTION_UP, so a
     * scrolling container does not take over drags inside the field. ACTION_MASK strips the
     * pointer-index bits from the action. Returning false lets the view still handle the event
     * itself.
     */
    private static boolean onFolderTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP);
        return false;
    }

    // Drops characters that are not allowed in a sync pair name
    private static CharSequence filterFileNameInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = null;
        if (source != null) {
            StringBuilder sb = new StringBuilder();
            boolean removed = false;
            for (int i = start; i < end; i++) {
                String s = source.subSequence(i, i+1).toString();
                if (!".,:;?*<>'\"|/\\".contains(s)) {
                    sb.append(s);
                } else {
                    removed = true;
                }
            }
            if (removed) result = sb.toString();
        }
        return result;
    }

    private void onFirstOptionToggled(CompoundButton button, boolean checked) {
        if (checked) binding.deleteEmptySubdirsCheckbox.setChecked(false);
    }

    private void onSecondOptionToggled(CompoundButton button, boolean checked) {
        if (checked) binding.excludeSubdirsCheckbox.setChecked(false);
    }

    /**
     * Checking shows the days spinner reset to position 0, which is 1 day. Unchecking hides the
     * spinner, the free-input box and its label.
     */
    private void onWaitBeforeDeleteToggled(CompoundButton button, boolean checked) {
        if (checked) {
            binding.waitDaysSpinner.setVisibility(View.VISIBLE);
            binding.waitDaysSpinner.setSelection(0);
        } else {
            binding.waitDaysSpinner.setVisibility(View.GONE);
            binding.waitDaysEdit.setVisibility(View.GONE);
            binding.waitDaysLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Turning filters on only shows the button with the configure label and keeps the patterns
     * collapsed. Turning them off also collapses the pattern section.
     */
    private void onConfigureToggled(CompoundButton button, boolean checked) {
        binding.configureButton.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (checked) {
            binding.configureButton.setText(R.string.label_configure);
        } else {
            setAdvancedVisible(false);
        }
    }

    /**
     * The current expanded state is read from the include-patterns layout and then inverted.
     */
    private void onConfigureClicked(View v) {
        boolean visible = binding.includePatternsLayout.getVisibility() == View.VISIBLE;
        setAdvancedVisible(!visible);
    }

    /**
     * A checked state means the defaults are used. The message copies the visibility of the
     * default control itself, so it stays hidden when onCreate hid the whole section. Unchecking
     * turns the override on and reloads the pair's values and the dependent visibility.
     */
    private void onSyncAllOptionsToggled(CompoundButton button, boolean radioChecked) {
        if (radioChecked) {
            binding.defaultSyncOptionsMessage.setVisibility(binding.useDefaultSyncOptions.getVisibility());
            binding.syncOptionsLayout.setVisibility(View.GONE);
        } else {
            binding.defaultSyncOptionsMessage.setVisibility(View.GONE);
            binding.syncOptionsLayout.setVisibility(View.VISIBLE);
            viewModel.syncPair.setOverrideSyncOptions(true);
            loadFormValues();
            updateFieldVisibility();
        }
    }

    /**
     * The 3G-defaults checkbox changes which 3G spinners updateDeleteOptions shows, so the current
     * method is re-derived from the spinner position.
     */
    private void onDeleteOptionsToggled(CompoundButton checkBox, boolean checked) {
        final int selectedItemPosition = binding.syncMethodSpinner.getSelectedItemPosition();
        var syncMethod = SyncMethod.fromIndex(selectedItemPosition, viewModel.localFolderWritable);
        updateDeleteOptions(syncMethod);
    }

    @SuppressLint("SetTextI18n")
    private void updateDeleteOptions(SyncMethod syncMethod) {
        if (syncMethod == SyncMethod.UPLOAD_THEN_DELETE
                || syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
            binding.waitBeforeDeleteCheckbox.setVisibility(View.VISIBLE);
            boolean waitBeforeDelete = viewModel.syncPair.getWaitBeforeDelete() > 0;
            binding.waitBeforeDeleteCheckbox.setChecked(waitBeforeDelete);
            if (waitBeforeDelete) {
                long days = TimeUnit.MILLISECONDS.toDays(viewModel.syncPair.getWaitBeforeDelete());
                days = Math.max(days, 1);
                if (days <= 7) {
                    binding.waitDaysSpinner.setSelection((int) (days - 1));
                    binding.waitDaysSpinner.setVisibility(View.VISIBLE);
                    binding.waitDaysEdit.setVisibility(View.GONE);
                    binding.waitDaysLabel.setVisibility(View.GONE);
                } else {
                    binding.waitDaysEdit.setText(Long.toString(days));
                    binding.waitDaysSpinner.setVisibility(View.GONE);
                    binding.waitDaysEdit.setVisibility(View.VISIBLE);
                    binding.waitDaysLabel.setVisibility(View.VISIBLE);
                }
            } else {
                binding.waitDaysSpinner.setVisibility(View.GONE);
                binding.waitDaysEdit.setVisibility(View.GONE);
                binding.waitDaysLabel.setVisibility(View.GONE);
            }
        } else {
            binding.waitBeforeDeleteCheckbox.setVisibility(View.GONE);
            binding.waitBeforeDeleteCheckbox.setChecked(false);

            binding.waitDaysSpinner.setVisibility(View.GONE);
            binding.waitDaysEdit.setVisibility(View.GONE);
            binding.waitDaysLabel.setVisibility(View.GONE);

            binding.waitDaysSpinner.setSelection(0);
            binding.waitDaysEdit.setText("1");
            viewModel.syncPair.setWaitBeforeDelete(0);
        }

        // Upload and download limits follow the method's directions. The 3G spinners also need the
        // use-3G-defaults checkbox to be unchecked.
        if (syncMethod.hasUpload()) {
            binding.uploadSizeLimitLabel.setVisibility(View.VISIBLE);
            binding.uploadSizeLimitSpinner.setVisibility(View.VISIBLE);
        } else {
            binding.uploadSizeLimitLabel.setVisibility(View.GONE);
            binding.uploadSizeLimitSpinner.setVisibility(View.GONE);
        }

        if (syncMethod.hasDownload()) {
            binding.downloadSizeLimitLabel.setVisibility(View.VISIBLE);
            binding.downloadSizeLimitSpinner.setVisibility(View.VISIBLE);
        } else {
            binding.downloadSizeLimitLabel.setVisibility(View.GONE);
            binding.downloadSizeLimitSpinner.setVisibility(View.GONE);
        }

        if (syncMethod.hasUpload() && !binding.use3gLimitsDefaultCheckbox.isChecked()) {
            binding.uploadSizeLimit3gLabel.setVisibility(View.VISIBLE);
            binding.uploadSizeLimit3gSpinner.setVisibility(View.VISIBLE);
        } else {
            binding.uploadSizeLimit3gLabel.setVisibility(View.GONE);
            binding.uploadSizeLimit3gSpinner.setVisibility(View.GONE);
        }

        if (syncMethod.hasDownload() && !binding.use3gLimitsDefaultCheckbox.isChecked()) {
            binding.downloadSizeLimit3gLabel.setVisibility(View.VISIBLE);
            binding.downloadSizeLimit3gSpinner.setVisibility(View.VISIBLE);
        } else {
            binding.downloadSizeLimit3gLabel.setVisibility(View.GONE);
            binding.downloadSizeLimit3gSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The network spinner and the charging-only checkbox appear only with autosync. Roaming also
     * requires network position 1, and the battery level requires charging-only to be off.
     */
    private void onAutosyncToggled(CompoundButton checkBox, boolean checked) {
        var visibility = checked ? View.VISIBLE : View.GONE;
        binding.networkTypeSpinner.setVisibility(visibility);
        binding.chargingOnlyCheckbox.setVisibility(visibility);

        if (checked) {
            final int selectedItemPosition = binding.networkTypeSpinner.getSelectedItemPosition();
            binding.roamingCheckbox.setVisibility(selectedItemPosition == 1 ? View.VISIBLE : View.GONE);
        } else {
            binding.roamingCheckbox.setVisibility(View.GONE);
        }

        boolean show = checked && !binding.chargingOnlyCheckbox.isChecked();
        binding.batteryLevelLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onWifiToggled(CompoundButton checkBox, boolean checked) {
        binding.wifiAllowlistText.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private void onChargingOnlyToggled(CompoundButton checkBox, boolean checked) {
        binding.batteryLevelLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the selector only when the click leaves the checkbox checked. Unchecking just hides
     * the list.
     */
    private void onSelectWifiClicked(View view) {
        if (binding.wifiAllowlistCheckbox.isChecked()) openWifiSelector();
    }

    /**
     * Scans every entry but the last and selects the first one whose value is not above the stored
     * level. A level of 0 or below, or no match, falls back to the last entry.
     */
    private void selectBatteryLevel(int autosyncBatteryLevel) {
        var secValues = getResources().getStringArray(R.array.autosyncBatteryLevels);
        if (autosyncBatteryLevel > 0) {
            for (int i = 0; i < secValues.length - 1; i++) {
                if (Integer.parseInt(secValues[i]) <= autosyncBatteryLevel) {
                    binding.batteryLevelSpinner.setSelection(i);
                    return;
                }
            }
        }
        binding.batteryLevelSpinner.setSelection(secValues.length - 1);
    }

    /**
     * Selects the first entry, apart from the last, whose value is at least the limit. A limit of
     * 0 or below, or no match, selects the last entry, which is also the default set in
     * populateFileSizeSpinner.
     */
    private void selectFileSizeLimit(Spinner sw, long sizeLimit) {
        String[] secValues = getResources().getStringArray(R.array.fileSizeLimits);
        if (sizeLimit > 0) {
            for (int i = 0; i < secValues.length - 1; i++) {
                if (Long.parseLong(secValues[i]) >= sizeLimit) {
                    sw.setSelection(i);
                    return;
                }
            }
        }
        sw.setSelection(secValues.length - 1);
    }

    /**
     * The spinner position indexes the value array directly, so the display and value arrays have
     * to match in length and order.
     */
    private long getFileSizeLimit(Spinner spinner) {
        int pos = spinner.getSelectedItemPosition();
        String[] secValues = getResources().getStringArray(R.array.fileSizeLimits);
        return Long.parseLong(secValues[pos]);
    }

    /**
     * The same positional pairing applies here, between the displayed battery levels and
     * autosyncBatteryLevels.
     */
    private int getAutosyncBatteryLevel() {
        String[] batLevels = getResources().getStringArray(R.array.autosyncBatteryLevels);
        return Integer.parseInt(batLevels[binding.batteryLevelSpinner.getSelectedItemPosition()]);
    }

    private void populateBatteryLevelSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.displayAutosyncBatteryLevels, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.batteryLevelSpinner.setAdapter(adapter);
        // The default is the middle entry: with 5 entries, 5 / 2 selects position 2.
        binding.batteryLevelSpinner.setSelection(adapter.getCount() / 2);
    }

    private void populateFileSizeSpinner(Spinner s) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.displayFileSizeLimits, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        s.setSelection(adapter.getCount() - 1);
    }

    /**
     * Attaches the adapters for the size, battery and network spinners before any listener that
     * reads their positions.
     */
    private void setupListeners() {
        populateFileSizeSpinner(binding.uploadSizeLimitSpinner);
        populateFileSizeSpinner(binding.downloadSizeLimitSpinner);
        populateFileSizeSpinner(binding.uploadSizeLimit3gSpinner);
        populateFileSizeSpinner(binding.downloadSizeLimit3gSpinner);

        populateBatteryLevelSpinner();

        ArrayAdapter<CharSequence> nwAdapter = ArrayAdapter.createFromResource(this,
                R.array.displayAutosyncNetworkTypes, R.layout.spinner_item);
        nwAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.networkTypeSpinner.setAdapter(nwAdapter);

        HtmlLinkHelper.setLinkedHtml(binding.defaultSyncOptionsMessage, getString(R.string.default_sync_options_message_html),
                () -> openSettings());

        binding.useDefaultSyncOptions.setOnCheckedChangeListener(this::onSyncAllOptionsToggled);
        binding.use3gLimitsDefaultCheckbox.setOnCheckedChangeListener(this::onDeleteOptionsToggled);

        // Position 1 reveals the roaming option. Every selection unchecks roaming, so a new
        // network choice starts with roaming off.
        binding.networkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                binding.roamingCheckbox.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                binding.roamingCheckbox.setChecked(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        binding.wifiAllowlistCheckbox.setOnCheckedChangeListener(this::onWifiToggled);
        binding.wifiAllowlistCheckbox.setOnClickListener(this::onSelectWifiClicked);
        binding.chargingOnlyCheckbox.setOnCheckedChangeListener(this::onChargingOnlyToggled);
        binding.autosyncCheckbox.setOnCheckedChangeListener(this::onAutosyncToggled);
    }

    /**
     * Copies widget state into the view-model pair. Its callers rely on the pair reflecting the
     * screen afterwards.
     */
    private void collectFormValues() {
        String name = binding.nameEdit.getText().toString().trim();
        // A name that is blank after trimming is stored as null, not as an empty string.
        viewModel.syncPair.setName(name.isEmpty() ? null : name);

        var syncMethod = SyncMethod.fromIndex(
                binding.syncMethodSpinner.getSelectedItemPosition(), viewModel.localFolderWritable);
        viewModel.syncPair.setSyncMethod(syncMethod);

        if ((syncMethod == SyncMethod.UPLOAD_THEN_DELETE
                || syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE)
                && binding.waitBeforeDeleteCheckbox.isChecked()) {

            // The spinner gives position + 1 days; for example position 2 becomes 3 days,
            // 259,200,000 ms. Otherwise the free-input value is parsed, and a parse failure is
            // logged and replaced by 8 days. If the box is checked but neither input is visible,
            // the pair's wait is left unchanged.
            if (binding.waitDaysSpinner.getVisibility() == View.VISIBLE) {
                int numDays = binding.waitDaysSpinner.getSelectedItemPosition() + 1;
                viewModel.syncPair.setWaitBeforeDelete(TimeUnit.DAYS.toMillis(numDays));
            } else if (binding.waitDaysEdit.getVisibility() == View.VISIBLE) {
                try {
                    int numDays = Integer.parseInt(binding.waitDaysEdit.getText().toString());
                    viewModel.syncPair.setWaitBeforeDelete(TimeUnit.DAYS.toMillis(numDays));
                } catch (NumberFormatException e) {
                    FileLogger.error("Invalid value for waitBeforeDelete: {}", binding.waitDaysEdit.getText().toString(), e);
                    viewModel.syncPair.setWaitBeforeDelete(TimeUnit.DAYS.toMillis(8));
                }
            }
        } else {
            viewModel.syncPair.setWaitBeforeDelete(0);
        }

        viewModel.syncPair.setExcludeHiddenFiles(binding.excludeHiddenFilesCheckbox.isChecked());
        viewModel.syncPair.setExcludeSubdirs(binding.excludeSubdirsCheckbox.isChecked());
        viewModel.syncPair.setDeleteEmptySubdirs(binding.deleteEmptySubdirsCheckbox.isChecked());

        // Patterns are trimmed when filters are on. Turning filters off clears both to null, so
        // hidden text is not kept.
        if (binding.fileFiltersCheckbox.isChecked()) {
            String text = binding.includePatternsEdit.getText().toString().trim();
            viewModel.syncPair.setIncludeNamePatterns(text);

            text = binding.excludePatternsEdit.getText().toString().trim();
            viewModel.syncPair.setExcludeNamePatterns(text);
        } else {
            viewModel.syncPair.setIncludeNamePatterns(null);
            viewModel.syncPair.setExcludeNamePatterns(null);
        }

        viewModel.configureVisible = binding.fileFilterHelp.getVisibility() == View.VISIBLE;
        viewModel.syncPair.setOverrideSyncOptions(!binding.useDefaultSyncOptions.isChecked());
        // Without an override, none of these option fields are written and the pair keeps its
        // earlier values. The 3G limits are written only when the 3G defaults are not used.
        if (viewModel.syncPair.isOverrideActive()) {
            viewModel.syncPair.setUploadSizeLimit(getFileSizeLimit(binding.uploadSizeLimitSpinner));
            viewModel.syncPair.setDownloadSizeLimit(getFileSizeLimit(binding.downloadSizeLimitSpinner));

            boolean noLimit3g = binding.use3gLimitsDefaultCheckbox.isChecked();
            viewModel.syncPair.setUse3gLimitsDefault(noLimit3g);
            if (!noLimit3g) {
                viewModel.syncPair.setUploadSizeLimit3g(getFileSizeLimit(binding.uploadSizeLimit3gSpinner));
                viewModel.syncPair.setDownloadSizeLimit3g(getFileSizeLimit(binding.downloadSizeLimit3gSpinner));
            }

            viewModel.syncPair.setAutosyncEnabled(binding.autosyncCheckbox.isChecked());
            // Any network position above 0 is stored as type 1.
            viewModel.syncPair.setAutosyncNetworkType(binding.networkTypeSpinner.getSelectedItemPosition() > 0 ? 1 : 0);
            // The allowlist itself comes from the Wi-Fi selector; here it is only cleared when the
            // checkbox is off.
            if (!binding.wifiAllowlistCheckbox.isChecked()) viewModel.syncPair.setAutosyncWifiAllowlist(null);
            viewModel.syncPair.setAutosync3gRoaming(binding.roamingCheckbox.isChecked());
            viewModel.syncPair.setAutosyncChargingOnly(binding.chargingOnlyCheckbox.isChecked());
            viewModel.syncPair.setAutosyncMinBat(getAutosyncBatteryLevel());
        }

        viewModel.syncPair.setEnabled(binding.enabledCheckbox.isChecked());
    }

    /**
     * Pushes the pair's option values into the widgets. It runs at creation, when the override is
     * switched on, and after the Wi-Fi selector returns.
     */
    private void loadFormValues() {
        selectFileSizeLimit(binding.uploadSizeLimitSpinner, viewModel.syncPair.getUploadSizeLimit());
        selectFileSizeLimit(binding.downloadSizeLimitSpinner, viewModel.syncPair.getDownloadSizeLimit());
        selectFileSizeLimit(binding.uploadSizeLimit3gSpinner, viewModel.syncPair.getUploadSizeLimit3g());
        selectFileSizeLimit(binding.downloadSizeLimit3gSpinner, viewModel.syncPair.getDownloadSizeLimit3g());
        binding.use3gLimitsDefaultCheckbox.setChecked(viewModel.syncPair.hasNoLimit3g());
        // Any stored network type other than 1 selects position 0.
        binding.networkTypeSpinner.setSelection(viewModel.syncPair.getAutosyncNetworkType() == 1 ? 1 : 0);
        var networks = viewModel.syncPair.getAutosyncWifiAllowlist();
        if (networks.length > 0) {
            binding.wifiAllowlistCheckbox.setChecked(true);
            binding.wifiAllowlistText.setVisibility(View.VISIBLE);
            String label = TextUtils.join(", ", networks);
            // Builds a bold "(select)" link followed by the comma-joined network names. escapeHtml
            // keeps names that contain < or & literal. Tapping the link reopens the selector.
            String html = "<b><a href=\"#\">(" + getString(R.string.label_select) + ")</a></b> " + Html.escapeHtml(label);
            HtmlLinkHelper.setLinkedHtml(binding.wifiAllowlistText, html, this::openWifiSelector);
        } else {
            binding.wifiAllowlistCheckbox.setChecked(false);
            binding.wifiAllowlistText.setVisibility(View.GONE);
        }

        binding.roamingCheckbox.setChecked(viewModel.syncPair.isAutosync3gRoaming());
        binding.chargingOnlyCheckbox.setChecked(viewModel.syncPair.isAutosyncChargingOnly());
        selectBatteryLevel(viewModel.syncPair.getAutosyncMinBat());
        // Autosync is set last, because its change listener reads the network position and the
        // charging-only state set above.
        binding.autosyncCheckbox.setChecked(viewModel.syncPair.isAutosyncEnabled());
    }

    /**
     * Recomputes the autosync-related visibility directly from the current check states, since the
     * change listeners fire only when a state actually changes.
     */
    private void updateFieldVisibility() {
        binding.networkTypeSpinner.setVisibility(binding.autosyncCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        binding.wifiAllowlistText.setVisibility(binding.autosyncCheckbox.isChecked() && binding.wifiAllowlistCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        binding.roamingCheckbox.setVisibility(binding.autosyncCheckbox.isChecked() && binding.networkTypeSpinner.getSelectedItemPosition() == 1 ? View.VISIBLE : View.GONE);
        binding.chargingOnlyCheckbox.setVisibility(binding.autosyncCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        binding.batteryLevelLayout.setVisibility((binding.autosyncCheckbox.isChecked() && !binding.chargingOnlyCheckbox.isChecked()) ? View.VISIBLE : View.GONE);
    }

    /**
     * The chooser gets an empty current folder when none is set, and it counts an empty folder as
     * existing. The last segment of the normalized remote path is offered as a new-folder name;
     * for example "/Photos/Camera" gives "Camera".
     */
    void openLocalDirChooser() {
        String currentDir = viewModel.syncPair.getLocalFolder();
        if (TextUtils.isEmpty(currentDir)) currentDir = "";
        Intent chooser = new Intent(this, LocalDirChooser.class);
        chooser.putExtra("currentDir", currentDir);
        chooser.putExtra("currentDirExist", TextUtils.isEmpty(currentDir) || new LocalFile(currentDir).exists());
        String remotePath = viewModel.syncPair.getRemoteFolder();
        if (!TextUtils.isEmpty(remotePath)) {
            remotePath = PathUtils.normalize(remotePath);
            String remoteDir = new File(remotePath).getName();
            if (!remoteDir.isEmpty()) chooser.putExtra("defaultNewFolderName", remoteDir);
        }
        startActivityForResult(chooser, 101);
    }

    /**
     * The account and current folder are sent only once a remote folder is set. The last segment
     * of the local folder name is offered as a new-folder name.
     */
    void openRemoteDirChooser() {
        Intent chooser = new Intent(this, RemoteDirChooser.class);
        if (viewModel.syncPair.getRemoteFolder() != null) {
            chooser.putExtra("currentAccountId", viewModel.syncPair.getRemoteAccountId());
            chooser.putExtra("currentDir", viewModel.syncPair.getRemoteFolder());
        }
        chooser.putExtra("currentDirExist", viewModel.remoteFolderExists);
        String localFolder = viewModel.syncPair.getLocalFolder();
        if (!TextUtils.isEmpty(localFolder)) {
            String localDir = new File(localFolder).getName();
            if (!localDir.isEmpty()) chooser.putExtra("defaultNewFolderName", localDir);
        }
        startActivityForResult(chooser, 102);
    }

    void openWifiSelector() {
        Intent selectWifis = new Intent(this, WifiSelectorActivity.class);
        var selectedWifis = viewModel.syncPair.getAutosyncWifiAllowlist();
        // The current list is passed only when it is non-empty.
        if (selectedWifis.length > 0) {
            selectWifis.putExtra("com.cylenex.selectedWifis", selectedWifis);
        }
        startActivityForResult(selectWifis, 103);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Signals deletion with result code 102 and no intent data.
     */
    public void deleteSyncPair(View view) {
        setResult(102);
        finish();
    }

    /**
     * Both blank-folder errors are set before returning, so the user sees every missing field at
     * once. Validation reads the pair's folder fields, which onActivityResult sets directly, so no
     * collection is needed before it.
     */
    public void saveSyncPair(View view) {
        boolean invalid = false;

        if (TextUtils.isEmpty(viewModel.syncPair.getLocalFolder())) {
            binding.localFolder.setError(getString(R.string.message_field_cannot_be_blank));
            invalid = true;
        }

        if (TextUtils.isEmpty(viewModel.syncPair.getRemoteFolder())) {
            binding.remoteFolder.setError(getString(R.string.message_field_cannot_be_blank));
            invalid = true;
        }

        if (invalid) return;

        // A duplicate pair blocks saving and shows the warning. A passing check hides any earlier
        // warning.
        if (isDuplicatePair()) {
            binding.duplicatePairWarning.setVisibility(View.VISIBLE);
            return;
        } else {
            binding.duplicatePairWarning.setVisibility(View.GONE);
        }

        // An enabled pair on a locked account type is unchecked and not saved, and an upgrade
        // offer is shown instead. SFTP is checked under the FTP unlock. Nextcloud and FTP are
        // shown to the user under the combined names.
        if (binding.enabledCheckbox.isChecked()) {
            RemoteAccount account = viewModel.syncPair.getAccount();
            if (account != null) {
                SystemInfo systemInfo = SystemInfo.getInstance();
                String accountType = account.getAccountType();
                if (TextUtils.equals(accountType, "SFTP")) {
                    accountType = "FTP";
                }
                if (!systemInfo.isAccountTypeUnlocked(accountType)) {
                    binding.enabledCheckbox.setChecked(false);

                    if (TextUtils.equals(accountType, "Nextcloud")) {
                        accountType = "ownCloud/Nextcloud";
                    } else if (TextUtils.equals(accountType, "FTP")) {
                        accountType = "FTP/SFTP";
                    }
                    new DialogBuilder(this).setMessage(systemInfo.getUpgradeMessage(accountType))
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(R.string.label_iap_buy, (dialog, which) -> startPurchase(dialog, which))
                            .show();
                    return;
                }
            }
        }

        // Collection happens only after every check has passed, just before the pair is returned
        // with result 101.
        collectFormValues();

        Intent data = new Intent();
        data.putExtra("syncPair", viewModel.syncPair);
        setResult(101, data);
        finish();
    }

    /**
     * Matches another pair, one with a different id, that has the same local folder, remote folder
     * and account. TextUtils.equals treats two nulls as equal.
     */
    private boolean isDuplicatePair() {
        String localFolder = viewModel.syncPair.getLocalFolder();
        String remoteFolder = viewModel.syncPair.getRemoteFolder();
        String accountId = viewModel.syncPair.getRemoteAccountId();
        for (SyncPair pair : SyncPair.getPairsWithAccount()) {
            if (
                    viewModel.syncPair.getId() != pair.getId()
                            && TextUtils.equals(localFolder, pair.getLocalFolder())
                            && TextUtils.equals(remoteFolder, pair.getRemoteFolder())
                            && TextUtils.equals(accountId, pair.getRemoteAccountId())
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog arguments are unused; this only starts the purchase flow for this activity.
     */
    private void startPurchase(DialogInterface arg0, int arg1) {
        PurchaseManager iap = PurchaseManager.getInstance();
        iap.startPurchase(this);
    }

    public void doCancel(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Wi-Fi result is handled for any result code, and the form is reloaded even on
        // cancel. The other requests are ignored unless they return RESULT_OK.
        if (requestCode == 103) {
            // select WiFi networks
            if (resultCode == Activity.RESULT_OK) {
                String[] selectedWifis = null;
                if (data != null) selectedWifis = data.getStringArrayExtra("com.cylenex.selectedWifis");
                viewModel.syncPair.setAutosyncWifiAllowlist(selectedWifis);
            }
            // show new WiFi list
            loadFormValues();
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101:
                // local directory chooser
                String dir = data.getStringExtra("selectedDir");
                viewModel.syncPair.setLocalFolder(dir);
                // A new local folder clears the cached label, the error and the hint. The current
                // method is mapped with the old writable flag before refreshSyncMethods recomputes
                // that flag and rebuilds the list, so the user's choice is carried over.
                viewModel.syncPair.setCachedLabel(null);

                int localFldrIcon = LocalFolderUtils.getFolderIcon(dir);
                ViewUtils.setStartIcon(binding.localFolder, localFldrIcon, 0);
                binding.localFolder.setText(LocalFolderUtils.getDisplayName(dir));
                binding.localFolder.setError(null);
                binding.localFolderHint.setVisibility(View.GONE);
                var syncMethod = SyncMethod.fromIndex(binding.syncMethodSpinner.getSelectedItemPosition(), viewModel.localFolderWritable);
                refreshSyncMethods(syncMethod);
                break;
            case 102:
                // remote directory chooser
                dir = data.getStringExtra("selectedDir");
                viewModel.syncPair.setRemoteFolder(dir);
                viewModel.syncPair.setCachedStatus(null);
                // The account id comes from the chooser, so the pair can move to another account.
                // The label and icon are then read from the pair's account.
                viewModel.syncPair.setRemoteAccountId(data.getStringExtra("currentAccountId"));

                binding.remoteFolder.setText(viewModel.syncPair.getRemoteDisplayPath());

                RemoteAccount ca = viewModel.syncPair.getAccount();
                binding.remoteFolderLabel.setText(StringTemplate.from(this, R.string.label_remote_folder_in_cloud).put("cloud_name", ca.getCloudName()).format());
                ViewUtils.setStartIcon(binding.remoteFolder, ca.getIconResId(), 0);
                binding.remoteFolder.setError(null);
                binding.remoteFolderHint.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        // After either folder changes, the duplicate warning is re-evaluated right away instead of
        // waiting for save.
        binding.duplicatePairWarning.setVisibility(isDuplicatePair() ? View.VISIBLE : View.GONE);
    }

    /**
     * The folder counts as writable when it is unset, does not exist yet, or StorageUtils reports
     * it writable. The adapter is rebuilt from the list that matches the flag. A null method
     * defaults to TWO_WAY, or to UPLOAD_ONLY for an unwritable folder. indexOf uses the same flag,
     * so it stays consistent with later fromIndex calls.
     */
    private void refreshSyncMethods(SyncMethod selectedSyncMethod) {
        String localFolder = viewModel.syncPair.getLocalFolder();
        viewModel.localFolderWritable = TextUtils.isEmpty(localFolder)
                || !new LocalFile(localFolder).exists()
                || StorageUtils.isWritable(localFolder);
        binding.unwritableFolderWarning.setVisibility(viewModel.localFolderWritable ? View.GONE : View.VISIBLE);

        var arrayResId = viewModel.localFolderWritable ? R.array.displaySyncMethods : R.array.displaySyncMethodsForUnwriteableFolder;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SyncPairEditActivity.this, arrayResId, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.syncMethodSpinner.setAdapter(adapter);

        if (selectedSyncMethod == null) {
            selectedSyncMethod = viewModel.localFolderWritable
                    ? SyncMethod.TWO_WAY
                    : SyncMethod.UPLOAD_ONLY;
        }
        var index = SyncMethod.indexOf(selectedSyncMethod, viewModel.localFolderWritable);
        binding.syncMethodSpinner.setSelection(index);
    }
}
