/*
 * A prebuilt table that tells an event bus which methods of each subscriber class handle which
 * event types, and on which thread. A static block registers twenty subscriber classes into a
 * HashMap keyed by class, each with an array of entries giving a method name, an event class and
 * usually a ThreadMode. getSubscriberInfo then answers lookups from that map. Most handlers use
 * ThreadMode.MAIN, SyncScheduler and LocalFsMonitor use ThreadMode.BACKGROUND, and the App entry
 * gives no mode. Several event types, such as SyncState.SyncStatusType and AccountAddedEvent, are
 * listed under more than one subscriber class.
 */
package com.cylenex.autosync;

import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.cylenex.autosync.app.AccountAddedEvent;
import com.cylenex.autosync.app.AccountChangedEvent;
import com.cylenex.autosync.app.AccountLogoutEvent;
import com.cylenex.autosync.app.App;
import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.PermissionRequestHelper;
import com.cylenex.autosync.app.PurchaseLicenseActivity;
import com.cylenex.autosync.app.RequestFocusSyncHistoryTabEvent;
import com.cylenex.autosync.app.UpgradeFragment2;
import com.cylenex.autosync.history.SyncHistoryFragment;
import com.cylenex.autosync.iab.BaseBillingManager;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.setup.AccountConnectedFragment;
import com.cylenex.autosync.setup.SetupActivity;
import com.cylenex.autosync.setup.SyncPairChoiceFragment;
import com.cylenex.autosync.setup.TestSyncPairFragment;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.sync.LocalFsMonitor;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.syncpairs.SyncPairsFragment;
import com.cylenex.ftp.FtpAuthActivity;
import com.cylenex.mega.MegaLoginActivity;
import com.cylenex.nextcloud.NextcloudAuthActivity;
import com.cylenex.sftp.SftpAuthActivity;
import com.cylenex.smb.SmbAuthActivity;
import com.cylenex.webdav.WebdavAuthActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import app.core.SimpleSubscriberInfo;
import app.core.SubscriberInfo;
import app.core.SubscriberInfoIndex;
import app.core.SubscriberMethodInfo;

/**
 * The table is filled once during class initialization; no method adds or removes entries
 * afterwards.
 */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Declared before the static block so that the map already exists when the block's putIndex
     * calls run; Java runs static initializers in textual order, and moving this field below the
     * block would leave it null there. Keys are exact Class objects, so a subclass of a listed
     * class has no entry of its own.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoByClass = new HashMap<>();

    static {
        // Every entry passes true as its second argument and names its handlers as plain strings.
        // The compiler never checks those strings against the subscriber class, so renaming a
        // handler method requires editing the matching string here by hand.
        putIndex(new SimpleSubscriberInfo(NextcloudAuthActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCertificateError", CertificateCombinedException.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountConnectEvent", NextcloudAuthActivity.AccountConnectEvent.class, ThreadMode.MAIN),
        }));

        // SetupActivity has the longest list, seven handlers. Most of them take event types nested
        // in the setup fragments AccountConnectedFragment, SyncPairChoiceFragment and
        // TestSyncPairFragment, so each setup step has its own distinct event class and handler.
        putIndex(new SimpleSubscriberInfo(SetupActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAccountConnected", AccountAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSetupSyncPair", AccountConnectedFragment.SyncPairSetupRequestEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSetupTestSyncPair", SyncPairChoiceFragment.TestSyncPairEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSetupMyOwnSyncPair", SyncPairChoiceFragment.SyncPairCreatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSetupSkipSyncPair", SyncPairChoiceFragment.SkipSyncPairEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSetupDone", TestSyncPairFragment.TestSyncPairRequestEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onStoragePermissionGranted", PermissionRequestHelper.PermissionsGrantedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TestSyncPairFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onTestSyncPairCreated", TestSyncPairFragment.TestSyncPairCreatedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UpgradeFragment2.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSyncStartStop", SyncState.SyncStatusType.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateSkuPrices", BaseBillingManager.InappDetailsLoadedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRequestFocusSyncHistoryTab", RequestFocusSyncHistoryTabEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUpgradeDetectedEvent", BaseBillingManager.PurchaseAcknowledgedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAppConfigUpdated", AppConfig.ConfigUpdatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSyncStartStop", SyncState.SyncStatusType.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PurchaseLicenseActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("updateSubsSkuPrices", BaseBillingManager.SubsDetailsLoadedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateInappSkuPrices", BaseBillingManager.InappDetailsLoadedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updatePurchaseStatuses", BaseBillingManager.PurchaseCompletedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPurchaseError", BaseBillingManager.PurchaseFailedEvent.class, ThreadMode.MAIN),
        }));

        // Stored under BaseActivity itself. getSubscriberInfo(MainActivity.class) returns the
        // MainActivity entry, whose list does not include onUpgradeCompletedEvent.
        putIndex(new SimpleSubscriberInfo(BaseActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUpgradeCompletedEvent", BaseBillingManager.PurchasesRestoredEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AccountListActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAccountAdded", AccountAddedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WebdavAuthActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCertificateError", CertificateCombinedException.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountConnectEvent", WebdavAuthActivity.AccountConnectEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SyncHistoryFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSyncStartStop", SyncState.SyncStatusType.class, ThreadMode.MAIN),
        }));

        // The only entry whose method info omits a ThreadMode. Its delivery thread is whatever the
        // two-argument SubscriberMethodInfo constructor chooses, not the explicit MAIN or
        // BACKGROUND used by every other entry.
        putIndex(new SimpleSubscriberInfo(App.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("checkAndUpdateTrialStatus", AccountAddedEvent.class),
        }));

        // onRemoteAccountUpdated appears twice with different event classes, AccountChangedEvent
        // and AccountLogoutEvent. Each entry pairs the same name with its own event type, so
        // either event type leads to that method name.
        putIndex(new SimpleSubscriberInfo(StatusFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSyncStateChanged", SyncState.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSyncStartStop", SyncState.SyncStatusType.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAppConfigUpdated", AppConfig.ConfigUpdatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRemoteAccountUpdated", AccountChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRemoteAccountUpdated", AccountLogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SmbAuthActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAccountConnectEvent", SmbAuthActivity.AccountConnectEvent.class, ThreadMode.MAIN),
        }));

        // All four SyncScheduler handlers use ThreadMode.BACKGROUND, so the bus delivers them off
        // the main thread, unlike the UI classes above that use ThreadMode.MAIN.
        putIndex(new SimpleSubscriberInfo(SyncScheduler.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCancelPendingSync", SyncScheduler.CancelSyncEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onUpdateSyncSchedule", SyncScheduler.UpdateSyncEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onCancelPendingInstantUploads", SyncScheduler.CancelInstantUploadsEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onUpdateInstantUploadsSchedule", SyncScheduler.UpdateInstantUploadsEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(FtpAuthActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAccountConnectEvent", FtpAuthActivity.AccountConnectEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SyncPairsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onShowFolderExistenceErrorMessages", SyncPairsFragment.ShowFolderExistenceErrorMessagesEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRemoteAccountUpdated", AccountChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSyncStartStop", SyncState.SyncStatusType.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAddSyncPairAction", SyncPairsFragment.AddSyncPairActionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountLogout", AccountLogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MegaLoginActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAccountLoggedIn", MegaLoginActivity.AccountLoggedInEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMFARequired", MegaLoginActivity.MfaRequiredEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ConnectAccountActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAccountAdded", AccountAddedEvent.class, ThreadMode.MAIN),
        }));

        // LocalFsMonitor's single handler is also delivered with ThreadMode.BACKGROUND.
        putIndex(new SimpleSubscriberInfo(LocalFsMonitor.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("updateWatchers", LocalFsMonitor.SyncPairsChangedEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(SftpAuthActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAccountConnectEvent", SftpAuthActivity.AccountConnectEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys on the info's own subscriber class. A second registration for the same class would
     * replace the first in the HashMap; that does not happen here, because all twenty registered
     * classes are distinct.
     */
    private static void putIndex(SubscriberInfo info) {
        subscriberInfoByClass.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns the stored info for a listed class and null for any other. A null argument also
     * yields null, since no null key is ever stored.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = subscriberInfoByClass.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
