/*
 * Shows the user's sync pairs in a drag-sortable RecyclerView and lets them add, edit, reorder,
 * enable, sync and delete them. Row 0 holds the autosync switch, rows 1..n hold one pair each, and
 * row n+1 is the add row, so list index i maps to adapter position i + 1. Adding and editing open
 * SyncPairEditActivity with request code 100. Its result code 101 stores the returned pair and 102
 * deletes the selected one. Each edit in this class is written back with SyncPair.saveAll. The
 * list is reloaded from storage when the PREF_SYNC_FOLDERS preference changes or an account logs
 * out. Event-bus handlers are registered between onStart and onStop, and the preference listener
 * between onCreateView and onDestroyView.
 */
package com.cylenex.autosync.syncpairs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cylenex.autosync.R;
import com.cylenex.autosync.app.AppNavigator;
import com.cylenex.autosync.applock.AppLockActivity;
import com.cylenex.autosync.applock.AppLockState;
import com.cylenex.autosync.sync.SyncController;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncPair;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import tt.AccountLogoutEvent;
import tt.AddSyncPairItemBinding;
import tt.AppEventBus;
import app.core.FileLogger;
import tt.DialogBuilder;
import tt.DragDropAdapter;
import tt.DragDropManager;
import tt.DragItemAnimator;
import tt.DraggableItemHolder;
import tt.EventHandler;
import app.core.AppDependencies;
import tt.ItemPopupMenu;
import tt.ItemRange;
import tt.LocalFile;
import tt.PurchaseManager;
import tt.RemoteAccount;
import tt.RemoteAccountUpdatedEvent;
import tt.SyncActions;
import tt.SyncMenuHelper;
import tt.SyncPairItemBinding;
import tt.SyncPairsFragmentBinding;
import tt.SyncPairsHeaderBinding;
import app.core.SystemInfo;
import tt.UiUtils;

/**
 * Listens to shared preferences so that an autosync change rebinds the header row and a change to
 * the stored pair list reloads the rows.
 */
public class SyncPairsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These six fields are assigned by SyncPairsFragment__MemberInjector and are read from
     * onCreateOptionsMenu and onCreateView on, so injection has to happen first, as onAttach
     * requests.
     */
    protected Context context;
    protected Activity activity;
    protected SharedPreferences prefs;
    protected SystemInfo systemInfo;
    protected SyncSettings settings;
    protected SyncState syncState;

    /**
     * Null until onCreateView runs, which is why scrollToTop checks it.
     */
    private SyncPairsFragmentBinding binding;
    /**
     * The unwrapped adapter; the RecyclerView is given recyclerAdapter, the wrapper returned by
     * the drag manager.
     */
    private SyncPairsAdapter adapter;
    private DragDropManager dragHelper;
    private RecyclerView.Adapter recyclerAdapter;

    /**
     * Backs every adapter row through getPairs. A reload replaces the reference, and since the
     * adapter reads the field on each call it sees the new list at once.
     */
    private ArrayList<SyncPair> syncPairs;
    private MenuItem syncMenuItem;
    /**
     * The pair currently open in SyncPairEditActivity. Null means a new pair is being added, and
     * onActivityResult then appends the returned pair instead of replacing one.
     */
    private SyncPair selectedPair;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppDependencies.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Copies the stored pairs into a new ArrayList so that adding, removing and drag moves
        // change only this fragment's list.
        syncPairs = new ArrayList<>(SyncPair.getPairsWithAccount());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears first so that recreating the menu does not leave duplicate items.
        menu.clear();
        inflater.inflate(R.menu.main_menu, menu);

        syncMenuItem = menu.findItem(R.id.syncMenu);
        // Keeps the reference so that onStart and the start/stop event can refresh this item
        // later.
        SyncMenuHelper.update(syncMenuItem);

        if (systemInfo.isAllPurchased()) {
            // remove menu item "Upgrade"
            menu.removeItem(R.id.upgrade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = SyncPairsFragmentBinding.inflate(inflater, container, false);
        binding.setFragment(this);

        // Must run before updatePairCount, which uses the adapter created here.
        setupRecyclerView();
        updatePairCount();

        // Restores the selection from the five strings written by onSaveInstanceState: id, local
        // folder, remote folder, sync-method int and enabled flag.
        if (savedInstanceState != null) {
            String[] selPair = savedInstanceState.getStringArray("selectedPair");
            if (selPair != null && selPair.length == 5) {
                try {
                    long id = Long.parseLong(selPair[0]);
                    String localFolder = selPair[1];
                    String remoteFolder = selPair[2];
                    SyncMethod syncMethod = SyncMethod.fromInt(Integer.parseInt(selPair[3]));
                    boolean enabled = Boolean.parseBoolean(selPair[4]);

                    // Looks the saved id up in the freshly loaded list, so that a later edit
                    // result replaces that entry in place.
                    SyncPair selectedPair = null;
                    for (SyncPair syncPair : syncPairs) {
                        if (syncPair.getId() == id) {
                            selectedPair = syncPair;
                            break;
                        }
                    }
                    // No stored pair has that id, so a detached copy is rebuilt on the default
                    // account. indexOf will not find it, so a 101 result appends the returned
                    // pair.
                    if (selectedPair == null) {
                        selectedPair = new SyncPair(RemoteAccount.getDefaultAccount());
                        selectedPair.setLocalFolder(localFolder);
                        selectedPair.setRemoteFolder(remoteFolder);
                        selectedPair.setSyncMethod(syncMethod);
                        selectedPair.setEnabled(enabled);

                    } else {
                        // The id matches but a field differs, so the selection is dropped. With
                        // selectedPair null, a 101 result appends and a 102 result removes
                        // nothing.
                        if (!selectedPair.getLocalFolder().equals(localFolder)
                                || !selectedPair.getRemoteFolder().equals(remoteFolder)
                                || selectedPair.getSyncMethod() != syncMethod
                                || selectedPair.isEnabled() != enabled) {
                            FileLogger.error("SyncPairsFragment.onCreateView: mSelectedPair mismatch, selPair={} found syncpair={}", selPair, selectedPair);
                            selectedPair = null;
                        }
                    }
                    // The local variable shadows the field; this line publishes the result.
                    this.selectedPair = selectedPair;

                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }

        // Registered only while the view exists, because the handler touches the adapter created
        // in onCreateView.
        prefs.registerOnSharedPreferenceChangeListener(this);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A second registration is reported to Crashlytics as a non-fatal exception and skipped,
        // instead of being attempted.
        if (AppEventBus.getDefault().isRegistered(this)) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Can't register same object as EventBus subscriber twice"));
        } else {
            AppEventBus.getDefault().register(this);
        }
        // Events sent while the fragment was stopped were not received, so the sync menu state is
        // refreshed on each start.
        SyncMenuHelper.update(syncMenuItem);
    }

    @Override
    public void onStop() {
        AppEventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Lets code elsewhere trigger the same flow as the add row's button.
     */
    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onAddSyncPairAction(AddSyncPairEvent event) {
        addSyncPair();
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onSyncStartStop(SyncState.SyncStartStopEvent event) {
        SyncMenuHelper.update(syncMenuItem);
    }

    private void addSyncPair() {
        // Without a licence only one pair is allowed, and a further add is ignored without a
        // message.
        if (!systemInfo.isLicensed() && syncPairs.size() >= 1) return;
        // Clearing the selection makes a 101 result append the returned pair.
        selectedPair = null;
        startActivityForResult(new Intent(getContext(), SyncPairEditActivity.class), 100);
    }

    private void removeSyncPair(SyncPair pair) {
        // indexOf returns -1 for a pair not in the list, including null, and then nothing changes.
        int n = syncPairs.indexOf(pair);
        if (n >= 0) {
            syncPairs.remove(n);
            // The list index is shifted by one because adapter position 0 holds the autosync
            // header row.
            adapter.P(n + 1);
            // The add row shows the pair count, so it is refreshed after the list shrinks.
            updatePairCount();
            SyncPair.saveAll(syncPairs);
        }
    }

    private void editSyncPair(SyncPair pair) {
        selectedPair = pair;
        Intent intent = new Intent(getContext(), SyncPairEditActivity.class);
        intent.putExtra("syncPair", pair);
        // A non-null cached status holds an error text, such as a disconnected account or a
        // missing folder, so only a pair without one is reported as having its remote folder.
        intent.putExtra("remoteFolderExists", pair.getCachedStatus() == null);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            switch (resultCode) {
                // 101 means the editor returned a pair to store; 102 means the selected pair
                // should be deleted.
                case 101:
                    SyncPair pair = (SyncPair) data.getSerializableExtra("syncPair");
                    if (pair != null) {
                        // The index has to be read before selectedPair is replaced by the returned
                        // object.
                        int n = syncPairs.indexOf(selectedPair);
                        selectedPair = pair;
                        // New pair: with two pairs stored, the new one becomes index 2 at position
                        // 3, and the add row moves to position 4.
                        if (n < 0) {
                            syncPairs.add(pair);
                            adapter.J(syncPairs.size());
                            updatePairCount();
                        } else {
                            // An edited pair keeps its index, and its row is n + 1.
                            syncPairs.set(n, pair);
                            adapter.H(n + 1);
                        }
                        SyncPair.saveAll(syncPairs);
                    }
                    break;
                case 102:
                    removeSyncPair(selectedPair);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the app is locked the list is hidden and the locked view is shown. INVISIBLE keeps
        // both views' layout space.
        if (AppLockState.isUnlocked()) {
            binding.lockedView.setVisibility(View.INVISIBLE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        } else {
            binding.lockedView.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle oustate) {
        super.onSaveInstanceState(oustate);
        // Only the fields needed to find or rebuild the pair are saved, as strings parsed back in
        // onCreateView.
        if (selectedPair != null) {
            String[] selPair = new String[5];
            selPair[0] = Long.toString(selectedPair.getId());
            selPair[1] = selectedPair.getLocalFolder();
            selPair[2] = selectedPair.getRemoteFolder();
            // The sync method is stored as its int form and turned back with SyncMethod.fromInt.
            selPair[3] = Integer.toString(selectedPair.getSyncMethod().toInt());
            selPair[4] = selectedPair.isEnabled() ? "true" : "false";
            oustate.putStringArray("selectedPair", selPair);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("PREF_AUTOSYNC_ENABLED")) {
            // Position 0 is the header row that holds the autosync switch.
            adapter.H(0);

        } else if (key.equals("PREF_SYNC_FOLDERS")) {
            // The stored pair list changed, so it is reloaded and all rows are redrawn. If
            // selectedPair is not in the new list, a later 101 result appends.
            syncPairs = new ArrayList<>(SyncPair.getPairsWithAccount());
            adapter.notifyDataSetChanged();
        }
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onRemoteAccountUpdated(RemoteAccountUpdatedEvent event) {
        // Update cached status and refresh UI
        String accountId = event.getAccount().getAccountId();
        // Clears the cached status of every pair on the updated account, so the next bind
        // recomputes it. A disconnected account gets the message again.
        for (SyncPair pair : syncPairs) {
            if (TextUtils.equals(accountId, pair.getRemoteAccountId())) {
                pair.setCachedStatus(null);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onAccountLogout(AccountLogoutEvent event) {
        syncPairs = new ArrayList<>(SyncPair.getPairsWithAccount());
        adapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        if (binding != null) {
            binding.recyclerView.z1(0);
        }
    }

    public void openAppLock() {
        Intent intent = new Intent(getActivity(), AppLockActivity.class);
        // Tells AppLockActivity that the user may leave it without unlocking.
        intent.putExtra("cancelable", true);
        startActivity(intent);
    }

    interface OnPairClickListener {

        void onPairClicked(View view, int position, SyncPair pair);

    }

    /**
     * Adapter for the three row kinds. It reads pairs through getPairs and calls back into the
     * fragment through the static helpers below.
     */
    class SyncPairsAdapter extends RecyclerView.Adapter<SyncPairsAdapter.ItemHolder> implements DragDropAdapter<SyncPairsAdapter.ItemHolder> {

        private OnPairClickListener listener;

        SyncPairsAdapter() {
            // Stable ids come from getItemId: -1 for the header, -2 for the add row and the pair
            // id otherwise. Pair ids therefore need to be unique and distinct from those two
            // values.
            setHasStableIds(true);
        }

        void setPairListener(OnPairClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Two extra rows, the header and the add row: three pairs give five items.
            return getPairs(SyncPairsFragment.this).size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 1; // header and autosync switch
            else if (position <= getPairs(SyncPairsFragment.this).size()) return 0; // folder sync pair
            else return 2; // "add sync folder" view
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return createPairViewHolder(parent);
                case 1:
                    return createHeaderViewHolder(parent);
                case 2:
                    return createAddViewHolder(parent);
                // Not reached, since getItemViewType returns only 0, 1 or 2.
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            if (position == 0) {
                bindAutosyncSwitch(holder);

            } else if (position > getPairs(SyncPairsFragment.this).size()) {
                bindHeader(holder);

            } else {
                // Pair rows start at position 1, so the list index is position - 1.
                SyncPair pair = getPairs(SyncPairsFragment.this).get(position - 1);
                final RemoteAccount remote = pair.getRemoteAccount();
                holder.pair = pair;
                // An existing status, such as a missing-folder message, is kept. Only a pair with
                // no status gets the disconnected text when its account is missing or offline.
                if (pair.getCachedStatus() == null && (remote == null || !remote.isConnected())) {
                    pair.setCachedStatus(getString(R.string.message_account_disconnected));
                }
                if (remote != null) {
                    UiUtils.setIcon(holder.pairBinding.accountIcon, remote.getIconResId(), 0);
                }

                // Set pair data and only then attach onCheckedChange listener to avoid
                //  onCheckedChange while view is bound to a new item
                holder.pairBinding.enabledSwitch.setOnCheckedChangeListener(null);
                holder.pairBinding.setSyncPair(pair); // it will set Enabled switch, do not listen for the change it sends
                int appTheme = UiUtils.getAppTheme(getContext());
                holder.pairBinding.setTheme(appTheme);
                holder.pairBinding.executePendingBindings();
                // The lambda keeps the remote, holder and pair of this bind, so a later toggle
                // acts on the item currently shown.
                holder.pairBinding.enabledSwitch.setOnCheckedChangeListener((button, isEnabled) -> onPairSwitchChanged(remote, holder, pair, button, isEnabled));

                // Set card background while dragging (if supported)
                int flags = holder.getDragStateFlags();
                // 0x80000000: drag state updated, 2: item is being dragged
                if ((flags & 0x80000000) != 0) {
                    // The background is changed only when the drag-state-updated bit is set;
                    // otherwise the card keeps its current color.
                    TypedValue tv = new TypedValue();
                    if ((flags & 2) != 0)
                        holder.pairBinding.card.getContext().getTheme().resolveAttribute(R.attr.cardDraggingBackgroundColor, tv, true);
                    else
                        holder.pairBinding.card.getContext().getTheme().resolveAttribute(R.attr.cardNormalBackgroundColor, tv, true);
                    holder.pairBinding.card.setBackgroundColor(tv.data);
                }
            }
        }

        private void onAutosyncToggled(CompoundButton button, boolean isChecked) {
            // The listener is removed during the write so that any preference change it causes
            // does not call onSharedPreferenceChanged and rebind the header that holds this
            // switch.
            SyncPairsFragment.this.prefs.unregisterOnSharedPreferenceChangeListener(SyncPairsFragment.this);
            SyncController.setAutosyncEnabled(isChecked);
            SyncPairsFragment.this.prefs.registerOnSharedPreferenceChangeListener(SyncPairsFragment.this);

            // Shortcuts and the sync schedule are updated after the new setting is stored.
            SyncActions.updateShortcuts();

            SyncController.updateSchedule();
        }

        private void onPairSwitchChanged(RemoteAccount remote, ItemHolder holder, SyncPair pair, CompoundButton button, boolean isChecked) {
            // Only turning a pair on is gated by purchase. Turning it off, or turning on a pair
            // with no account, is saved directly in the else branch.
            if (isChecked && remote != null) {
                String serviceName;
                SystemInfo systemInfo = SystemInfo.getInstance();
                serviceName = remote.getServiceName();
                // SFTP is checked under the FTP purchase.
                if (TextUtils.equals(serviceName, "SFTP")) {
                    serviceName = "FTP";
                }
                if (systemInfo.isServicePurchased(serviceName)) {
                    pair.setEnabled(isChecked);
                    SyncPair.saveAll(getPairs(SyncPairsFragment.this));
                    return;
                }

                // The listener is still attached, so unchecking calls this method again with
                // false. That takes the else branch and saves the pair as disabled.
                holder.pairBinding.enabledSwitch.setChecked(false);
                // These names are used only in the purchase message.
                if (TextUtils.equals(serviceName, "Nextcloud")) {
                    serviceName = "ownCloud/Nextcloud";
                } else if (TextUtils.equals(serviceName, "FTP")) {
                    serviceName = "FTP/SFTP";
                }
                new DialogBuilder(activity)
                        .setMessage(systemInfo.getPurchaseRequiredMessage(serviceName))
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_iap_buy, this::onBuyFromSwitch)
                        .show();
            } else {
                // no remote account, or disable switch, save the change
                pair.setEnabled(isChecked);
                SyncPair.saveAll(getPairs(SyncPairsFragment.this));
            }
        }

        private ItemHolder createAddViewHolder(ViewGroup parent) {
            AddSyncPairItemBinding binding = AddSyncPairItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemHolder(binding);
        }

        private ItemHolder createHeaderViewHolder(ViewGroup parent) {
            SyncPairsHeaderBinding binding = SyncPairsHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemHolder(binding);
        }

        private ItemHolder createPairViewHolder(ViewGroup parent) {
            SyncPairItemBinding binding = SyncPairItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            final ItemHolder holder = new ItemHolder(binding);

            // Tapping the card opens the editor through the pair listener; the menu button opens
            // the popup.
            holder.pairBinding.card.setClickable(true);
            holder.pairBinding.card.setOnClickListener(view -> onPairItemClicked(holder, view));
            holder.pairBinding.menuButton.setOnClickListener(v -> showPairMenu(holder, v));

            return holder;
        }

        private boolean onPairMenuItem(View view, ItemHolder holder, MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.syncPairEdit:
                    listener.onPairClicked(view, holder.m(), holder.pair);
                    return true;
                case R.id.syncPairDelete:
                    // Removes and saves at once, with no confirmation step.
                    callRemoveSyncPair(SyncPairsFragment.this, holder.pair);
                    return true;
                case R.id.syncPairSync:
                    RemoteAccount remote = holder.pair.getRemoteAccount();
                    // Returning false leaves the item unhandled when the pair has no account.
                    if (remote == null) return false;
                    SystemInfo systemInfo = SystemInfo.getInstance();
                    String serviceName = remote.getServiceName();
                    if (TextUtils.equals(serviceName, "SFTP")) {
                        serviceName = "FTP";
                    }
                    if (!systemInfo.isServicePurchased(serviceName)) {
                        // As in onPairSwitchChanged, unchecking fires the switch listener, so
                        // choosing Sync for an unpurchased service also saves the pair as
                        // disabled.
                        holder.pairBinding.enabledSwitch.setChecked(false);
                        if (TextUtils.equals(serviceName, "Nextcloud")) {
                            serviceName = "ownCloud/Nextcloud";
                        } else if (TextUtils.equals(serviceName, "FTP")) {
                            serviceName = "FTP/SFTP";
                        }
                        new DialogBuilder(activity)
                                .setMessage(systemInfo.getPurchaseRequiredMessage(serviceName))
                                .setNegativeButton(R.string.label_cancel, null)
                                .setPositiveButton(R.string.label_iap_buy, this::onBuyFromMenu)
                                .show();
                        return true;
                    }

                    SyncState conditions = SyncState.getInstance();
                    // A sync that is running, starting or pending all block a new manual start.
                    if (conditions.isSyncRunning() || conditions.isSyncStarting() || conditions.isSyncPending()) {
                        Toast.makeText(getActivity(), R.string.message_sync_is_already_in_progress, Toast.LENGTH_LONG).show();
                        return true;
                    }

                    // Starts a sync for this pair's id only.
                    SyncActions.startSync(activity, new Long[]{holder.pair.getId()}, null);
                    return true;
            }
            // Any other menu id is reported as not handled.
            return false;
        }

        private void showPairMenu(ItemHolder holder, final View clickedView) {
            ItemPopupMenu popupMenu = new ItemPopupMenu(clickedView.getContext(), clickedView);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.sync_pair_item_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> SyncPairsAdapter.this.onPairMenuItem(clickedView, holder, item));
            popupMenu.show();
        }

        private void onPairItemClicked(ItemHolder holder, View v) {
            if (listener != null) {
                listener.onPairClicked(v, holder.m(), holder.pair);
            }
        }

        private void bindHeader(ItemHolder holder) {
            // Fills the add row with the pair count and the licence flag.
            holder.addBinding.setPairCount(getPairs(SyncPairsFragment.this).size());
            holder.addBinding.setPro(SystemInfo.getInstance().isLicensed());
            holder.addBinding.executePendingBindings();
        }

        private void bindAutosyncSwitch(ItemHolder holder) {
            // Detaching the listener first stops rebinding from calling onAutosyncToggled with the
            // stored value.
            holder.headerBinding.autosyncSwitch.setOnCheckedChangeListener(null);
            holder.headerBinding.autosyncSwitch.setChecked(SyncController.isAutosyncEnabled());
            holder.headerBinding.autosyncSwitch.setOnCheckedChangeListener((button, isChecked) -> onAutosyncToggled(button, isChecked));
        }

        /**
         * Both purchase callbacks start the same purchase flow with the fragment's activity.
         */
        private void onBuyFromSwitch(DialogInterface dialog, int which) {
            PurchaseManager.getInstance().startPurchase(SyncPairsFragment.this.activity);
        }

        private void onBuyFromMenu(DialogInterface dialog, int which) {
            PurchaseManager.getInstance().startPurchase(SyncPairsFragment.this.activity);
        }


        @Override
        public long getItemId(int position) {
            // The header and add rows get fixed ids, -1 and -2.
            if (position == 0)
                return -1;
            else if (position <= getPairs(SyncPairsFragment.this).size())
                return getPairs(SyncPairsFragment.this).get(position - 1).getId();
            else
                return -2;
        }

        @Override
        public boolean canDragItem(ItemHolder holder, int position, int x, int y) {
            // Disable dragging over the first (Autosync switch & Folder sync header) and the last one
            // (Add sync folder).
            return (position > 0) && (position <= getPairs(SyncPairsFragment.this).size());
        }

        @Override
        public ItemRange getDragRange(ItemHolder holder, int position) {
            // Drops are limited to positions 1..size, so a pair never lands on the header or the
            // add row.
            return new ItemRange(1, getPairs(SyncPairsFragment.this).size());
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // A move to the same position changes nothing and skips saving.
            if (fromPosition == toPosition) return;

            // Adapter positions become list indices by subtracting one. With [A, B, C], a move
            // from 1 to 3 removes A and inserts it at index 2, giving [B, C, A], which is then
            // saved.
            SyncPair movedPair = getPairs(SyncPairsFragment.this).remove(fromPosition - 1);
            getPairs(SyncPairsFragment.this).add(toPosition - 1, movedPair);

            SyncPair.saveAll(getPairs(SyncPairsFragment.this));
        }

        @Override
        public void onItemDismiss(int position) {
            // Each row is redrawn, which also rebinds the card backgrounds used while dragging.
            notifyDataSetChanged();
        }

        @Override
        public void onItemMoveDone(int from, int to, boolean canceled) {
            notifyDataSetChanged();
        }

        @Override
        public boolean canDropItem(int fromPosition, int toPosition) {
            // Every drop is allowed; getDragRange already keeps drags within the pair rows.
            return true;
        }

        /**
         * Exactly one of the three bindings is set, chosen by the constructor. pair is set only on
         * pair rows, during onBindViewHolder.
         */
        class ItemHolder extends DraggableItemHolder {
            AddSyncPairItemBinding addBinding;
            SyncPairsHeaderBinding headerBinding;
            SyncPair pair;
            SyncPairItemBinding pairBinding;

            ItemHolder(AddSyncPairItemBinding binding) {
                super(binding.getRoot());
                addBinding = binding;
                // The add row's buttons are wired once, when the holder is created.
                addBinding.addButton.setOnClickListener(this::onAddClicked);
                addBinding.infoButton.setOnClickListener(this::onInfoClicked);
            }

            ItemHolder(SyncPairsHeaderBinding binding) {
                super(binding.getRoot());
                headerBinding = binding;
            }

            ItemHolder(SyncPairItemBinding binding) {
                super(binding.getRoot());
                pairBinding = binding;
            }

            private void onAddClicked(View clickedView) {
                callAddSyncPair(SyncPairsFragment.this);
            }

            private void onInfoClicked(View clickedView) {
                // getActivity returns null once the fragment is detached, so help is shown only
                // while attached.
                FragmentActivity activity = getActivity();
                if (activity != null)
                    AppNavigator.showHelp(activity);
            }
        }

    }

    /**
     * Marker event with no data; receiving it runs addSyncPair.
     */
    public static class AddSyncPairEvent {

    }

    /**
     * Carries the results of checkFolderExistence to onShowFolderExistenceErrorMessages.
     */
    public static class FolderExistenceEvent {
        /**
         * Index 2i is true when pair i's local folder is missing, and 2i+1 is true when its remote
         * folder is missing.
         */
        boolean[] folderNotExist;

        FolderExistenceEvent(boolean[] folderNotExist) {
            this.folderNotExist = folderNotExist;
        }
    }



    /**
     * Static accessors that let the inner adapter and holder reach the fragment's private list and
     * methods.
     */
    static ArrayList<SyncPair> getPairs(SyncPairsFragment outer) {
        return outer.syncPairs;
    }

    static void callAddSyncPair(SyncPairsFragment outer) {
        outer.addSyncPair();
    }

    static void callRemoveSyncPair(SyncPairsFragment outer, SyncPair pair) {
        outer.removeSyncPair(pair);
    }

    private void setupRecyclerView() {
        // The adapter is wrapped by the drag manager, and the wrapper is what the RecyclerView
        // gets. Drags start only on a long press, not on move.
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        adapter = new SyncPairsAdapter();
        dragHelper = new DragDropManager();
        dragHelper.setStartOnLongPress(true);
        dragHelper.setStartOnMove(false);
        recyclerAdapter = dragHelper.wrapAdapter(adapter);
        binding.recyclerView.setAdapter(recyclerAdapter);
        binding.recyclerView.setItemAnimator(new DragItemAnimator());
        dragHelper.attachRecyclerView(binding.recyclerView);

        // Tapping a pair opens it in the editor.
        adapter.setPairListener(this::onPairClicked);
    }

    private void onPairClicked(View view, int position, SyncPair pair) {
        editSyncPair(pair);
    }

    private void updatePairCount() {
        // The add row at position size + 1 shows the pair count, so it is rebound when the count
        // changes.
        adapter.H(syncPairs.size() + 1);
    }

    /**
     * Checks the local and remote folder of each pair, then posts the results. The handler, which
     * runs on the main thread, updates the rows.
     */
    public void checkFolderExistence() {
        FileLogger.info("Validating sync pair folder existence");
        // Two slots per pair: with two pairs the array is [local0, remote0, local1, remote1].
        boolean[] folderNotExist = new boolean[syncPairs.size() * 2];

        for (int i = 0; i < syncPairs.size(); i++) {
            // Stops without posting anything once the fragment is detached.
            if (getContext() == null) {
                FileLogger.info("Validating sync pair folder existence - CANCELLED");
                return;
            }
            SyncPair pair = syncPairs.get(i);
            LocalFile localFolder = new LocalFile(pair.getLocalFolder());
            folderNotExist[i * 2] = !localFolder.exists();

            try {
                RemoteAccount remote = pair.getRemoteAccount();
                // With no account or a disconnected one, the remote slot stays false.
                if (remote != null && remote.isConnected()) {
                    folderNotExist[i * 2 + 1] = remote.getConnection().findFolder(pair.getRemoteFolder()) == null;
                }
            } catch (Exception e) {
                FileLogger.warn("Failed to check remote folder existence {}", pair.getRemoteFolder(), e);
                // A failed lookup is treated as the folder existing, so no error is shown.
                folderNotExist[i * 2 + 1] = false;
            }
        }

        AppEventBus.getDefault().post(new FolderExistenceEvent(folderNotExist));
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onShowFolderExistenceErrorMessages(FolderExistenceEvent event) {
        FileLogger.info("Validating sync pair folder existence - update UI");
        // Results are discarded when the pair count changed since the check, because the slots
        // would no longer line up.
        if (event.folderNotExist == null || event.folderNotExist.length != syncPairs.size() * 2) {
            FileLogger.info("Validating sync pair folder existence - data mismatch, discard results");
            return;
        }
        for (int i = 0; i < syncPairs.size(); i++) {
            SyncPair pair = syncPairs.get(i);
            // A missing local folder sets the label; a missing remote folder sets the status,
            // which editSyncPair also reads as the remote-folder flag.
            if (event.folderNotExist[i * 2]) {
                pair.setCachedLabel(getString(R.string.message_folder_does_not_exist));
            } else {
                pair.setCachedLabel(null);
            }
            if (event.folderNotExist[i * 2 + 1]) {
                pair.setCachedStatus(getString(R.string.message_folder_does_not_exist));
            } else {
                pair.setCachedStatus(null);
            }
        }
        adapter.notifyDataSetChanged();
    }


}
