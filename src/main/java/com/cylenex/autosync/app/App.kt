/*
 * Configures the sync application when its process starts and keeps each account's trial clock
 * current. onCreate first calls the parent setup and stops there if ProcessCheck says this process
 * should skip init. Otherwise it installs the crypto provider, registers the account factories,
 * rewrites Nextcloud and WebDAV account ids, and may turn off smart change detection, depending on
 * the installed version code. It then runs the trial check once for existing accounts. Finally it
 * registers with EventBus, so every later AccountAddedEvent runs the same check again.
 */
package com.cylenex.autosync.app

import com.cylenex.autosync.iab.LicenseManager
import com.cylenex.autosync.sync.FolderPair
import app.core.AccountAddedEvent
import app.core.AccountFactory
import app.core.BoxAccount
import app.core.CloudAccount
import app.core.DiskAccount
import app.core.DriveAccount
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.core.FtpAccount
import app.core.NextcloudAccount
import app.core.PCloudAccount
import app.core.ProcessCheck
import app.core.RemoteAccount
import app.core.OneDriveAccount
import app.core.ServerAccount
import app.core.ShareAccount
import app.core.StorageAccount
import app.core.WebDavAccount
import org.apache.hc.core5.http.protocol.constants.gleO
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.security.Security

/**
 * Application subclass whose onCreate runs a fixed sequence of account migrations. The sequence
 * ends with EventBus registration, so trial checks only react to events after onCreate has
 * finished.
 */
class App : SyncApp() {
    /**
     * EventBus calls this for each posted AccountAddedEvent once onCreate has registered the
     * object. onCreate also calls it directly with null. Either way the event is not read, and
     * every account is rescanned.
     */
    @Subscribe
    fun checkAndUpdateTrialStatus(event: AccountAddedEvent?) {
        // Taken once before the loop, so all accounts started in one pass get the same trial start
        // time.
        val ts = System.currentTimeMillis()
        for (account in RemoteAccount.getAccounts()) {
            val key = account.accountType
            // LicenseManager is keyed by account type, not by account, so two accounts of one type
            // check the same entries. The trial starts only when all four checks fail: no access,
            // no ultimate upgrade, no purchase and no expired trial.
            if (!LicenseManager.isAccessAllowed(key) && !LicenseManager.hasUltimateUpgrade(key) && !LicenseManager.hasPurchase(
                    key
                ) &&
                !LicenseManager.isTrialExpired(key)
            ) {
                LicenseManager.setTrialStart(key, ts)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Returning here skips everything below, including EventBus registration, so this process
        // never reacts to AccountAddedEvent.
        if (ProcessCheck.shouldSkipInit(this)) {
            return
        }

        // Setup bouncycastle security provider
        installBouncyCastleProvider()

        AccountFactory.registerFactory(CloudAccount.CloudAccountType())
        AccountFactory.registerFactory(OneDriveAccount.OneDriveAccountType())
        AccountFactory.registerFactory(DriveAccount.DriveAccountType())
        AccountFactory.registerFactory(BoxAccount.BoxAccountType())
        AccountFactory.registerFactory(StorageAccount.StorageAccountType())
        AccountFactory.registerFactory(PCloudAccount.PCloudAccountType())
        AccountFactory.registerFactory(DiskAccount.DiskAccountType())
        AccountFactory.registerFactory(NextcloudAccount.NextcloudType())
        // This line bypasses registerFactory and appends the factory straight to the list that
        // getAllFactories returns.
        AccountFactory.getAllFactories().add(NextcloudAccount.OwnCloudType())
        AccountFactory.registerFactory(WebDavAccount.Provider())
        AccountFactory.registerFactory(ServerAccount.ServerAccountType())
        AccountFactory.registerFactory(ShareAccount.ShareAccountType())
        AccountFactory.registerFactory(FtpAccount.FtpAccountType())

        // Runs before disableAffectedAccounts, and both save accounts, so the second pass works on
        // already-prefixed ids.
        prefixAccountUrls()

        disableAffectedAccounts()

        // Set initial app status
        checkAndUpdateTrialStatus(null)

        // Register for events
        EventBus.getDefault().register(this)
    }

    /**
     * Builds the tag from the distinct account types, sorted in natural String order and joined by
     * commas. For example, accounts of types WebDAV, Nextcloud and WebDAV give "Nextcloud,WebDAV".
     */
    override fun getLogTag(): String {
        // Compile list of account types
        val typeSet = hashSetOf<String>()
        for (a in RemoteAccount.getAccounts()) {
            typeSet.add(a.accountType)
        }

        // Return sorted list as a string
        return typeSet.sorted().joinToString(",")
    }

    private fun installBouncyCastleProvider() {
        // If no provider is registered under "BC", the method returns and installs nothing. It
        // only replaces a "BC" provider whose class is not the library's BouncyCastleProvider.
        var p = Security.getProvider("BC")
        if (p == null || p.javaClass == BouncyCastleProvider::class.java)
            return

        // Security.insertProviderAt returns -1 without installing when a provider of the same name
        // already exists, so the old one must be removed first. Position 1 gives the new provider
        // top priority.
        Security.removeProvider("BC")
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    private fun disableAffectedAccounts() {
        // Turn off smart change detection for affected accounts when the installed version is in the affected ranges
        val version = getInstalledVersionCode()
        // Affected versions are below 2205260, or strictly between 20010100 and 22052600. For
        // example, 22052599 is affected while 22052600 and 2205260 are not.
        if (version < 2205260 || (version > 20010100 && version < 22052600)) {
            for (a in RemoteAccount.getAccounts()) {
                // Accounts that support the feature are left untouched unless their type is
                // "Nextcloud". Nextcloud accounts, and accounts without support, get the flag
                // cleared and saved.
                if (a.supportsSmartChangeDetection() && a.accountType != "Nextcloud") {
                    continue
                } else {
                    a.smartChangeDetection = false
                    a.save()
                }
            }
        }
    }

    private fun prefixAccountUrls() {
        // Prefix the account ids of Nextcloud and WebDAV accounts with the account type
        for (a in RemoteAccount.getAccounts()) {
            // For the type "WebDAV" this gives "WebDAV:".
            val prefix = a.accountType + ":"
            // Ignore accounts that are not WebDAV or Nextcloud.
            when(a.accountType) {
                // The constant branch is the case that is cast to NextcloudAccount below. Every
                // other type skips to the next account.
                gleO.jjbGAWkKZmNzXT, "WebDAV" -> {
                    // continue with prefixing.
                }
                else -> continue
            }

            val account_id = a.accountId
            // Accounts without an id are skipped and not saved.
            if (account_id == null)
                continue

            // Prefix the account id and save the account
            if (account_id.startsWith(prefix) == false) {
                val new_account_id = prefix + account_id
                // Only the two types that pass the filter above reach this point, so else means
                // "WebDAV". If the type string and the class disagree, the cast throws
                // ClassCastException.
                when (a.accountType) {
                    // The cast relies on the type string matching the class.
                    gleO.jjbGAWkKZmNzXT -> (a as NextcloudAccount).accountId = new_account_id
                    else -> (a as WebDavAccount).accountId = new_account_id
                }
                // Folder pairs are moved from the old id to the new one before the account is
                // saved, so pairs that referenced the old id follow the account.
                FolderPair.updateAccountId(account_id, new_account_id)
                a.save()
            }

        }
    }
}
