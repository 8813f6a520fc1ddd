/*
 * Gives EventBus subscriber data ahead of time: a static map from each subscriber class to the
 * handler names, event classes and thread modes that EventBus would otherwise find by scanning for
 * @Subscribe methods. The static initializer fills the map once, when the class is first
 * initialized, by passing each SimpleSubscriberInfo through register. getSubscriberInfo then
 * answers later lookups straight from the map. The nineteen registered classes are all distinct,
 * so no call overwrites another and their order does not matter. Every entry passes true for the
 * shouldCheckSuperclass argument.
 */
package app.core;

import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.cylenex.autosync.app.App;
import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseProductsFragment;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.PurchaseLicenseActivity;
import com.cylenex.autosync.app.StoragePermissionHelper;
import com.cylenex.autosync.folderpair.FolderPairsFragment;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.setup.CloudConnectedFragment;
import com.cylenex.autosync.setup.FolderPairOptionsFragment;
import com.cylenex.autosync.setup.SetupActivity;
import com.cylenex.autosync.setup.TestFolderPairFragment;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.syncevent.SyncEventFragment;
import com.cylenex.ftp.FtpAuthActivity;
import com.cylenex.mega.MegaLoginActivity;
import com.cylenex.nextcloud.NextcloudAuthActivity;
import com.cylenex.sftp.SftpAuthActivity;
import com.cylenex.smb.SmbAuthActivity;
import com.cylenex.webdav.WebdavAuthActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Instances keep no state of their own; all of them read the one static map.
 */
public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by whatever each entry's getSubscriberClass() returns. It is public and mutable, so any register call
     * after class loading changes what later lookups return.
     */
    public static final Map<Class<?>, SubscriberInfo> entries = new HashMap<>();

    static {
        // Each name must match a method declared directly on the listed class with exactly one
        // parameter of the given event class, because SimpleSubscriberInfo resolves it with
        // getDeclaredMethod(name, eventType). Renaming a handler or changing its parameter without
        // updating this table makes the lookup fail with an EventBusException when an instance is
        // registered. SetupActivity lists seven handlers, more than any other entry.
        register(
            new SimpleSubscriberInfo(
                SetupActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onAccountConnected",
                        AccountAddedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSetupFolderPair",
                        CloudConnectedFragment.ContinueEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSetupTestSyncPair",
                        FolderPairOptionsFragment.TestFolderPairRequestEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSetupMyOwnFolderPair",
                        FolderPairOptionsFragment.OwnFolderPairCreatedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSetupSkipFolderPair",
                        FolderPairOptionsFragment.SkipFolderPairEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSetupDone",
                        TestFolderPairFragment.TestSetupDoneEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onStoragePermissionGranted",
                        StoragePermissionHelper.PermissionsGrantedEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // Same two handler names and event classes as the AccountListActivity entry.
        // AccountAddedEvent also reaches SetupActivity and App, and a single post is delivered to
        // every registered instance that subscribes to its class.
        register(
            new SimpleSubscriberInfo(
                ConnectAccountActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onAccountAdded",
                        AccountAddedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAuthenticationErrorMessage",
                        AuthFlow.ErrorMessage.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // Only entry using ThreadMode.BACKGROUND. When an UpdateEvent is posted from the main
        // thread, EventBus runs updateWatchers on its single background thread; when posted from
        // any other thread, it runs there directly. Slow work here does not block the UI thread,
        // but it can delay other BACKGROUND deliveries queued behind it.
        register(
            new SimpleSubscriberInfo(
                LocalFsMonitor.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "updateWatchers",
                        LocalFsMonitor.UpdateEvent.class,
                        ThreadMode.BACKGROUND
                    ),
                }
            )
        );

        // Keyed on BaseActivity itself. Lookup matches the exact class, so a subclass is found by
        // getSubscriberInfo() only if it has its own entry.
        register(
            new SimpleSubscriberInfo(
                BaseActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onUpgradeCompletedEvent",
                        BillingManager.ProductTypeBase.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // Mirrors ConnectAccountActivity's entry. AuthFlow.ErrorMessage is delivered to whichever
        // of the two activities is registered with the bus at posting time, or to both.
        register(
            new SimpleSubscriberInfo(
                AccountListActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onAccountAdded",
                        AccountAddedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAuthenticationErrorMessage",
                        AuthFlow.ErrorMessage.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // CertificateCombinedException is used directly as an event class, and
        // NextcloudAuthActivity also subscribes to it, so one posted instance reaches
        // onCertificateError in both activities if both are registered.
        register(
            new SimpleSubscriberInfo(
                WebdavAuthActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onCertificateError",
                        CertificateCombinedException.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAccountConnectEvent",
                        WebdavAuthActivity.ConnectResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // onSyncStartStop with SyncState.SyncStateChangeEvent appears in five entries: this one,
        // BaseProductsFragment, MainActivity, FolderPairsFragment and StatusFragment. Each of
        // those classes must declare its own method with that name and parameter.
        register(
            new SimpleSubscriberInfo(
                SyncEventFragment.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // EventBus routes by event class, so SmbAuthActivity.ConnectResult and
        // WebdavAuthActivity.ConnectResult go to separate handlers even though both are named
        // onAccountConnectEvent.
        register(
            new SimpleSubscriberInfo(
                SmbAuthActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onAccountConnectEvent",
                        SmbAuthActivity.ConnectResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // The handler keeps the name onAccountConnectEvent but takes
        // NextcloudAuthActivity.LoginResultEvent; both the name and this parameter class must
        // match the declared method.
        register(
            new SimpleSubscriberInfo(
                NextcloudAuthActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onCertificateError",
                        CertificateCombinedException.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAccountConnectEvent",
                        NextcloudAuthActivity.LoginResultEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // Both event classes are nested in MegaLoginActivity. ThreadMode.MAIN hands delivery to
        // the main thread when the post comes from another thread, and calls the handler directly
        // when the post is already on the main thread.
        register(
            new SimpleSubscriberInfo(
                MegaLoginActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onAccountLoggedIn",
                        MegaLoginActivity.LoginResultEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onMFARequired",
                        MegaLoginActivity.MfaRequiredEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // SftpAuthActivity.AuthResult and FtpAuthActivity.AuthResult share a simple name but are
        // separate nested classes, each routed to its own activity's handler.
        register(
            new SimpleSubscriberInfo(
                SftpAuthActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onAccountConnectEvent",
                        SftpAuthActivity.AuthResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // TestFolderPairFragment receives its own nested TestFolderPairCreatedEvent, while its
        // TestSetupDoneEvent is subscribed by SetupActivity instead.
        register(
            new SimpleSubscriberInfo(
                TestFolderPairFragment.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onTestFolderPairCreated",
                        TestFolderPairFragment.TestFolderPairCreatedEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // BillingManager.InappDetailsLoadedEvent is also handled by PurchaseLicenseActivity under
        // a different method name, updateInappProductPrices. The name recorded here only has to
        // match this class's own method.
        register(
            new SimpleSubscriberInfo(
                BaseProductsFragment.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "updateProductPrices",
                        BillingManager.InappDetailsLoadedEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // onUpgradeDetectedEvent takes BillingManager.PurchaseBase, a different class from the
        // ProductTypeBase taken by BaseActivity's onUpgradeCompletedEvent.
        // AppConfig.ConfigChangedEvent is shared with StatusFragment.
        register(
            new SimpleSubscriberInfo(
                MainActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onRequestFocusSyncHistoryTab",
                        SyncHistoryFocusEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onUpgradeDetectedEvent",
                        BillingManager.PurchaseBase.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAppConfigUpdated",
                        AppConfig.ConfigChangedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // Five handlers. AccountLogoutEvent and RemoteAccountRevokedEvent are also subscribed by
        // StatusFragment, which sends both of them to one method name.
        register(
            new SimpleSubscriberInfo(
                FolderPairsFragment.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onShowFolderExistenceErrorMessages",
                        FolderPairsFragment.FolderErrorsEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onRemoteAccountUpdated",
                        RemoteAccountRevokedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAddFolderPairAction",
                        FolderPairsFragment.AddFolderPairEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAccountLogout",
                        AccountLogoutEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // The only entry that gives no ThreadMode. Its delivery thread comes from the two-argument
        // SubscriberMethodInfo constructor, not from this list.
        register(
            new SimpleSubscriberInfo(
                App.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "checkAndUpdateTrialStatus",
                        AccountAddedEvent.class
                    ),
                }
            )
        );

        // onRemoteAccountUpdated is listed twice with different event classes, so StatusFragment
        // must declare two methods of that name: one taking RemoteAccountRevokedEvent and one
        // taking AccountLogoutEvent. The two entries sit in one array and do not replace each
        // other. SyncState itself is also used as an event class, separate from
        // SyncState.SyncStateChangeEvent.
        register(
            new SimpleSubscriberInfo(
                StatusFragment.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onSyncStateChanged",
                        SyncState.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onAppConfigUpdated",
                        AppConfig.ConfigChangedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onRemoteAccountUpdated",
                        RemoteAccountRevokedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onRemoteAccountUpdated",
                        AccountLogoutEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // FtpAuthActivity subscribes to its own nested AuthResult, under the same handler name the
        // other auth activities use.
        register(
            new SimpleSubscriberInfo(
                FtpAuthActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "onAccountConnectEvent",
                        FtpAuthActivity.AuthResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // Of these four BillingManager events, only InappDetailsLoadedEvent is also subscribed
        // elsewhere, by BaseProductsFragment.
        register(
            new SimpleSubscriberInfo(
                PurchaseLicenseActivity.class,
                true,
                new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo(
                        "updateSubsProductPrices",
                        BillingManager.SubsDetailsLoadedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "updateInappProductPrices",
                        BillingManager.InappDetailsLoadedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "updatePurchaseStatuses",
                        BillingManager.PurchasesUpdatedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new SubscriberMethodInfo(
                        "onPurchaseError",
                        BillingManager.BillingErrorEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );
    }

    /**
     * Map.put replaces any entry already stored under the same class, so a second register for a
     * listed class discards its earlier handlers instead of merging the arrays. A null info fails
     * with a NullPointerException before anything is stored.
     */
    public static void register(SubscriberInfo info) {
        entries.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Both branches below return exactly what the map holds. A null result tells EventBus
        // there is no index data for this class, and EventBus then finds that class's @Subscribe
        // methods by reflection.
        SubscriberInfo info = entries.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
