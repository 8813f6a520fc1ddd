package app.core;

import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.cylenex.autosync.app.App;
import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.BaseProductsFragment;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.PurchaseLicenseActivity;
import com.cylenex.autosync.app.StoragePermission;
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

/**
 * Static table of event handlers per subscriber class, built for greenrobot EventBus thread modes.
 * Handler methods are named by plain strings, so renaming one in its class does not update this
 * list and nothing here fails at compile time.
 */
public class SubscriberIndex implements aq0 {
    /**
     * Keyed by whatever each entry's c() returns. It is public and mutable, so any register call
     * after class loading changes what later lookups return.
     */
    public static final Map<Class<?>, Zp0> entries = new HashMap<>();

    static {
        // AccountAddedEvent is also handled by ConnectAccountActivity, AccountListActivity and
        // App, so a single post reaches every registered instance among them.
        register(
            new ln0(
                SetupActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onAccountConnected",
                        AccountAddedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSetupFolderPair",
                        CloudConnectedFragment.ContinueEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSetupTestSyncPair",
                        FolderPairOptionsFragment.TestFolderPairRequestEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSetupMyOwnFolderPair",
                        FolderPairOptionsFragment.OwnFolderPairCreatedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSetupSkipFolderPair",
                        FolderPairOptionsFragment.SkipFolderPairEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSetupDone",
                        TestFolderPairFragment.TestSetupDoneEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onStoragePermissionGranted",
                        StoragePermission.PermissionsGrantedEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                ConnectAccountActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onAccountAdded",
                        AccountAddedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAuthenticationErrorMessage",
                        AuthenticationHelper.AuthenticationErrorEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // The only BACKGROUND entry: EventBus never runs updateWatchers on the main thread, so it
        // may block but must not touch views.
        register(
            new ln0(
                LocalFsMonitor.class,
                true,
                new dq0[] {
                    new dq0(
                        "updateWatchers",
                        LocalFsMonitor.UpdateEvent.class,
                        ThreadMode.BACKGROUND
                    ),
                }
            )
        );

        // Keyed on BaseActivity itself. Lookup matches the exact class, so a subclass is found by
        // a() only if it has its own entry.
        register(
            new ln0(
                BaseActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onUpgradeCompletedEvent",
                        BillingManager.ProductTypeBase.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                AccountListActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onAccountAdded",
                        AccountAddedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAuthenticationErrorMessage",
                        AuthenticationHelper.AuthenticationErrorEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // CertificateCombinedException is delivered as an event here rather than thrown. Both this
        // class and NextcloudAuthActivity handle it, so every registered instance of either
        // receives each post.
        register(
            new ln0(
                WebdavAuthActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onCertificateError",
                        CertificateCombinedException.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAccountConnectEvent",
                        WebdavAuthActivity.ConnectResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // SyncStateChangeEvent also goes to BaseProductsFragment, MainActivity,
        // FolderPairsFragment and StatusFragment, always through onSyncStartStop. Changing that
        // event type or method name means editing all five entries.
        register(
            new ln0(
                SyncEventFragment.class,
                true,
                new dq0[] {
                    new dq0(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                SmbAuthActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onAccountConnectEvent",
                        SmbAuthActivity.ConnectResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                NextcloudAuthActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onCertificateError",
                        CertificateCombinedException.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAccountConnectEvent",
                        NextcloudAuthActivity.LoginResultEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                MegaLoginActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onAccountLoggedIn",
                        MegaLoginActivity.LoginResultEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onMFARequired",
                        MegaLoginActivity.MfaRequiredEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                SftpAuthActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onAccountConnectEvent",
                        SftpAuthActivity.AuthResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                TestFolderPairFragment.class,
                true,
                new dq0[] {
                    new dq0(
                        "onTestFolderPairCreated",
                        TestFolderPairFragment.TestFolderPairCreatedEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // InappDetailsLoadedEvent also reaches PurchaseLicenseActivity, where it goes to a
        // differently named method.
        register(
            new ln0(
                BaseProductsFragment.class,
                true,
                new dq0[] {
                    new dq0(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "updateProductPrices",
                        BillingManager.InappDetailsLoadedEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                MainActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onRequestFocusSyncHistoryTab",
                        FocusSyncHistoryTabEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onUpgradeDetectedEvent",
                        BillingManager.PurchaseBase.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAppConfigUpdated",
                        AppConfig.ConfigChangedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // RemoteAccountRevokedEvent and AccountLogoutEvent go to separate methods here.
        // StatusFragment routes both to a single method name.
        register(
            new ln0(
                FolderPairsFragment.class,
                true,
                new dq0[] {
                    new dq0(
                        "onShowFolderExistenceErrorMessages",
                        FolderPairsFragment.FolderErrorsEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onRemoteAccountUpdated",
                        RemoteAccountRevokedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAddFolderPairAction",
                        FolderPairsFragment.AddFolderPairEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAccountLogout",
                        AccountLogoutEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // The only entry that gives no ThreadMode. Its delivery thread comes from the two-argument
        // dq0 constructor, not from this list.
        register(
            new ln0(
                App.class,
                true,
                new dq0[] {
                    new dq0(
                        "checkAndUpdateTrialStatus",
                        AccountAddedEvent.class
                    ),
                }
            )
        );

        // onRemoteAccountUpdated is listed twice with different event types. The class needs a
        // method of that name that accepts RemoteAccountRevokedEvent and one that accepts
        // AccountLogoutEvent. SyncState itself is a separate event from SyncStateChangeEvent.
        register(
            new ln0(
                StatusFragment.class,
                true,
                new dq0[] {
                    new dq0(
                        "onSyncStateChanged",
                        SyncState.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onSyncStartStop",
                        SyncState.SyncStateChangeEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onAppConfigUpdated",
                        AppConfig.ConfigChangedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onRemoteAccountUpdated",
                        RemoteAccountRevokedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onRemoteAccountUpdated",
                        AccountLogoutEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        register(
            new ln0(
                FtpAuthActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "onAccountConnectEvent",
                        FtpAuthActivity.AuthResult.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );

        // Each of the four billing events has its own method. Renaming any of them requires the
        // same change in this string.
        register(
            new ln0(
                PurchaseLicenseActivity.class,
                true,
                new dq0[] {
                    new dq0(
                        "updateSubsProductPrices",
                        BillingManager.SubsDetailsLoadedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "updateInappProductPrices",
                        BillingManager.InappDetailsLoadedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "updatePurchaseStatuses",
                        BillingManager.PurchasesUpdatedEvent.class,
                        ThreadMode.MAIN
                    ),
                    new dq0(
                        "onPurchaseError",
                        BillingManager.BillingErrorEvent.class,
                        ThreadMode.MAIN
                    ),
                }
            )
        );
    }

    /**
     * A second registration with the same key replaces the first without warning, so within the
     * static block the later entry wins.
     */
    public static void register(Zp0 info) {
        entries.put(info.c(), info);
    }

    /**
     * Lookup uses the exact class. A subclass or an unregistered class yields null, which callers
     * must handle.
     */
    @Override
    public Zp0 a(Class<?> subscriberClass) {
        Zp0 info = entries.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
