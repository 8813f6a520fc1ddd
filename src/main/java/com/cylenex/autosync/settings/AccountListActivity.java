/*
 * Shows the remote accounts in a reorderable list followed by a footer banner, and lets the user
 * add, edit, reconnect or remove accounts. onCreate builds the adapter and drag manager, registers
 * three result launchers and subscribes to the event bus, which onDestroy undoes. Reconnecting,
 * and adding when only one account factory exists, go through an AuthFlow kept in connectHelper;
 * its callback fetches account info on a background executor and posts AccountAddedEvent, whose
 * main-thread handler refreshes the list and restores the connect button. Editor results carry a
 * code and an accountId extra that select refresh, delete or reconnect. Dragging a row rewrites
 * the stored account order.
 */
package com.cylenex.autosync.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.app.AppDialogs;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import app.core.AccountAddedEvent;
import app.core.AccountFactory;
import app.core.ActivityAccountListBinding;
import androidx.appcompat.app.AlertDialog;
import app.core.AppUtils;
import app.core.AuthFlow;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import app.core.AccountLogoutEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.core.FileLogger;
import app.core.FreeTrialNotifier;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import app.core.ItemAccountBinding;
import app.core.ItemBannerBinding;
import androidx.activity.result.ActivityResult;
import app.core.BackgroundExecutor;
import app.core.MenuResources;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import androidx.appcompat.widget.PopupMenu;
import app.core.RemoteAccount;
import app.core.ResultFinishActivity;
import androidx.activity.result.ActivityResultLauncher;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.ThemeAttrs;
import app.core.ViewHelper;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import app.core.ViewIds;

public final class AccountListActivity extends ResultFinishActivity {
   public static final AccountListActivity.Companion companion = new AccountListActivity.Companion();
   private ActivityResultLauncher editAccountLauncher;
   private ActivityResultLauncher addAccountLauncher;
   private ActivityResultLauncher authenticatorLauncher;
   private AccountListActivity.AccountAdapter accountAdapter;
   /**
    * Most recent login flow; each connect or add replaces it, and onActivityResult, onResume and
    * the authenticator launcher forward to it when it is set.
    */
   private AuthFlow connectHelper;
   /**
    * Set only when connectAccount receives a view; bindButton's returned state is kept alongside
    * so resetConnectButton can restore the button later.
    */
   private Button connectButton;
   private AuthFlow.ButtonState connectButtonState;
   /**
    * Main-looper handler, used to run UI work from background callbacks and for the delayed button
    * reset.
    */
   private Handler handler;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActivityAccountListBinding binding = ActivityAccountListBinding.inflate(this.getLayoutInflater());
      this.setContentView(binding.getRoot());
      this.setSupportActionBar(binding.toolbar);
      // Unlicensed installs run in single-account mode, which picks the title text and the footer
      // layout.
      boolean singleAccountMode = !this.getSystemInfo().isLicensed();
      if (AccountFactory.Companion.hasMultipleFactories()) {
         this.setTitle(StringResources.accountsTitle);
      } else {
         StringTemplate template = StringTemplate.from(this, singleAccountMode ? StringResources.singleAccountTitle : StringResources.multiAccountTitle);
         this.setTitle(template.put("cloud_name", this.getString(StringResources.cloudName)).format());
      }

      RecyclerView recyclerView = (RecyclerView) this.findViewById(ViewIds.accountList);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setItemAnimator(new DraggableItemAnimator());
      // Created before refreshAccountList, which writes into this adapter.
      this.accountAdapter = new AccountListActivity.AccountAdapter(singleAccountMode);
      this.refreshAccountList();
      RecyclerViewDragDropManager dragSwipeHelper = new RecyclerViewDragDropManager();
      // A drag starts on a long press, not on a plain move, so rows can be reordered.
      dragSwipeHelper.setInitiateOnLongPress(true);
      dragSwipeHelper.setInitiateOnMove(false);
      // The RecyclerView gets the drag manager's wrapper; accountAdapter still receives the drag
      // callbacks through DraggableItemAdapter.
      RecyclerView.Adapter wrappedAdapter = dragSwipeHelper.createWrappedAdapter(this.accountAdapter);
      recyclerView.setAdapter(wrappedAdapter);
      dragSwipeHelper.attachRecyclerView(recyclerView);
      // All three launchers are registered in onCreate, because androidx requires result launchers
      // to be registered before the activity is started.
      this.addAccountLauncher = this.registerForActivityResult(new StartActivityForResult(), result -> onCreate$lambda$0(this, (ActivityResult) result));
      this.editAccountLauncher = this.registerForActivityResult(new StartActivityForResult(), result -> onCreate$lambda$1(this, (ActivityResult) result));
      this.authenticatorLauncher = this.registerForActivityResult(new StartActivityForResult(), result -> onCreate$lambda$2(this, (ActivityResult) result));
      this.handler = new Handler(Looper.getMainLooper());
      // Paired with unregister in onDestroy; onAccountAdded and onAuthenticationErrorMessage
      // receive events only while registered.
      EventBus.getDefault().register(this);
   }

   private static final void onCreate$lambda$0(AccountListActivity activity, ActivityResult result) {
      activity.onAddAccountResult(result);
   }

   private static final void onCreate$lambda$1(AccountListActivity activity, ActivityResult result) {
      activity.onEditAccountResult(result);
   }

   private static final void onCreate$lambda$2(AccountListActivity activity, ActivityResult result) {
      // The authenticator result goes to whichever flow launched last; with no flow it is dropped.
      AuthFlow helper = activity.connectHelper;
      if (helper != null) {
         helper.handleResult(result.getResultCode(), result.getData());
      }
   }

   private final void onAddAccountResult(ActivityResult result) {
      // -1 is RESULT_OK; any other result leaves the list as it is.
      if (result.getResultCode() == -1) {
         this.refreshAccountList();
      }
   }

   private final void refreshAccountList() {
      // The accounts are copied into a new list that the adapter owns, so reordering in onMoveItem
      // changes only this copy until storeAccounts saves it.
      this.accountAdapter.setAccounts(new ArrayList<>((Collection) RemoteAccount.getAccounts()));
      this.accountAdapter.notifyDataSetChanged();
   }

   private final void onEditAccountResult(ActivityResult result) {
      // The editor answers with code 2 to refresh, 3 to delete the account named in the accountId
      // extra, or 4 to reconnect it; a missing extra or an unknown id makes codes 3 and 4 do
      // nothing.
      if (result.getResultCode() == 2) {
         this.refreshAccountList();
      } else if (result.getResultCode() == 3) {
         Intent data = result.getData();
         String accountId = null;
         if (data != null) {
            accountId = data.getStringExtra("accountId");
         }

         if (accountId != null) {
            RemoteAccount account = RemoteAccount.findById(accountId);
            if (account != null) {
               this.deleteAccount(account);
            }
         }
      } else if (result.getResultCode() == 4) {
         Intent data = result.getData();
         String accountId = null;
         if (data != null) {
            accountId = data.getStringExtra("accountId");
         }

         if (accountId != null) {
            RemoteAccount account = RemoteAccount.findById(accountId);
            if (account != null) {
               // A null view means no button is bound, so the button-reset steps later have
               // nothing saved to restore.
               this.connectAccount(null, account);
            }
         }
      }
   }

   private final void deleteAccount(RemoteAccount account) {
      SyncState syncState = SyncState.getInstance();
      // A running sync is cancelled before the account's data goes away; one that is already
      // cancelled is left alone.
      if (syncState.isRunning() && !syncState.isCancelled()) {
         syncState.cancel();
      }

      // Rebuilds the pair list without the pairs whose remote account is this one, then saves the
      // rest in place of the old list.
      List folderPairs = FolderPair.Companion.getConnectedPairs();
      ArrayList folderPairsToKeep = new ArrayList<>(folderPairs.size());
      for (FolderPair folderPair : (List<FolderPair>) folderPairs) {
         if (!Objects.equals(folderPair.getRemoteAccountId(), account.getAccountId())) {
            folderPairsToKeep.add(folderPair);
         }
      }

      FolderPair.Companion.savePairs(folderPairsToKeep);
      // the last account is being removed: restart from the main screen
      boolean shouldOpenMainUI = RemoteAccount.count() <= 1;
      // The account's settings are deleted before the account itself is removed.
      account.createSettings().delete();
      account.remove();
      this.refreshAccountList();
      // Listeners hear about the logout only after the list already shows the removal.
      EventBus.getDefault().post(new AccountLogoutEvent());
      if (shouldOpenMainUI) {
         Intent intent = new Intent(this, MainActivity.class);
         intent.setFlags(268468224);
         this.startActivity(intent);
         this.finish();
      }
   }

   private final void showDeleteAccountDialog(RemoteAccount account) {
      // An account without folder pairs is deleted at once; otherwise a dialog naming the cloud
      // type must be confirmed first.
      if (FolderPair.Companion.getPairsForAccount(account.getAccountId()).isEmpty()) {
         this.deleteAccount(account);
      } else {
         String cloudName = account.getTypeName();
         StringTemplate template = StringTemplate.from(this, StringResources.removeAccountMessage);
         CharSequence message = template.put("cloud_name", cloudName).format();
         new AlertDialog.Builder(this).setTitle(StringResources.removeAccountTitle).setMessage(message)
               .setPositiveButton(StringResources.ok, (dialog, which) -> showDeleteAccountDialog$lambda$3(this, account, dialog, which))
               .setNegativeButton(StringResources.cancel, null).show();
      }
   }

   private static final void showDeleteAccountDialog$lambda$3(AccountListActivity activity, RemoteAccount account, DialogInterface dialog, int which) {
      activity.deleteAccount(account);
   }

   private final void openAccountEditor(RemoteAccount account) {
      // The editor's answer comes back through editAccountLauncher to onEditAccountResult.
      Intent intent = new Intent(this, AccountEditActivity.class).putExtra("accountId", account.getAccountId());
      this.editAccountLauncher.launch(intent);
   }

   public final void connectAccount(View view, RemoteAccount account) {
      FileLogger.debug("connectAccount email={}", account.getDisplayLabel());
      // The id is captured before login, so the folder pairs can be moved from it to whatever id
      // the account has after fetchAccountInfo.
      String accountId = account.getAccountId();
      AuthFlow helper = account.createLoginFlow(this);
      this.connectHelper = helper;
      helper.setCallback(new AuthFlow.Callback() {
         private static void onConnectFailed$lambda$1(AccountListActivity activity) {
            activity.resetConnectButton();
         }

         private static void onConnectSuccess$lambda$0(RemoteAccount connectedAccount, String previousAccountId, AccountListActivity activity) {
            try {
               // If this throws, updateAccountId is skipped and a toast is posted to the main
               // thread, but smart change detection and AccountAddedEvent still follow.
               connectedAccount.fetchAccountInfo();
               FolderPair.Companion.updateAccountId(previousAccountId, connectedAccount.getAccountId());
            } catch (Exception e) {
               FileLogger.error("Error fetching account info email={}", connectedAccount.getDisplayLabel(), e);
               activity.handler.post(() -> onConnectSuccess$lambda$0$lambda$1(activity, e));
            }

            // Smart change detection is switched on or off to match whether the account is valid;
            // types without support are left untouched.
            if (connectedAccount.supportsSmartChangeDetection()) {
               connectedAccount.setSmartChangeDetection(connectedAccount.isAccountValid());
            }

            // Posted from the background thread; onAccountAdded still runs on the main thread
            // because it subscribes with ThreadMode.MAIN.
            EventBus.getDefault().post(new AccountAddedEvent());
         }

         private static void onConnectSuccess$lambda$0$lambda$1(AccountListActivity activity, Exception e) {
            Toast.makeText(activity, "Can't read account info:\n" + e.getMessage(), Toast.LENGTH_LONG).show();
         }

         @Override
         public void onConnectFailed() {
            Button button = AccountListActivity.this.connectButton;
            FileLogger.debug("Connect failed button={} email={}", button != null ? button.getText() : null, account.getDisplayLabel());
            AccountListActivity activity = AccountListActivity.this;
            // Restoring the button touches views, so it is posted to the main-thread handler.
            activity.handler.post(() -> onConnectFailed$lambda$1(activity));
         }

         @Override
         public void onConnectSuccess() {
            // Starts the 120-second reset before the background work, so the button is restored
            // even if AccountAddedEvent never arrives.
            AccountListActivity.this.scheduleConnectTimeout();
            AccountListActivity activity = AccountListActivity.this;
            // Fetching account info runs on the background executor, off the main thread.
            BackgroundExecutor.instance.execute(() -> onConnectSuccess$lambda$0(account, accountId, activity));
         }
      });
      if (view != null) {
         this.connectButton = (Button) view;
         // bindButton's returned state is what restoreButton later needs to put the button back.
         this.connectButtonState = helper.bindButton(this.connectButton);
      }

      // The result returns through authenticatorLauncher to onCreate$lambda$2, which hands it back
      // to this helper.
      helper.launch(this.authenticatorLauncher);
   }

   public final void addAccount(View view) {
      FileLogger.debug("addAccount v={}", view);
      // With several cloud types a chooser screen opens and its result goes to onAddAccountResult;
      // otherwise the first factory creates a new account and its login starts at once.
      if (AccountFactory.Companion.hasMultipleFactories()) {
         this.addAccountLauncher.launch(new Intent(this, ConnectAccountActivity.class));
      } else {
         RemoteAccount account = ((AccountFactory) AccountFactory.Companion.getAllFactories().get(0)).createAccount();
         AuthFlow helper = account.createLoginFlow(this);
         this.connectHelper = helper;
         helper.setCallback(new AuthFlow.Callback() {
            // Unlike connectAccount, no folder-pair ids are moved and no button is involved.
            private static void onConnectSuccess$lambda$0(RemoteAccount connectedAccount, AccountListActivity activity) {
               try {
                  connectedAccount.fetchAccountInfo();
               } catch (Exception e) {
                  FileLogger.error("Error fetching account info email={}", connectedAccount.getDisplayLabel(), e);
                  activity.handler.post(() -> onConnectSuccess$lambda$0$lambda$1(activity, e));
               }

               if (connectedAccount.supportsSmartChangeDetection()) {
                  connectedAccount.setSmartChangeDetection(connectedAccount.isAccountValid());
               }

               EventBus.getDefault().post(new AccountAddedEvent());
            }

            private static void onConnectSuccess$lambda$0$lambda$1(AccountListActivity activity, Exception e) {
               Toast.makeText(activity, "Can't read account info:\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectFailed() {
               // A failed add is only logged; no button is bound here to reset.
               FileLogger.debug("Connect failed");
            }

            @Override
            public void onConnectSuccess() {
               AccountListActivity activity = AccountListActivity.this;
               BackgroundExecutor.instance.execute(() -> onConnectSuccess$lambda$0(account, activity));
            }
         });
         helper.launch(this.authenticatorLauncher);
      }
   }

   private final void resetConnectButton() {
      AuthFlow helper = this.connectHelper;
      if (helper != null) {
         // Passes the button and state saved by connectAccount; without a helper nothing happens.
         helper.restoreButton(this.connectButton, this.connectButtonState);
      }
   }

   private final void scheduleConnectTimeout() {
      // 120000 ms is two minutes after a successful connect.
      this.handler.postDelayed(new Runnable() {
         @Override
         public final void run() {
            AccountListActivity.this.resetConnectButton();
         }
      }, 120000L);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      AuthFlow helper = this.connectHelper;
      // The login flow gets the first chance at the result; only results it does not consume reach
      // super.
      if (helper == null || !helper.consumeActivityResult(requestCode, resultCode, data)) {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   protected void onDestroy() {
      EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
      AuthFlow helper = this.connectHelper;
      if (helper != null) {
         // Lets an in-progress login continue when the user comes back to this screen.
         helper.resume();
      }
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onAccountAdded(AccountAddedEvent event) {
      // Runs for both add and reconnect, so the list and the connect button are refreshed after
      // either one.
      this.refreshAccountList();
      this.resetConnectButton();
      FreeTrialNotifier.INSTANCE.maybeShowTrialNotice(this);
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onAuthenticationErrorMessage(AuthFlow.ErrorMessage errorMessage) {
      // Error dialogs are shown only while the screen is resumed; events that arrive at other
      // times are dropped.
      if (!this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
         return;
      }
      new AlertDialog.Builder(this).setTitle(StringResources.authenticationErrorTitle).setMessage(errorMessage.getMessage())
            .setPositiveButton(StringResources.ok, null).show();
   }

   public final void upgrade(View view) {
      AppDialogs.instance.startUpgradeActivity(this);
   }

   public static final class Companion {
      private Companion() {
      }
   }

   /**
    * Values for one account row's data binding; bindAccountHolder builds a new one on each bind.
    */
   public final class AccountItem {
      private final int accentColor;
      /**
       * Holds getProviderId(), not the account's string id that the rest of this screen uses.
       */
      private final int accountId;
      private final RemoteAccount account;

      public AccountItem(RemoteAccount account) {
         this.account = account;
         this.accountId = account.getProviderId();
         this.accentColor = ViewHelper.INSTANCE.resolveThemeColor(AccountListActivity.this);
      }

      public final String getTitle() {
         return this.account.getDisplayAccountName();
      }

      public final String getSubtitle() {
         // The type name becomes a subtitle only when it differs from the display name; otherwise
         // the result is null.
         return !Objects.equals(this.account.getDisplayAccountName(), this.account.getTypeName()) ? this.account.getTypeName() : null;
      }

      public final String getEmail() {
         return this.account.getDisplayLabel();
      }

      public final int getAccountId() {
         return this.accountId;
      }

      public final int getAccentColor() {
         return this.accentColor;
      }

      public final boolean isMultiCloud() {
         return AccountFactory.Companion.hasMultipleFactories();
      }

      public final String getDisplayName() {
         return this.account.getUsername();
      }

      public final String getBaseUrl() {
         return this.account.getBaseUrl();
      }

      public final String getQuotaText() {
         // Returns null unless the account has credentials, at least one quota value is non-zero
         // and the used amount is not negative.
         if (this.account.hasCredentials() && (this.account.getUsedQuota() != 0L || this.account.getTotalQuota() != 0L)) {
            long used = this.account.getUsedQuota();
            if (used >= 0L) {
               long total = this.account.getTotalQuota();
               if (total > 0L) {
                  // The percentage is rounded up: used 1 and total 3 give 33.33, so the text shows
                  // 34%; used equal to total gives exactly 100.
                  Object[] args = new Object[]{AppUtils.INSTANCE.formatSize(used), (int) Math.ceil((double) used * 100.0 / (double) total)};
                  String formatted = String.format("%s (%s%%)", Arrays.copyOf(args, args.length));
                  StringTemplate template = StringTemplate.from(AccountListActivity.this, StringResources.quotaUsedOfTotal);
                  return template.put("used_quota", formatted).put("total_quota", AppUtils.INSTANCE.formatSize(total)).format().toString();
               }
               // With no positive total, only the used amount is shown.
               StringTemplate template = StringTemplate.from(AccountListActivity.this, StringResources.quotaUsed);
               return template.put("used_quota", AppUtils.INSTANCE.formatSize(used)).format().toString();
            }
         }

         return null;
      }

      public final boolean hasCredentials() {
         return this.account.hasCredentials();
      }

      public final void onConnectClicked(View view) {
         AccountListActivity.this.connectAccount(view, this.account);
      }
   }

   /**
    * Rows 0 to size-1 are accounts and the last row is the footer banner; drags are limited to the
    * account rows, and each move is saved.
    */
   public final class AccountAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {
      private final boolean singleAccountMode;
      /**
       * Replaced whole by setAccounts; onMoveItem reorders it in place.
       */
      private ArrayList accounts;

      public AccountAdapter(boolean singleAccountMode) {
         this.singleAccountMode = singleAccountMode;
         this.accounts = new ArrayList<>();
         // Row ids come from getItemId, where the footer always gets -1.
         this.setHasStableIds(true);
      }

      private final void bindAccountHolder(ItemViewHolder holder, int position) {
         ItemAccountBinding binding = holder.getAccountBinding();
         if (binding != null) {
            binding.setSingleAccountMode(this.singleAccountMode);
            RemoteAccount account = (RemoteAccount) this.accounts.get(position);
            AccountListActivity.AccountItem item = AccountListActivity.this.new AccountItem(account);
            binding.setItem(item);
            // Applies the new item to the views now, before the drag backgrounds below are set.
            binding.executePendingBindings();
            int stateFlags = holder.getDragStateFlags();
            // Backgrounds change only when the 0x80000000 drag flag is set; the 0x2 bit then
            // chooses the dragging background, and return skips the idle one.
            if ((0x80000000 & stateFlags) != 0) {
               TypedValue attrVal = new TypedValue();
               if ((stateFlags & 2) != 0) {
                  binding.rowView.getContext().getTheme().resolveAttribute(ThemeAttrs.draggingItemBackground, attrVal, true);
                  binding.rowView.setBackgroundColor(attrVal.data);
                  return;
               }
               binding.rowView.getContext().getTheme().resolveAttribute(ThemeAttrs.idleItemBackground, attrVal, true);
               binding.rowView.setBackgroundColor(attrVal.data);
            }
         }
      }

      private final void bindFooterHolder(ItemViewHolder holder) {
         ItemBannerBinding binding = holder.getFooterBinding();
         if (binding == null) {
            return;
         }
         // The footer receives the account count as its position.
         binding.setPosition(this.accounts.size());
      }

      @Override
      public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
         // Drags can start only on account rows, never on the footer.
         return this.isDropAllowed((ItemViewHolder) holder, position, x, y);
      }

      public ItemDraggableRange computeSwipeRange(ItemViewHolder viewHolder, int position) {
         // Three accounts give the range 0..2, so rows cannot move past the footer at position 3.
         return new ItemDraggableRange(0, this.accounts.size() - 1);
      }

      private final ItemViewHolder createAccountHolder(ViewGroup parent) {
         LayoutInflater inflater = LayoutInflater.from(parent.getContext());
         ItemAccountBinding binding = ItemAccountBinding.inflate(inflater, parent, false);
         ItemViewHolder holder = new ItemViewHolder(binding);
         AccountListActivity activity = AccountListActivity.this;
         AccountAdapter adapter = this;
         // Both listeners read the holder's position at click time, not at creation, so they
         // follow reordering.
         binding.rowView.setOnClickListener(v -> createAccountHolder$lambda$0(holder, adapter, activity, v));
         binding.menuButton.setOnClickListener(v -> createAccountHolder$lambda$1(holder, adapter, activity, v));
         return holder;
      }

      private static final void createAccountHolder$lambda$0(ItemViewHolder holder, AccountAdapter adapter, AccountListActivity activity, View v) {
         // The value from holder.getAdapterPosition() is used only when it indexes into accounts, so clicks on the
         // footer or a stale row do nothing.
         int position = holder.getAdapterPosition();
         if (position >= 0 && position < adapter.accounts.size()) {
            RemoteAccount account = (RemoteAccount) adapter.accounts.get(position);
            activity.openAccountEditor(account);
         }
      }

      private static final void createAccountHolder$lambda$1(ItemViewHolder holder, AccountAdapter adapter, AccountListActivity activity, View v) {
         PopupMenu menu = new PopupMenu(v.getContext(), v);
         MenuInflater inflater = menu.getMenuInflater();
         inflater.inflate(MenuResources.accountItemMenu, menu.getMenu());
         menu.setOnMenuItemClickListener(item -> createAccountHolder$lambda$1$lambda$0(holder, adapter, activity, item));
         menu.show();
      }

      private static final boolean createAccountHolder$lambda$1$lambda$0(ItemViewHolder holder, AccountAdapter adapter, AccountListActivity activity, MenuItem item) {
         // Same bounds check as a row click, so a footer or stale position selects nothing.
         int position = holder.getAdapterPosition();
         if (position >= 0 && position < adapter.accounts.size()) {
            RemoteAccount account = (RemoteAccount) adapter.accounts.get(position);
            int itemId = item.getItemId();
            if (itemId == ViewIds.menuEditAccount) {
               activity.openAccountEditor(account);
               return true;
            }
            if (itemId == ViewIds.menuRemoveAccount) {
               activity.showDeleteAccountDialog(account);
               return true;
            }
         }
         // Returned for other menu items and for stale positions, leaving the click unhandled.
         return false;
      }

      private final ItemViewHolder createFooterHolder(ViewGroup parent) {
         LayoutInflater inflater = LayoutInflater.from(parent.getContext());
         ItemBannerBinding binding = ItemBannerBinding.inflate(inflater, parent, false);
         // Single-account mode shows the primary layout; otherwise the secondary layout is shown
         // with a title naming the cloud.
         if (this.singleAccountMode) {
            binding.primaryLayout.setVisibility(View.VISIBLE);
         } else {
            binding.secondaryLayout.setVisibility(View.VISIBLE);
            StringTemplate template = StringTemplate.from(AccountListActivity.this, StringResources.footerText);
            binding.titleView.setText(template.put("cloud_name", AccountListActivity.this.getString(StringResources.cloudName)).format());
         }

         return new ItemViewHolder(binding);
      }

      @Override
      public int getItemCount() {
         // One extra row for the footer, so even an empty list shows one item.
         return this.accounts.size() + 1;
      }

      @Override
      public long getItemId(int position) {
         // Account rows use the identity hash of their account id object; the footer always gets
         // -1.
         return position < this.accounts.size() ? (long) System.identityHashCode(((RemoteAccount) this.accounts.get(position)).getAccountId()) : -1L;
      }

      @Override
      public int getItemViewType(int position) {
         // Type 0 is an account row and type 1 the footer; onCreateViewHolder gives every other
         // type an account holder.
         return position < this.accounts.size() ? 0 : 1;
      }

      @Override
      public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return viewType != 1 ? this.createAccountHolder(parent) : this.createFooterHolder(parent);
      }

      @Override
      public void onMoveItem(int fromPosition, int toPosition) {
         // A move onto the same position saves nothing; otherwise, for example, moving 0 to 2
         // turns [A, B, C] into [B, C, A] and that order is stored.
         if (fromPosition != toPosition) {
            RemoteAccount account = (RemoteAccount) this.accounts.remove(fromPosition);
            this.accounts.add(toPosition, account);
            AccountFactory.Companion.storeAccounts(this.accounts);
         }
      }

      @Override
      public void onItemDragStarted(int position) {
         // Everything is rebound when a drag starts, so backgrounds set by bindAccountHolder match.
         this.notifyDataSetChanged();
      }

      @Override
      public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
         // Rebinding after the drop puts back the idle backgrounds chosen in bindAccountHolder.
         this.notifyDataSetChanged();
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         this.bindHolder((ItemViewHolder) holder, position);
      }

      public void bindHolder(ItemViewHolder holder, int position) {
         // Any position at or past the account count is treated as the footer.
         if (position >= this.accounts.size()) {
            this.bindFooterHolder(holder);
         } else {
            this.bindAccountHolder(holder, position);
         }
      }

      @Override
      public boolean onCheckCanDrop(int fromPosition, int toPosition) {
         // Every drop is accepted; the draggable range already keeps rows away from the footer.
         return true;
      }

      public boolean isDropAllowed(ItemViewHolder holder, int position, int x, int y) {
         return position >= 0 && position < this.accounts.size();
      }

      public final void setAccounts(ArrayList accounts) {
         // Does not notify; refreshAccountList calls notifyDataSetChanged right after.
         this.accounts = accounts;
      }

      @Override
      public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
         return this.computeSwipeRange((ItemViewHolder) holder, position);
      }

      /**
       * Holds either a footer binding or an account binding, with the other left null; the bind
       * methods check for null and skip holders of the wrong kind.
       */
      public final class ItemViewHolder extends AbstractDraggableItemViewHolder {
         private ItemBannerBinding footerBinding;
         private ItemAccountBinding accountBinding;

         public ItemViewHolder(View itemView) {
            super(itemView);
         }

         public ItemViewHolder(ItemBannerBinding binding) {
            this(binding.getRoot());
            this.footerBinding = binding;
         }

         public ItemViewHolder(ItemAccountBinding binding) {
            this(binding.getRoot());
            this.accountBinding = binding;
         }

         public final ItemBannerBinding getFooterBinding() {
            return this.footerBinding;
         }

         public final ItemAccountBinding getAccountBinding() {
            return this.accountBinding;
         }
      }
   }
}
