/*
 * Shows the sync folder pairs as a draggable list, with an auto-sync switch as the header row and
 * an add/settings footer row, and lets each pair be enabled, edited, deleted, reordered or synced
 * now. The inner adapter reads the fragment's folderPairs list on every call and saves it through
 * FolderPair.Companion.savePairs after each change. Adding and editing run FolderPairEditActivity
 * through editFolderPairResultLauncher, and handleEditResult merges the result back into the list.
 * EventBus events, received between onStart and onStop, and a preference listener, active between
 * onCreateView and onDestroyView, reload the list or refresh rows and the sync menu item.
 */
package com.cylenex.autosync.folderpair;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.cylenex.autosync.applock.AppLockActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;

import com.cylenex.autosync.applock.AppLockGate;
import app.core.AccountLogoutEvent;
import app.core.AppDependencies;
import app.core.AppUtils;
import app.core.RemoteAccount;
import app.core.FileLogger;
import app.core.FolderPairItemBinding;
import app.core.FolderPairsFooterBinding;
import app.core.FolderPairsFragmentBinding;
import app.core.FolderPairsHeaderBinding;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.core.LicenseChecker;
import app.core.MenuInvalidator;
import app.core.MenuResources;
import app.core.RemoteAccountRevokedEvent;
import app.core.RemoteFileClient;
import app.core.StorageFile;
import app.core.Strings;
import app.core.SystemInfo;
import app.core.ThemeAttrs;
import app.core.ViewHelper;
import app.core.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.core.view.MenuProvider;
import org.greenrobot.eventbus.Subscribe;
import androidx.activity.result.ActivityResult;
import androidx.lifecycle.LifecycleOwner;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.activity.result.ActivityResultLauncher;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import androidx.appcompat.widget.PopupMenu;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import org.greenrobot.eventbus.EventBus;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

public final class FolderPairsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

  public static final Companion companion = new Companion(null);
  /**
   * Dialogs and the purchase screen use this through getHostActivity, which throws while it is
   * null. Toasts and the settings screen use getActivity instead.
   */
  public Activity activity;

  /**
   * Static bridge that the result launcher created in onCreateView calls. It passes each result on
   * to handleEditResult through handleActivityResult.
   */
  public static void dispatchActivityResult(FolderPairsFragment folderPairsFragment, ActivityResult activityResult) {
    handleActivityResult(folderPairsFragment, activityResult);
  }

  /**
   * Adapter over a virtual list of folderPairs.size() + 2 rows. Row 0 is the header, rows 1..size
   * map to folderPairs index row - 1, and the last row is the footer. It is wrapped by a
   * RecyclerViewDragDropManager, so the drag callbacks receive these same row numbers. For
   * example, with 3 pairs there are 5 rows, and row 2 shows folderPairs.get(1).
   */
  public final class FolderPairsAdapter extends RecyclerView.Adapter<FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder> implements DraggableItemAdapter {

    /**
     * Set once in setupRecyclerView. Row taps and the Edit menu entry both go through it, and both
     * do nothing while it is null.
     */
    private FolderPairsFragment.FolderPairClickListener clickListener;

    /**
     * Stable ids let the drag manager and the item animator follow rows across
     * notifyDataSetChanged; getItemId supplies them.
     */
    public FolderPairsAdapter() {
      this.setHasStableIds(true);
    }

    /**
     * The footer gets the current pair count as its model id and an enabled state that follows the
     * license. Because of that, updateAddItemCount must rebind this row whenever the count
     * changes. executePendingBindings applies both values right away instead of on the next frame.
     */
    private final void bindFooter(FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder viewHolder) {
      FolderPairsFooterBinding footerBinding = viewHolder.getFooterBinding();
      Intrinsics.checkNotNull(footerBinding);
      footerBinding.setModelId(FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).size());
      footerBinding.setEnabledState(SystemInfo.getInstance().isLicensed());
      footerBinding.executePendingBindings();
    }

    private final void bindHeader(FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder viewHolder) {
      FolderPairsHeaderBinding headerBinding = viewHolder.getHeaderBinding();
      Intrinsics.checkNotNull(headerBinding);
      // The listener is removed before setChecked, so restoring the stored value on a rebind does
      // not fire onAutoSyncToggled and write the setting again.
      headerBinding.switchView.setOnCheckedChangeListener(null);
      headerBinding.switchView.setChecked(com.cylenex.autosync.sync.SyncConditions.INSTANCE.isAutosyncEnabled());
      headerBinding.switchView.setOnCheckedChangeListener(( buttonView, isChecked) ->onAutoSyncToggled(FolderPairsFragment.this, buttonView, isChecked));
    }

    /**
     * Stores the new switch state as the auto-sync setting, then asks the scheduler to recheck
     * monitoring and the schedule in the background.
     */
    private static final void onAutoSyncToggled(FolderPairsFragment folderPairsFragment, CompoundButton compoundButton, boolean z) {
      // The preference listener is off during the write, so onSharedPreferenceChanged does not
      // react to a change made by this very switch. Otherwise it would call notifyItemChanged(0)
      // and rebind the header while it is being toggled.
      folderPairsFragment.getPrefs().unregisterOnSharedPreferenceChangeListener(folderPairsFragment);
      com.cylenex.autosync.sync.SyncConditions.INSTANCE.setAutosyncEnabled(z);
      folderPairsFragment.getPrefs().registerOnSharedPreferenceChangeListener(folderPairsFragment);
      SyncScheduler.INSTANCE.checkMonitoringAndUpdateScheduleAsync();
    }

    /**
     * Builds a pair row and wires its listeners once per holder, not once per bind. The lambdas
     * read the holder's pair and position when the click happens, so a recycled holder reports
     * whatever bindFolderPair last gave it.
     */
    private final FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder createFolderPairHolder(ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      FolderPairItemBinding itemBinding = FolderPairItemBinding.inflate(inflater, parent, false);
      Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(...)");
      FolderPairViewHolder viewHolder = new FolderPairsAdapter.FolderPairViewHolder(itemBinding);

      {
        FolderPairItemBinding itemBinding1 = viewHolder.getFolderPairBinding();
        Intrinsics.checkNotNull(itemBinding1);
        itemBinding1.itemContainer.setClickable(true);
        FolderPairItemBinding itemBinding2 = viewHolder.getFolderPairBinding();
        Intrinsics.checkNotNull(itemBinding2);
        itemBinding2.itemContainer.setOnClickListener(v -> onFolderPairClicked(this, viewHolder, v));

        FolderPairItemBinding itemBinding3 = viewHolder.getFolderPairBinding();
        Intrinsics.checkNotNull(itemBinding3);
        itemBinding3.menuButton.setOnClickListener(v -> showItemMenu(this, viewHolder, FolderPairsFragment.this, v));
      }
      return viewHolder;
    }

    /**
     * getAdapterPosition is read at click time and counts the header row. The position passed on
     * is therefore the row number, not the folderPairs index.
     */
    private static final void onFolderPairClicked(FolderPairsFragment.FolderPairsAdapter folderPairsAdapter, FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder folderPairViewHolder, View view) {
      FolderPairsFragment.FolderPairClickListener clickListener = folderPairsAdapter.clickListener;
      if (clickListener != null) {
        int adapterPosition = folderPairViewHolder.getAdapterPosition();
        FolderPair folderPair = folderPairViewHolder.getFolderPair();
        Intrinsics.checkNotNull(folderPair);
        clickListener.onItemClick(view, adapterPosition, folderPair);
      }
    }

    /**
     * Opens a popup with the per-pair actions, anchored at the row's menu button.
     * onItemMenuSelected handles the choice.
     */
    private static final void showItemMenu(FolderPairsFragment.FolderPairsAdapter folderPairsAdapter, FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder folderPairViewHolder, FolderPairsFragment folderPairsFragment, View view) {
      Intrinsics.checkNotNullParameter(view, "v");
      PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
      MenuInflater menuInflater = popupMenu.getMenuInflater();
      Intrinsics.checkNotNullExpressionValue(menuInflater, "getMenuInflater(...)");
      menuInflater.inflate(MenuResources.folderPairItem, popupMenu.getMenu());
      popupMenu.setOnMenuItemClickListener(menuItem -> onItemMenuSelected(folderPairsAdapter, view, folderPairViewHolder, folderPairsFragment, menuItem));
      popupMenu.show();
    }

    /**
     * Returns true for the three handled ids (edit, delete and sync now) and false for any other.
     * A sync-now request on a pair with no account skips the whole block and also returns false
     * without doing anything.
     */
    private static final boolean onItemMenuSelected(FolderPairsFragment.FolderPairsAdapter folderPairsAdapter, View view, FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder folderPairViewHolder, FolderPairsFragment folderPairsFragment, MenuItem menuItem) {
      Intrinsics.checkNotNullParameter(menuItem, "item");
      int itemId = menuItem.getItemId();
      // Edit behaves exactly like tapping the row itself.
      if (itemId == ViewIds.editItem) {
        FolderPairsFragment.FolderPairClickListener clickListener = folderPairsAdapter.clickListener;
        if (clickListener != null) {
          int adapterPosition = folderPairViewHolder.getAdapterPosition();
          FolderPair folderPair = folderPairViewHolder.getFolderPair();
          Intrinsics.checkNotNull(folderPair);
          clickListener.onItemClick(view, adapterPosition, folderPair);
        }
        return true;
      }
      if (itemId == ViewIds.deleteItem) {
        // Deletion goes through removeFolderPairFromList. That method finds the pair with indexOf
        // and does nothing if the pair is no longer in the list.
        removeFolderPair(folderPairsFragment, folderPairViewHolder.getFolderPair());
        return true;
      }
      if (itemId == ViewIds.syncNowItem) {
        FolderPair folderPair = folderPairViewHolder.getFolderPair();
        Intrinsics.checkNotNull(folderPair);
        RemoteAccount account = folderPair.getAccount();
        if (account != null) {
            SystemInfo sysinfo = SystemInfo.getInstance();
            String accountType = account.getAccountType();
            // SFTP accounts are checked against the FTP permission, so both protocols share one
            // license rule.
            if (TextUtils.equals(accountType, "SFTP")) {
                accountType = "FTP";
            }
            if (!sysinfo.isAccountTypeAllowed(accountType)) {
                FolderPairItemBinding itemBinding = folderPairViewHolder.getFolderPairBinding();
                Intrinsics.checkNotNull(itemBinding);
                // Turning the switch off fires the listener that bindFolderPair attached.
                // onEnabledToggled then runs with false and saves the pair as disabled before the
                // dialog appears.
                itemBinding.enabledSwitch.setChecked(false);
                // These combined names are used only for the dialog text; the permission check
                // above already used the mapped type.
                if (TextUtils.equals(accountType, "Nextcloud")) {
                    accountType = "ownCloud/Nextcloud";
                } else if (TextUtils.equals(accountType, "FTP")) {
                    accountType = "FTP/SFTP";
                }
                // Cancel only closes the dialog. The positive button opens the purchase screen
                // through onFtpSignInConfirmed.
                new MaterialAlertDialogBuilder(folderPairsFragment.getHostActivity())
                        .setMessage(sysinfo.getAccountTypeNotAllowedMessage(accountType))
                        .setNegativeButton(Strings.cancel, null)
                        .setPositiveButton(Strings.upgrade, ( dialog, id) -> onFtpSignInConfirmed(folderPairsFragment, dialog, id))
                        .show();
              return true;
            }
            // A manual sync is refused while a sync is running, requested or being cancelled. The
            // user gets a long toast, and the menu choice still counts as handled.
            if (folderPairsFragment.getSyncState().isRunning() ||
                    folderPairsFragment.getSyncState().isSyncRequested() ||
                    folderPairsFragment.getSyncState().isCancelled()) {
                Toast.makeText(
                        folderPairsFragment.getActivity(),
                        Strings.syncBusy,
                        Toast.LENGTH_LONG).show();
                return true;
            }
            AppUtils app = AppUtils.INSTANCE;
            Activity hostActivity = folderPairsFragment.getHostActivity();
            // startManualSync takes an array of pair ids; here it holds only this pair's id. The
            // null third argument is passed as it stands.
            Long[] ids = new Long[1];
            FolderPair folderPair2 = folderPairViewHolder.getFolderPair();
            Intrinsics.checkNotNull(folderPair2);
            ids[0] = folderPair2.getId();
            app.startManualSync(hostActivity, ids, null);
            return true;
          }
      }
      return false;
    }

    /**
     * Positive-button handler of the not-allowed dialog that Sync now shows. It opens the purchase
     * screen on the host activity.
     */
    private static final void onFtpSignInConfirmed(FolderPairsFragment folderPairsFragment, DialogInterface dialogInterface, int i) {
        LicenseChecker.INSTANCE.getInstance().openPurchaseScreen(folderPairsFragment.getHostActivity());
    }

    /**
     * Footer holder; the footer constructor of FolderPairViewHolder wires its add and settings
     * buttons.
     */
    private final FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder createFooterHolder(ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      FolderPairsFooterBinding footerBinding = FolderPairsFooterBinding.inflate(inflater, parent, false);
      Intrinsics.checkNotNullExpressionValue(footerBinding, "inflate(...)");
      return new FolderPairsAdapter.FolderPairViewHolder(footerBinding);
    }

    private final FolderPairsFragment.FolderPairsAdapter.FolderPairViewHolder createHeaderHolder(ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      FolderPairsHeaderBinding headerBinding = FolderPairsHeaderBinding.inflate(inflater, parent, false);
      Intrinsics.checkNotNullExpressionValue(headerBinding, "inflate(...)");
      return new FolderPairsAdapter.FolderPairViewHolder(headerBinding);
    }


    /**
     * Listener for a pair's enabled switch. Enabling is first checked against the account type's
     * permission, with SFTP counted as FTP. A refused enable switches the control back off, which
     * re-enters this method with false, and then shows the upgrade dialog. Every other change,
     * including each disable and any pair without an account, is stored on the pair and the whole
     * list is saved.
     */
    private static final void onEnabledToggled(RemoteAccount account, FolderPairsFragment folderPairsFragment, FolderPairItemBinding itemBinding, FolderPair folderPair, CompoundButton btn, boolean b) {
        if (b && account != null) {
            String supportedProviderName = account.getAccountType();
            if (TextUtils.equals(supportedProviderName, "SFTP")) {
                supportedProviderName = "FTP";
            }
            if (!folderPairsFragment.getSystemInfo().isAccountTypeAllowed(supportedProviderName)) {
                itemBinding.enabledSwitch.setChecked(false);
                if (TextUtils.equals(supportedProviderName, "Nextcloud")) {
                    supportedProviderName = "ownCloud/Nextcloud";
                } else if (TextUtils.equals(supportedProviderName, "FTP")) {
                    supportedProviderName = "FTP/SFTP";
                }
                new MaterialAlertDialogBuilder(folderPairsFragment.getHostActivity())
                        .setMessage(folderPairsFragment.getSystemInfo().getAccountTypeNotAllowedMessage(supportedProviderName))
                        .setNegativeButton(Strings.cancel, null)
                        .setPositiveButton(Strings.upgrade, ( dialog, id) -> onSyncSignInConfirmed(folderPairsFragment, dialog, id))
                        .show();
                return;
            }
        }
        folderPair.setEnabled(b);
        FolderPair.Companion.savePairs(getFolderPairs(folderPairsFragment));
    }

    /**
     * Positive-button handler of the enable dialog. It opens the purchase screen on the host
     * activity, just as onFtpSignInConfirmed does.
     */
    private static final void onSyncSignInConfirmed(FolderPairsFragment folderPairsFragment, DialogInterface dialogInterface, int i) {
        LicenseChecker.INSTANCE.getInstance().openPurchaseScreen(folderPairsFragment.getHostActivity());
    }

    @Override
    public int getItemCount() {
      // The two extra rows are the header and the footer, so even an empty list shows rows 0 and
      // 1.
      return FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).size() + 2;
    }

    public final void setOnItemClickListener(FolderPairsFragment.FolderPairClickListener listener) {
      this.clickListener = listener;
    }

    @Override
    public long getItemId(int i) {
      // The header and footer get the fixed ids -1 and -2, and pair rows use the pair's id. With
      // stable ids on, each pair id must be distinct and must differ from these two.
      if (i == 0) {
        return -1L;
      } else if (i <= FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).size()) {
        return ((FolderPair) FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).get(i - 1)).getId();
      } else {
        return -2L;
      }
    }

    /**
     * Row types are 1 for the header, 0 for a pair and 2 for the footer. They must match the
     * switch in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int i) {
      // These row ranges match getItemId and bindFolderPair; every position above size is treated
      // as the footer.
      if (i == 0) {
        return 1;
      } else if (i <= FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).size()) {
        return 0;
      } else {
        return 2;
      }
    }

    @Override
    public void onBindViewHolder(FolderPairViewHolder holder, int i) {
        // Every row type binds through bindFolderPair, which chooses header, footer or pair by
        // position.
        bindFolderPair(holder, i);
    }

    /**
     * The drag manager calls this with row numbers, and subtracting 1 turns them into folderPairs
     * indexes. For example, with pairs A, B and C, moving row 3 to row 1 removes C at index 2 and
     * inserts it at index 0, giving C, A, B, which is then saved. getMoveRange keeps both rows
     * within 1..size, so neither index reaches the header or the footer.
     */
    @Override
    public void onMoveItem(int i, int i2) {
      if (i == i2) {
        return;
      }
      FolderPair folderPair = (FolderPair) FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).remove(i - 1);
      FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).add(i2 - 1, folderPair);
      FolderPair.Companion.savePairs(FolderPairsFragment.getFolderPairs(FolderPairsFragment.this));
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder viewHolder, int i, int i2, int i3) {
        return isDropAllowed((FolderPairViewHolder) viewHolder, i, i2, i3);
    }

    @Override
    public void onItemDragStarted(int i) {
      // A full rebind at drag start lets bindFolderPair repaint the row backgrounds from the new
      // drag-state flags.
      notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int i, int i2, boolean z) {
      // A full rebind again once the drag ends, so the dragged row loses its active background.
      notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int i, int i2) {
      // Any target is accepted, because getMoveRange already limits where a dragged row can go.
      return true;
    }

    @Override
    public FolderPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // View types come from getItemViewType; type 0 and any unlisted value get a pair row.
        switch (viewType) {
            case 1: {
                return this.createHeaderHolder(parent);
            }
            case 2: {
                return this.createFooterHolder(parent);
            }
        }
        return this.createFolderPairHolder(parent);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder viewHolder, int i) {
        // Delegates to getMoveRange, which confines dragging to the pair rows.
        return getMoveRange((FolderPairViewHolder) viewHolder, i);
    }


    /**
     * Binds the row at position: the header at 0, the footer above size, and otherwise the pair at
     * position - 1. The holder keeps the pair so that its click and menu handlers can read it
     * later.
     */
    public void bindFolderPair(FolderPairsAdapter.FolderPairViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (position == 0) {
            this.bindHeader(holder);
            return;
        }
        if (position > FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).size()) {
            this.bindFooter(holder);
            return;
        }
        FolderPair folderPair = (FolderPair) FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).get(position - 1);
        RemoteAccount account = folderPair.getAccount();
        FolderPairItemBinding itemBinding = holder.getFolderPairBinding();
        Intrinsics.checkNotNull(itemBinding);
        holder.setFolderPair(folderPair);
        // A pair with no cached remote text and no usable account (none, or one without
        // credentials) is labelled not connected. The text is cached on the pair itself, so it
        // stays until validation or an account event resets the cache to null.
        if (folderPair.getRemotePathCache() == null) {
            if (account == null || !account.hasCredentials()) {
                folderPair.setRemotePathCache(FolderPairsFragment.this.getString(Strings.notConnected));
            }
        }
        if (account != null) {
            TextView textView = itemBinding.folderPairRemoteFolder;
            Intrinsics.checkNotNullExpressionValue(textView, "folderPairRemoteFolder");
            // Tints the remote folder's compound drawables with the account's provider icon.
            ViewHelper.setTintedCompoundDrawables(textView, account.getProviderId(), 0);
        }
        // The listener is cleared before the binding applies the model, so showing the pair's
        // stored enabled value does not call onEnabledToggled. It is attached again after
        // executePendingBindings.
        itemBinding.enabledSwitch.setOnCheckedChangeListener(null);
        itemBinding.setFolderPair(folderPair);
        ViewHelper iconService2 =
                ViewHelper.INSTANCE;
        // getContext returns null once the fragment is detached, and checkNotNull then throws.
        // Rows must therefore only bind while the fragment is attached.
        Context applicationContext = FolderPairsFragment.this.getContext();
        Intrinsics.checkNotNull(applicationContext);
        itemBinding.setThemeColor(iconService2.resolveThemeColor(applicationContext));
        itemBinding.executePendingBindings();
        FolderPairsFragment fragment = FolderPairsFragment.this;
        itemBinding.enabledSwitch.setOnCheckedChangeListener(( buttonView, isChecked) ->
                onEnabledToggled(account, fragment, itemBinding, folderPair, buttonView, isChecked));
        // drag state flags of the holder decide the row background
        int dragState = holder.getDragStateFlags();
        // The background changes only when the top flag bit is set; otherwise the row keeps the
        // background it already had. Bit 2 picks the active background over the normal item
        // background. Both colours are theme attributes resolved through the row's own context.
        if ((Integer.MIN_VALUE & dragState) != 0) {
            TypedValue typedValue = new TypedValue();
            if ((dragState & 2) != 0) {
                itemBinding.itemContainer.getContext().getTheme().resolveAttribute(ThemeAttrs.activeItemBackground, typedValue, true);
                itemBinding.itemContainer.setBackgroundColor(typedValue.data);
            } else {
                itemBinding.itemContainer.getContext().getTheme().resolveAttribute(ThemeAttrs.itemBackground, typedValue, true);
                itemBinding.itemContainer.setBackgroundColor(typedValue.data);
            }
        }
    }

    /**
     * Pairs may move only among rows 1..size, for example rows 1..3 with three pairs, so the
     * header and footer stay fixed.
     */
    public ItemDraggableRange getMoveRange(FolderPairViewHolder viewHolder, int dragPosition) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        return new ItemDraggableRange(1, FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).size());
    }

    /**
     * The first int is the row position that the drag manager gives onCheckCanStartDrag. Only rows
     * 1..size may start a drag; with three pairs, rows 0 and 4 refuse.
     */
    public boolean isDropAllowed(FolderPairViewHolder holder, int x, int y, int offset) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        return x <= 0 || x > FolderPairsFragment.getFolderPairs(FolderPairsFragment.this).size() ? false : true;
    }

    /**
     * One holder class serves all three row kinds. Whichever constructor ran sets exactly one of
     * the three bindings, and the getters for the other two return null, so callers check the
     * binding they expect.
     */
    public final class FolderPairViewHolder extends AbstractDraggableItemViewHolder {

      /**
       * Only pair rows get a value, set through setFolderPair in bindFolderPair.
       */
      private FolderPair folderPair;
      private FolderPairsHeaderBinding headerBinding;
      private FolderPairItemBinding folderPairBinding;
      private FolderPairsFooterBinding footerBinding;

      public FolderPairViewHolder(FolderPairsHeaderBinding binding) {
          super(binding.getRoot());
          this.headerBinding = binding;
      }

      public FolderPairViewHolder(FolderPairItemBinding binding) {
          super(binding.getRoot());
          this.folderPairBinding = binding;
      }

      /**
       * The footer's buttons are wired once, when its holder is created. The primary button starts
       * adding a pair, and the secondary button opens the app settings.
       */
      public FolderPairViewHolder(FolderPairsFooterBinding binding) {
          super(binding.getRoot());
          this.footerBinding = binding;

          binding.primaryButton.setOnClickListener(v -> onAddButtonClicked(FolderPairsFragment.this, v));

          binding.secondaryButton.setOnClickListener(v -> openAppSettings(FolderPairsFragment.this, v));
      }

      /**
       * Goes through onAddFolderPairClicked to launchAddFolderPair. That method ignores the tap
       * for an unlicensed user who already has a pair.
       */
      private static final void onAddButtonClicked(FolderPairsFragment folderPairsFragment, View view) {
          FolderPairsFragment.onAddFolderPairClicked(folderPairsFragment);
      }

      /**
       * Does nothing when the fragment is no longer attached to an activity.
       */
      private static final void openAppSettings(FolderPairsFragment folderPairsFragment, View view) {
          FragmentActivity activity = folderPairsFragment.getActivity();
          if (activity != null) {
              activity.startActivity(new Intent(activity, com.cylenex.autosync.settings.SettingsActivity.class));
          }
      }
      
      public final FolderPair getFolderPair() {
        return this.folderPair;
      }

      public final FolderPairsFooterBinding getFooterBinding() {
        return this.footerBinding;
      }

      public final FolderPairsHeaderBinding getHeaderBinding() {
        return this.headerBinding;
      }

      public final FolderPairItemBinding getFolderPairBinding() {
        return this.folderPairBinding;
      }

      public final void setFolderPair(FolderPair folderPair) {
        this.folderPair = folderPair;
      }
    }
  }

  /**
   * Callback for a pair row tap or its Edit menu entry. viewHolderPos is the row number, which
   * counts the header row.
   */
  public interface FolderPairClickListener {

    void onItemClick(View v, int viewHolderPos, FolderPair folderPair);
  }

  /**
   * EventBus message sent from validateFolderExistence to onShowFolderExistenceErrorMessages. It
   * holds two flags per pair in list order: index 2i for pair i's local folder and 2i+1 for its
   * remote folder.
   */
  public static final class FolderErrorsEvent {
    private boolean[] folderErrors;

    public FolderErrorsEvent(boolean[] folderErrors) {
      Intrinsics.checkNotNullParameter(folderErrors, "folderErrors");
      this.folderErrors = folderErrors;
    }

    public final boolean[] getFolderErrors() {
      return this.folderErrors;
    }
  }

  /**
   * Empty marker event; onAddFolderPairAction answers it by opening the add screen.
   */
  public static final class AddFolderPairEvent {
  }

  /**
   * Has no members besides its constructors; the static companion field is its only instance here.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * getSystemInfo reads this and throws while it is null. License and account-type checks go
   * through it.
   */
  public SystemInfo systemInfo;

  public SyncSettings settings;

  /**
   * Every adapter call reads this list. It starts as a copy of the connected pairs and is replaced
   * by a fresh copy on logout or a sync-folders preference change, so no code should keep a
   * reference to an old list. Edits made to it are persisted with savePairs.
   */
  private ArrayList folderPairs = new ArrayList<>((Collection) FolderPair.Companion.getConnectedPairs());

  /**
   * Set from outside through setFab. It may stay null, which the scroll listener checks for.
   */
  private ExtendedFloatingActionButton fab;

  private FolderPairsFragmentBinding binding;

  private FolderPairsAdapter folderPairsAdapter;

  /**
   * The pair being edited, or null while adding. handleEditResult uses it to choose between
   * replacing and appending, and onSaveInstanceState keeps it across recreation.
   */
  private FolderPair selectedFolderPair;

  /**
   * Created in onCreateView. launchAddFolderPair and launchEditFolderPair need it, so they can
   * only run after the view has been created.
   */
  private ActivityResultLauncher editFolderPairResultLauncher;

  public SyncState syncState;

  public SharedPreferences prefs;

  /**
   * Captured when the options menu is built and stays null until then. MenuInvalidator.update gets
   * it on start and on each sync state change.
   */
  private MenuItem syncMenuItem;

  private static final void handleActivityResult(FolderPairsFragment folderPairsFragment, ActivityResult activityResult) {
    Intrinsics.checkNotNullParameter(activityResult, "result");
    folderPairsFragment.handleEditResult(activityResult);
  }

  /**
   * Merges the result of the edit screen. Code 101 returns the pair as JSON in the "folderPair"
   * extra. If the previously selected pair is still in the list, it is replaced in place.
   * Otherwise the new pair is appended, as when adding, because a null selection makes indexOf
   * return -1. Code 102 removes the selected pair. Any other code, such as a cancel, changes
   * nothing.
   */
  private final void handleEditResult(ActivityResult result) {
      FolderPair selFp;
      switch (result.getResultCode()) {
          case 101: {
              Intent data = result.getData();
              String folderPairJson = data != null ? data.getStringExtra("folderPair") : null;
              selFp = FolderPair.Companion.parseFolderPair(folderPairJson);
              // When parseFolderPair returns null, neither the list nor the selection changes.
              if (selFp != null) {
                  int selPos = folderPairs.indexOf(this.selectedFolderPair);
                  this.selectedFolderPair = selFp;
                  if (selPos < 0) {
                      folderPairs.add(selFp);
                      // After appending, the new pair sits at list index size-1, which is row size
                      // because of the header. For example, going from 3 to 4 pairs inserts row 4
                      // and moves the footer to row 5, which updateAddItemCount then rebinds.
                      folderPairsAdapter.notifyItemInserted(folderPairs.size());
                      updateAddItemCount();
                  } else {
                      folderPairs.set(selPos, selFp);
                      // The row number is the list index + 1 because of the header row.
                      folderPairsAdapter.notifyItemChanged(selPos + 1);
                  }
                  // The list is saved in both cases. The selection now refers to the new object,
                  // so a later result for the same edit finds it by indexOf.
                  FolderPair.Companion.savePairs(folderPairs);
                }
                break;
            }
            case 102: {
                removeFolderPairFromList(selectedFolderPair);
                break;
            }
      }
  }

  /**
   * Creates the adapter and wraps it in a drag-drop manager. It installs the wrapped adapter and
   * the draggable animator on the list, attaches the manager, and sends row taps to the edit
   * screen. The RecyclerView receives the wrapped adapter rather than the plain one; the plain
   * adapter is kept in folderPairsAdapter for notify calls.
   */
  private final void setupRecyclerView() {
    FolderPairsFragmentBinding binding1 = this.binding;
    // onCreateView sets the binding just before calling this, so these null branches throw rather
    // than continue.
    if (binding1 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding1 = null;
    }
    RecyclerView rv = binding1.folderPairsList;
    FolderPairsFragmentBinding binding5 = this.binding;
    if (binding5 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding5 = null;
    }
    Context context = binding5.folderPairsList.getContext();
    rv.setLayoutManager(new LinearLayoutManager((Context) context));
    this.folderPairsAdapter = new FolderPairsAdapter();
    RecyclerViewDragDropManager rdmWrap = new RecyclerViewDragDropManager();
    // A drag starts only after a long press, never from a plain move, so taps and scrolling keep
    // working on rows.
    rdmWrap.setInitiateOnLongPress(true);
    rdmWrap.setInitiateOnMove(false);
    FolderPairsAdapter folderPairsAdapter = this.folderPairsAdapter;
    if (folderPairsAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("folderPairsAdapter");
      folderPairsAdapter = null;
    }
    RecyclerView.Adapter wrappedRdmAdapter = rdmWrap.createWrappedAdapter(folderPairsAdapter);
    Intrinsics.checkNotNullExpressionValue(wrappedRdmAdapter, "createWrappedAdapter(...)");
    FolderPairsFragmentBinding binding2 = this.binding;
    if (binding2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding2 = null;
    }
    binding2.folderPairsList.setAdapter(wrappedRdmAdapter);
    DraggableItemAnimator animator = new DraggableItemAnimator();
    FolderPairsFragmentBinding binding3 = this.binding;
    if (binding3 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding3 = null;
    }
    binding3.folderPairsList.setItemAnimator(animator);
    FolderPairsFragmentBinding binding4 = this.binding;
    if (binding4 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding4 = null;
    }
    rdmWrap.attachRecyclerView(binding4.folderPairsList);
    FolderPairsAdapter folderPairsAdapter2 = this.folderPairsAdapter;
    if (folderPairsAdapter2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("folderPairsAdapter");
      folderPairsAdapter2 = null;
    }
    // Row taps and the Edit menu entry both end in onFolderPairSelected, which opens the edit
    // screen.
    folderPairsAdapter2.setOnItemClickListener( (view, position, folderPair) -> onFolderPairSelected(this, view, position, folderPair));

    FolderPairsFragmentBinding binding6 = this.binding;
    if (binding6 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding6 = null;
    }
    // Shrinks the floating button when a scroll step moves down by more than 10 pixels, and
    // extends it when one moves up by more than 10, so small movements change nothing. When
    // scrolling stops at the very top, the button is extended again.
    binding6.folderPairsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        if (dy > 10) {
          ExtendedFloatingActionButton fab = FolderPairsFragment.this.getFab();
          if (fab != null && fab.isExtended()) {
            fab.shrink();
          }
        } else if (dy < (-10)) {
          ExtendedFloatingActionButton fab2 = FolderPairsFragment.this.getFab();
          if (fab2 != null && !fab2.isExtended()) {
            fab2.extend();
          }
        }
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // State 0 is RecyclerView.SCROLL_STATE_IDLE; an offset of 0 means the list is at its top.
        if (newState == 0) {
          if (recyclerView.computeVerticalScrollOffset() == 0) {
            ExtendedFloatingActionButton fab = FolderPairsFragment.this.getFab();
            if (fab != null && !fab.isExtended()) {
              fab.extend();
            }
          }
        }
        super.onScrollStateChanged(recyclerView, newState);
      }
    });
  }

  /**
   * Opens the chosen pair in the edit screen; the view and position are not used.
   */
  private static final void onFolderPairSelected(FolderPairsFragment folderPairsFragment, View view, int i, FolderPair folderPair) {
    Intrinsics.checkNotNullParameter(folderPair, "folderPair");
    folderPairsFragment.launchEditFolderPair(folderPair);
  }

  /**
   * Adds the folder-pairs options menu to the host activity while this fragment's view lifecycle
   * is at least RESUMED; the menu is removed when it drops below that. Licensed users lose the
   * optional item. The sync item is kept for later state updates. Item clicks return false, which
   * leaves their handling to other menu handlers.
   */
  private final void setupMenuProvider() {
      ComponentActivity menuHost = requireActivity();

        MenuProvider menuProvider
                = new MenuProvider() {
              @Override
              public boolean onMenuItemSelected(MenuItem menuItem) {
                Intrinsics.checkNotNullParameter(menuItem, "menuItem");
                return false;
              }

              @Override
              public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                Intrinsics.checkNotNullParameter(menu, "menu");
                Intrinsics.checkNotNullParameter(menuInflater, "inflater");
                // Clears the whole menu, including items added by other providers before this one,
                // before inflating this list's menu.
                menu.clear();
                menuInflater.inflate(MenuResources.folderPairs, menu);
                if (FolderPairsFragment.this.getSystemInfo().isLicensed())
                  menu.removeItem(ViewIds.optionalItem);
                syncMenuItem = menu.findItem(ViewIds.syncItem);
                // The sync item is refreshed as soon as it exists, so it matches the current sync
                // state.
                MenuInvalidator.INSTANCE.update(syncMenuItem);
              }
            };
      LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
      Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
        menuHost.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED);
  }

  /**
   * Rebinds the footer row, which sits at size + 1, so its count and enabled state follow the
   * list. Call it after every insert or removal.
   */
  private final void updateAddItemCount() {
    FolderPairsAdapter folderPairsAdapter = this.folderPairsAdapter;
    if (folderPairsAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("folderPairsAdapter");
      folderPairsAdapter = null;
    }
    folderPairsAdapter.notifyItemChanged(folderPairs.size() + 1);
  }

  /**
   * Static bridge used by the footer holder to reach the add flow.
   */
  public static final void onAddFolderPairClicked(FolderPairsFragment folderPairsFragment) {
      folderPairsFragment.launchAddFolderPair();
  }

  public static final void removeFolderPair(FolderPairsFragment folderPairsFragment, FolderPair folderPair) {
    folderPairsFragment.removeFolderPairFromList(folderPair);
  }

  /**
   * The adapter reads the list through this on every call, so a replaced list takes effect at
   * once.
   */
  public static final ArrayList getFolderPairs(FolderPairsFragment folderPairsFragment) {
    return folderPairsFragment.folderPairs;
  }

  public static final MenuItem getSyncMenuItem(FolderPairsFragment folderPairsFragment) {
    return folderPairsFragment.syncMenuItem;
  }

  public static final void setSyncMenuItem(FolderPairsFragment folderPairsFragment, MenuItem f1) {
    folderPairsFragment.syncMenuItem = f1;
  }

  /**
   * Unlicensed users may create a pair only while the list is empty; with one or more pairs the
   * call returns without any feedback. Clearing the selection makes handleEditResult append the
   * result instead of replacing a pair.
   */
  private final void launchAddFolderPair() {
    if (!this.getSystemInfo().isLicensed() && folderPairs.size() >= 1) {
      return;
    }
    this.selectedFolderPair = null;
    Intent intent = new Intent(this.getContext(), FolderPairEditActivity.class);
    this.editFolderPairResultLauncher.launch(intent);
  }

  private final void launchEditFolderPair(FolderPair folderPair) {
    this.selectedFolderPair = folderPair;
    Intent intent = new Intent(this.getContext(), FolderPairEditActivity.class);
    intent.putExtra("folderPair", folderPair.toJson());
    // The edit screen is told that the remote folder exists only when no not-found or
    // not-connected text is cached on the pair.
    boolean remoteFolderExists = folderPair.getRemotePathCache() == null;
    intent.putExtra("remoteFolderExists", remoteFolderExists);
    this.editFolderPairResultLauncher.launch(intent);
  }

  /**
   * List index i is adapter row i+1. For example, removing index 0 of two pairs removes row 1; the
   * footer then sits at row 2, and updateAddItemCount rebinds it. A pair that is not in the list
   * is ignored.
   */
  private final void removeFolderPairFromList(FolderPair selFp) {
    int selPos = folderPairs.indexOf(selFp);
    if (selPos < 0) return;

    folderPairs.remove(selPos);
    folderPairsAdapter.notifyItemRemoved(selPos+1);
    updateAddItemCount();

    FolderPair.Companion.savePairs(folderPairs);
  }

  /**
   * Throws an uninitialized-property exception while syncState is null; the sync-now menu action
   * reads the state through here.
   */
  public final SyncState getSyncState() {
    SyncState syncState = this.syncState;
    if (syncState != null) return syncState;
    Intrinsics.throwUninitializedPropertyAccessException("syncState");
    return null;
  }

  /**
   * Throws while systemInfo is null, so license checks must not run before the field is filled.
   */
  public final SystemInfo getSystemInfo() {
      SystemInfo systemInfo = this.systemInfo;
      if (systemInfo != null) return systemInfo;
      Intrinsics.throwUninitializedPropertyAccessException("systemInfo");
      return null;
  }

  /**
   * Does nothing before the view binding exists; afterwards it animates the list back to the
   * header row.
   */
  public final void scrollToTop() {
      if (this.binding != null) {
          FolderPairsFragmentBinding binding;
          if ((binding = this.binding) == null) {
              Intrinsics.throwUninitializedPropertyAccessException("binding");
              binding = null;
          }
          binding.folderPairsList.smoothScrollToPosition(0);
      }
  }

  public final void setFab(ExtendedFloatingActionButton fab) {
      this.fab = fab;
  }

  /**
   * For each pair, checks the local folder on disk and, for accounts with credentials, asks the
   * account's remote client whether the remote folder exists. It then posts the flags as a
   * FolderErrorsEvent, which EventBus delivers to onShowFolderExistenceErrorMessages on the main
   * thread. The flags are built from the list as it is now, and the receiver drops them if the
   * pair count has changed in the meantime.
   */
  public final void validateFolderExistence() {
    FileLogger.info("Validating sync pair folder existence");
    if (getContext() == null) {
      FileLogger.info("Validating sync pair folder existence - CANCELLED");
      return;
    }
    // two flags per pair: local folder missing, remote folder missing
    boolean[] folderErrors = new boolean[this.folderPairs.size() * 2];
    // For example, three pairs give six flags, and pair 1 writes its local flag at index 2 and its
    // remote flag at index 3.
    int i = 0;
    int size = this.folderPairs.size();
    while (i < size) {
      FolderPair folderPair = (FolderPair) this.folderPairs.get(i);
      Intrinsics.checkNotNullExpressionValue(folderPair, "get(...)");
      FolderPair fp = folderPair;
      StorageFile localFolder = new StorageFile(fp.getLocalFolder());
      int n = i * 2;
      boolean z = !localFolder.exists();
      folderErrors[n] = z;
      try {
        RemoteAccount cloudAccount = fp.getAccount();
        // Pairs with no account, or with an account without credentials, keep the remote flag
        // false, so no remote error is reported for them.
        if (cloudAccount != null && cloudAccount.hasCredentials()) {
          RemoteFileClient remote = cloudAccount.createSettings();
          int n2 = n + 1;
          folderErrors[n2] = remote.findExistingFile(fp.getRemoteFolder()) == null;
        }
      } catch (Exception e2) {
        FileLogger.warn("Failed to check remote folder existence {}", fp.getRemoteFolder(), e2);
        folderErrors[n + 1] = false;
      }
      ++i;
    }
    EventBus.getDefault().post(new FolderErrorsEvent(folderErrors));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onAccountLogout(AccountLogoutEvent event) {
    this.folderPairs = new ArrayList<>((Collection) FolderPair.Companion.getConnectedPairs());
    this.folderPairsAdapter.notifyDataSetChanged();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onAddFolderPairAction(AddFolderPairEvent event) {
    this.launchAddFolderPair();
  }

  @Override
  public void onAttach(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    // Injection happens at attach time, before onCreateView uses prefs and systemInfo.
    AppDependencies.inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      this.binding = FolderPairsFragmentBinding.inflate(inflater, container, false);
      this.binding.setLifecycleOwner(this);
      this.setupRecyclerView();
      // Rebinds the footer so its count matches the list just installed.
      this.updateAddItemCount();
      // Restores the selection that onSaveInstanceState saved as five strings: id, local folder,
      // remote folder, sync method code and enabled flag. The pair with the same id is taken only
      // if the other four fields still match; a mismatch is logged and the selection becomes null.
      // If no pair has that id, a new pair on the first account is built from the saved fields;
      // since it is not in the list, a later 101 result is appended. A malformed number leaves the
      // selection untouched.
      if (savedInstanceState != null) {
          String[] pairParts = savedInstanceState.getStringArray("selectedPair");
          if (pairParts != null && pairParts.length == 5) {
              String localFolder;
              String remoteFolder;
              SyncMethod syncMethod;
              boolean z;
              try {
                  long selectedPairId = Long.parseLong(pairParts[0]);
                  localFolder = pairParts[1];
                  remoteFolder = pairParts[2];
                  SyncMethod.SyncMethodHelper syncMethodHelper = SyncMethod.Companion;
                  String string = pairParts[3];
                  Intrinsics.checkNotNullExpressionValue(string, "get(...)");
                  syncMethod = syncMethodHelper.fromCode(Integer.parseInt(string));
                  z = Boolean.parseBoolean(pairParts[4]);
                  Iterator iterator = this.folderPairs.iterator();
                  Object found;
                  // Linear search by id; found stays null when the list ends without a match.
                  do {
                      if (!iterator.hasNext()) {
                          found = null;
                          break;
                      }
                      found = iterator.next();
                  } while (((FolderPair) found).getId() != selectedPairId);
                  FolderPair folderPair = (FolderPair) found;
                  if (folderPair == null) {
                      RemoteAccount cloudAccount = RemoteAccount.first();
                      FolderPair folderPair2 = new FolderPair(cloudAccount);
                      folderPair2.setLocalFolder(localFolder);
                      folderPair2.setRemoteFolder(remoteFolder);
                      Intrinsics.checkNotNull(syncMethod);
                      folderPair2.setSyncMethod(syncMethod);
                      folderPair2.setEnabled(z);
                      folderPair = folderPair2;
                  } else if (!(
                          Intrinsics.areEqual(folderPair.getLocalFolder(), localFolder) &&
                          Intrinsics.areEqual(folderPair.getRemoteFolder(), remoteFolder) &&
                          folderPair.getSyncMethod() == syncMethod &&
                          folderPair.isEnabled() == z)) {
                    FileLogger.error((String) "FolderPairsFragment.onCreateView: selectedFolderPair mismatch, selPair={} found folderPair={}", (Object[]) new Object[]{pairParts, folderPair});
                      folderPair = null;
                  }
                  this.selectedFolderPair = folderPair;
              } catch (NumberFormatException nfe) {
              }
          }
      }
    // Matched by the unregister in onDestroyView, so preference callbacks only reach a fragment
    // whose adapter exists.
    this.getPrefs().registerOnSharedPreferenceChangeListener(this);
    // The launcher sends each result through dispatchActivityResult to handleEditResult.
    this.editFolderPairResultLauncher = registerForActivityResult(new StartActivityForResult(), result -> dispatchActivityResult(this, (ActivityResult) result));
    FolderPairsFragmentBinding binding1 = this.binding;
    if (binding1 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      binding1 = null;
    }
    View view = binding1.getRoot();
    Intrinsics.checkNotNullExpressionValue(view, "getRoot(...)");
    return view;
  }

  @Override
  public void onDestroyView() {
    // Stops preference callbacks once the view and the adapter they refresh are going away.
    this.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroyView();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onRemoteAccountUpdated(RemoteAccountRevokedEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      String accountId = event.getAccount().getAccountId();
      Iterator iterator = this.folderPairs.iterator();
      Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
      while (iterator.hasNext()) {
          Object element = iterator.next();
          Intrinsics.checkNotNullExpressionValue(element, "next(...)");
          FolderPair folderPair = (FolderPair) element;
          if (TextUtils.equals(accountId, folderPair.getRemoteAccountId())) {
              folderPair.setRemotePathCache(null);
          }
      }
      this.folderPairsAdapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The unlock state is checked on every resume. While the app lock is closed, the list is
    // hidden behind the placeholder; INVISIBLE keeps the layout space of both views.
    if (AppLockGate.isUnlocked()) {
      FolderPairsFragmentBinding binding1 = this.binding;
      if (binding1 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding1 = null;
      }
      binding1.placeholder.setVisibility(View.INVISIBLE);
      FolderPairsFragmentBinding binding2 = this.binding;
      if (binding2 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding2 = null;
      }
      binding2.folderPairsList.setVisibility(View.VISIBLE);
    } else {
      FolderPairsFragmentBinding binding3 = this.binding;
      if (binding3 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding3 = null;
      }
      binding3.placeholder.setVisibility(View.VISIBLE);
      FolderPairsFragmentBinding binding4 = this.binding;
      if (binding4 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        binding4 = null;
      }
      binding4.folderPairsList.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    Intrinsics.checkNotNullParameter(state, "state");
    super.onSaveInstanceState(state);
    FolderPair fp = this.selectedFolderPair;
    if (fp != null) {
      String[] pairParts = new String[]{String.valueOf(fp.getId()), fp.getLocalFolder(), fp.getRemoteFolder(), String.valueOf(fp.getSyncMethod().toInt()), String.valueOf(fp.isEnabled())};
      state.putStringArray("selectedPair", (String[]) pairParts);
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
      if (Intrinsics.areEqual(key, "PREF_AUTOSYNC_ENABLED")) {
          folderPairsAdapter.notifyItemChanged(0);
      } else if (Intrinsics.areEqual(key, "PREF_SYNC_FOLDERS")) {
          folderPairs = new ArrayList<>((Collection) FolderPair.Companion.getConnectedPairs());
          folderPairsAdapter.notifyDataSetChanged();
      }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onShowFolderExistenceErrorMessages(FolderErrorsEvent event) {
    Intrinsics.checkNotNullParameter(event, "event");
    FileLogger.info("Validating sync pair folder existence - update UI");
    boolean[] folderErrors = event.getFolderErrors();
    if (folderErrors.length != this.folderPairs.size() * 2) {
      FileLogger.info("Validating sync pair folder existence - data mismatch, discard results");
      return;
    }
    int i = 0;
    int size = this.folderPairs.size();
    while (i < size) {
      FolderPair folderPair = (FolderPair) this.folderPairs.get(i);
      Intrinsics.checkNotNullExpressionValue(folderPair, "get(...)");
      FolderPair fp = folderPair;
      int n = i * 2;
      if (folderErrors[n]) {
        fp.setLocalPathCache(this.getString(Strings.folderNotFound));
      } else {
        fp.setLocalPathCache(null);
      }
      ++n;
      if (folderErrors[n]) {
        fp.setRemotePathCache(this.getString(Strings.folderNotFound));
      } else {
        // A null cache lets bindFolderPair show not connected for a pair without credentials.
        fp.setRemotePathCache(null);
      }
      ++i;
    }
    this.folderPairsAdapter.notifyDataSetChanged();
  }

  @Override
  public void onStart() {
      super.onStart();
      // EventBus throws when an already registered subscriber registers again. In that case a
      // non-fatal exception is recorded with Crashlytics and the registration is skipped.
      if (EventBus.getDefault().isRegistered(this)) {
        FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(new IllegalStateException("Can't register same object as EventBus subscriber twice"));
      } else {
          EventBus.getDefault().register(this);
      }
      // Refreshes the sync item for state changes missed while stopped; before the menu is built,
      // the item passed here is still null.
      MenuInvalidator.INSTANCE.update(this.syncMenuItem);
  }

  @Override
  public void onStop() {
      EventBus eventBus = EventBus.getDefault();
      // Pairs with the registration in onStart; no events are delivered to this fragment while it
      // is stopped.
      eventBus.unregister(this);
      super.onStop();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onSyncStartStop(SyncState.SyncStateChangeEvent event) {
      // Each sync start or stop refreshes the sync menu item.
      MenuInvalidator.INSTANCE.update(this.syncMenuItem);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // The menu provider is scoped to the view lifecycle owner, which exists only from this point
    // on.
    this.setupMenuProvider();
  }

  public final void launchAppLock() {
    // Opens the lock screen with the "cancelable" extra set to true.
    Intent intent = new Intent(this.getActivity(), AppLockActivity.class);
    intent.putExtra("cancelable", true);
    this.startActivity(intent);
  }

  /**
   * Throws while the activity field is null, so dialogs and purchase flows need it set first.
   */
  public final Activity getHostActivity() {
    Activity activity = this.activity;
    if (activity != null) return activity;
    Intrinsics.throwUninitializedPropertyAccessException("activity");
    return null;
  }

  public final ExtendedFloatingActionButton getFab() {
    return this.fab;
  }

  /**
   * Throws while prefs is null. The listener registration and auto-sync toggling go through this
   * getter.
   */
  public final SharedPreferences getPrefs() {
      SharedPreferences prefs
              = this.prefs;
      if (prefs != null) return prefs;
      Intrinsics.throwUninitializedPropertyAccessException("prefs");
      return null;
  }

}
