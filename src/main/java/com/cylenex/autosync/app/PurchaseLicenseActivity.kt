/*
 * Shows the license purchase screen: a list of per-account-type items plus an all-access
 * subscription block. onCreate builds and sorts the item list, binds it through ItemAdapter, and
 * fills in prices from whatever product details LicenseChecker already holds. EventBus events then
 * refresh prices, the subscription block and error toasts as billing data arrives. Each
 * PurchaseItem works out its trial text, status and price display on demand from LicenseManager
 * and the cached AppConfig, so redrawing the list is enough to show changes. The EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.cylenex.autosync.app

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.databinding.DataBindingUtil

import app.core.BillingManager
import com.cylenex.autosync.iab.LicenseManager
import app.core.LicenseChecker
import app.core.AccountFactory
import com.cylenex.autosync.util.AppContext
import app.core.AppUtils
import app.core.ViewHelper
import app.core.StringTemplate
import app.core.NextcloudAccount
import app.core.ShareAccount
import app.core.BoxAccount
import app.core.DriveAccount
import app.core.FtpAccount
import app.core.StorageAccount
import app.core.OneDriveAccount
import app.core.PCloudAccount
import app.core.WebDavAccount
import app.core.DiskAccount

import androidx.core.text.HtmlCompat
import app.core.ItemPurchaseBinding
import app.core.PurchaseLicenseActivityBinding
import app.core.CloudAccount

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PurchaseLicenseActivity : BaseActivity() {
    private lateinit var binding: PurchaseLicenseActivityBinding
    private lateinit var itemListAdapter: ItemAdapter
    /**
     * The one list shared by the adapter, the click listener and updateInappProductPrices. Prices
     * and skus are changed in place on its items, then the adapter is told to redraw.
     */
    private lateinit var itemList: ArrayList<PurchaseItem>

    /**
     * One row of the purchase list for a single account type. Its display properties are getters,
     * so each read reflects the current LicenseManager state.
     */
    open inner class PurchaseItem(
        open val itemId: Int,
        open var sku: String,
        private val accountFactory: AccountFactory
    ) {
        // Read once from the factory when the item is built. The sort in onCreate uses it as the
        // key for LicenseManager lookups.
        open val accountType: String = accountFactory.accountType
        var price: String? = null
        // Filled only by updateInappProductPrices when an upgrade offer replaces the price. The
        // getter hides it unless the item shows trial text or isTrial is true.
        var originalPrice: String? = null
            get() = if (quantityText == null && !isTrial) null else field
        var discountLabel: String? = null
            get() = if (quantityText == null && !isTrial) null else field

        // Computed once per item when it is constructed, using the activity.
        val iconRes: Int = ViewHelper.resolveThemeColor(this@PurchaseLicenseActivity)

        open val displayName: String
            get() {
                // Two account types get a combined label in place of the factory's accountName.
                // The label is put into the template under the key "cloud_name".
                val cloudLabel = when (accountFactory.accountType) {
                    "Nextcloud" -> "ownCloud/Nextcloud"
                    "FTP" -> "FTP/SFTP"
                    else -> accountFactory.accountName
                }
                return StringTemplate.from(this@PurchaseLicenseActivity, R.string.find_your_cloud_text)
                    .put("cloud_name", cloudLabel)
                    .format()
                    .toString()
            }

        open val imageRes: Int
            get() = if (accountFactory.accountType == "Nextcloud") {
                R.drawable.ic_ownloud
            } else {
                accountFactory.labelResId
            }

        open val quantityText: String?
            get() {
                // Purchased and trial items show no quantity line. Because of this, the
                // originalPrice and discountLabel getters also return null for purchased items
                // that are not trials.
                if (isPurchased || isTrial) {
                    return null
                }
                val accountType = accountFactory.accountType
                // Checks allowed access before expiry. With 3 days left this yields the plural
                // string chosen for 3, and a type that is neither allowed nor expired yields null.
                return if (LicenseManager.isAccessAllowed(accountType)) {
                    val remainingTrialDays = LicenseManager.getRemainingTrialDays(accountType)
                    resources.getQuantityString(R.plurals.acc_trial_days, remainingTrialDays, remainingTrialDays)
                } else if (LicenseManager.isTrialExpired(accountType)) {
                    getString(R.string.acc_trial_expired)
                } else {
                    null
                }
            }

        open val isTrial: Boolean
            get() = LicenseManager.hasUltimateUpgrade(accountFactory.accountType)

        open val isPurchased: Boolean
            get() = LicenseManager.hasPurchase(accountFactory.accountType)

        open val statusText: String?
            get() {
                // Purchased wins over everything and shows the active label. Otherwise the price
                // is shown when the config requires an upgrade, the trial text is present, or
                // isTrial is true. In all other cases the status is null, so no price is shown.
                return when {
                    isPurchased -> getString(R.string.acc_active)
                    AppConfig.loader.cachedConfig?.isUpgradeRequired == true || quantityText != null || isTrial -> price
                    else -> null
                }
            }
    }

    /**
     * Item for the automation feature. It passes a drive factory only to satisfy the base
     * constructor, and overrides the type, name and image so that the factory's values are not
     * shown.
     */
    inner class AutomationItem(override val itemId: Int, override var sku: String) :
        PurchaseItem(itemId, sku, DriveAccount.DriveAccountType()) {

        override val accountType: String = "Automation"
        override val displayName: String = getString(R.string.label_purchase_item_automation)
        override val imageRes: Int = R.drawable.ic_linking
        /**
         * Read by isTrial. Nothing in this class changes it after construction.
         */
        private var trialActive = false

        override val quantityText: String?
            get() {
                // Unlike the base getter, this version is not suppressed for trials; only a
                // purchase hides the trial text.
                if (isPurchased) {
                    return null
                }
                val type = accountType
                return if (LicenseManager.isAccessAllowed(type)) {
                    val remainingTrialDays = LicenseManager.getRemainingTrialDays(type)
                    resources.getQuantityString(R.plurals.acc_trial_days, remainingTrialDays, remainingTrialDays)
                } else if (LicenseManager.isTrialExpired(type)) {
                    getString(R.string.acc_trial_expired)
                } else {
                    null
                }
            }

        override val isTrial: Boolean
            get() = trialActive

        override val isPurchased: Boolean
            get() = LicenseManager.hasPurchase("Automation")

        override val statusText: String?
            get() {
                return when {
                    isPurchased -> getString(R.string.acc_active)
                    // Same rules as the base statusText, except that isTrial does not make the
                    // price visible.
                    AppConfig.loader.cachedConfig?.isUpgradeRequired == true || quantityText != null -> price
                    else -> null
                }
            }
    }

    private fun updateVisibility() {
        // The two groups are mutually exclusive. With an all-access purchase the all-access title
        // and info are shown and the subscription title, price and info are hidden. Without one,
        // the reverse applies.
        val hasAllAccess = LicenseChecker.INSTANCE.hasAllAccessPurchase()
        val styleVisibility = if (hasAllAccess) View.GONE else View.VISIBLE
        val buyVisibility = if (hasAllAccess) View.VISIBLE else View.GONE
        binding!!.allAccessTitle.visibility = buyVisibility
        binding!!.allAccessInfo.visibility = buyVisibility
        binding!!.subscribeTitle.visibility = styleVisibility
        binding!!.subscribePrice.visibility = styleVisibility
        binding!!.subscribeInfo.visibility = styleVisibility
    }

    inner class ItemAdapter(private val items: List<PurchaseItem>) :
        ArrayAdapter<PurchaseItem>(this@PurchaseLicenseActivity, R.layout.purchase_license_item, items) {

        override fun getItem(position: Int): PurchaseItem = items[position]

        /**
         * Reuses the binding attached to a recycled row when there is one, and inflates a new one
         * otherwise.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val binding = convertView?.let { DataBindingUtil.getBinding<ItemPurchaseBinding>(it) }
                ?: DataBindingUtil.inflate<ItemPurchaseBinding>(
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
                    R.layout.purchase_license_item,
                    parent,
                    false
                )
            binding.item = items[position]
            // Applies the binding at once, so a recycled row shows this item's values before it is
            // returned, not the previous item's.
            binding.executePendingBindings()
            return binding.root
        }
    }

    /**
     * Maps an upgrade sku produced by buildSkuMap to a display name inside the app_license_text
     * template. Any other id, or null, returns null.
     */
    private fun getProductName(productId: String?): String? {
        val productNames = mapOf(
            "sync.googledrive.pro" to "DriveSync Pro",
            "sync.googledrive.ultimate" to "DriveSync Ultimate",
            "sync.onedrive.pro" to "OneSync Pro",
            "sync.onedrive.ultimate" to "OneSync Ultimate",
            "sync.dropbox.pro" to "Dropsync Pro",
            "sync.dropbox.ultimate" to "Dropsync Ultimate",
            "sync.box.pro" to "BoxSync Pro",
            "sync.box.ultimate" to "BoxSync Ultimate",
            "sync.mega.pro" to "MegaSync Pro",
            "sync.mega.ultimate" to "MegaSync Ultimate",
        )

        val name = productNames[productId] ?: return null
        return StringTemplate.from(AppContext.get(), R.string.app_license_text).put("app_license_name", name)
            .format().toString()
    }

    /**
     * Maps each base sku to the sku to offer. By default a sku maps to itself. If the linked app
     * reports "pro" or "ultimate", the status is appended, so "sync.box" with status "pro" maps to
     * "sync.box.pro". Skus with no linked app are absent from the map.
     */
    private fun buildSkuMap(): HashMap<String, String> {
        val appSkuMap = HashMap<String, String>()
        val appProducts = mapOf(
            "com.cylenex.drivesync" to "sync.googledrive",
            "com.cylenex.onesyncv2" to "sync.onedrive",
            "com.cylenex.dropsync" to "sync.dropbox",
            "com.cylenex.boxsync" to "sync.box",
            "com.cylenex.megasync" to "sync.mega",
        )
        for ((key, value) in appProducts) {
            appSkuMap[value] = value
            val status = UpgradeStatusProvider.lookup.fetchUpgradeStatus(key)

            // Use the upgrade SKU if the matching app has a pro or ultimate license
            if (status == "pro" || status == "ultimate") {
                appSkuMap[value] = "$value.$status"
            }
        }
        return appSkuMap
    }

    /**
     * Starts the subscription purchase only when a cached config exists, isAdsDisabled is true and
     * launchPurchaseFlow returns true. A missing config, a false flag or a failed launch all fall
     * through to the toast.
     */
    fun doSubscribe(view: View) {
        AppUtils.logAnalyticsEvent("buyclick_" + "subs.allaccess.1")
        val ctx: AppConfig? = AppConfig.loader.cachedConfig
        if (ctx != null && ctx.isAdsDisabled
            && LicenseChecker.INSTANCE.launchPurchaseFlow(this, "subs.allaccess.2")
        ) {
            return
        }
        Toast.makeText(this, R.string.purchases_not_enabled, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run first, since every later step and both price updaters write through binding.
        binding = inflateAndSetContentView(R.layout.purchase_license_activity) as PurchaseLicenseActivityBinding

        // Builds an anchor from the help URL and the help label. The LinkMovementMethod set below
        // is what makes the link respond to taps.
        binding!!.helpLink.text = HtmlCompat.fromHtml(
            String.format("<a href=\"%s\">%s</a>", AppDialogs.instance.getHelpUrl(), getString(R.string.menu_help)), 0
        )
        binding!!.helpLink.movementMethod = LinkMovementMethod.getInstance()

        itemList = ArrayList()
        itemList.add(PurchaseItem(1, "sync.googledrive", DriveAccount.DriveAccountType()))
        itemList.add(PurchaseItem(2, "sync.onedrive", OneDriveAccount.OneDriveAccountType()))
        itemList.add(PurchaseItem(3, "sync.dropbox", CloudAccount.CloudAccountType()))
        itemList.add(PurchaseItem(4, "sync.box", BoxAccount.BoxAccountType()))
        itemList.add(PurchaseItem(5, "sync.mega", StorageAccount.StorageAccountType()))
        itemList.add(PurchaseItem(6, "sync.pcloud", PCloudAccount.PCloudAccountType()))
        itemList.add(PurchaseItem(7, "sync.yandexdisk", DiskAccount.DiskAccountType()))
        itemList.add(PurchaseItem(8, "sync.nextcloud", NextcloudAccount.NextcloudType()))
        itemList.add(PurchaseItem(9, "sync.webdav", WebDavAccount.Provider()))
        itemList.add(PurchaseItem(10, "sync.smb", ShareAccount.ShareAccountType()))
        itemList.add(PurchaseItem(11, "sync.ftp", FtpAccount.FtpAccountType()))
        // The automation row appears only if its license has some state: purchased, access
        // allowed, or trial expired.
        if (LicenseManager.hasPurchase("Automation")
            || LicenseManager.isAccessAllowed("Automation")
            || LicenseManager.isTrialExpired("Automation")
        ) {
            itemList.add(AutomationItem(99, "automation"))
        }

        // Booleans sort false first, so each negated key puts true cases earlier. The order is:
        // access-allowed items first, then trial-expired ones, then trial or purchased items.
        // Within a group, unpurchased items come before purchased ones, and ties fall back to
        // itemId.
        itemList.sortWith(
            compareBy(
                { !LicenseManager.isAccessAllowed(it.accountType) },
                { !LicenseManager.isTrialExpired(it.accountType) },
                { !(it.isTrial || it.isPurchased) },
                { it.isPurchased },
                { it.itemId }
            )
        )

        // Created after sorting, so adapter positions match itemList indices, which the click
        // listener relies on.
        itemListAdapter = ItemAdapter(itemList)
        binding!!.itemListView.adapter = itemListAdapter
        binding!!.itemListView.setDivider(null)

        binding!!.itemListView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                val item = itemList[position]
                // Checks run in order: already purchased, then no price loaded, then the sale
                // flags. A purchase flow starts only when all three pass.
                if (item.isPurchased) {
                    AppUtils.logAnalyticsEvent("buyclick_" + item.sku + "_purchased")
                    Toast.makeText(this, R.string.already_purchased, Toast.LENGTH_SHORT).show()
                } else if (item.price == null) {
                    // No price known for this item, so it cannot be bought
                    AppUtils.logAnalyticsEvent("buyclick_" + item.sku + "_nullprice")
                    Toast.makeText(this, R.string.purchases_not_enabled, Toast.LENGTH_SHORT).show()
                } else {
                    AppUtils.logAnalyticsEvent("buyclick_" + item.sku)

                    val ctx: AppConfig? = AppConfig.loader.cachedConfig

                    // Items whose sale is not enabled yet
                    if (!(ctx != null && ctx.isTrialActive) && item.sku == "automation" ||
                        !(ctx != null && ctx.isDriveRequired) && item.sku == "sync.googledrive" ||
                        !(ctx != null && ctx.isDriveOptional) && item.sku == "sync.dropbox" ||
                        !(ctx != null && ctx.isOrderRequired) && item.sku == "sync.onedrive" ||
                        !(ctx != null && ctx.isBubbleEnabled) && item.sku == "sync.box" ||
                        !(ctx != null && ctx.isMgaEnabled) && item.sku == "sync.mega" ||
                        !(ctx != null && ctx.isPclEnabled) && item.sku == "sync.pcloud" ||
                        !(ctx != null && ctx.isYadEnabled) && item.sku == "sync.yandexdisk" ||
                        !(ctx != null && ctx.isUnclEnabled) && item.sku == "sync.nextcloud" ||
                        !(ctx != null && ctx.isDavEnabled) && item.sku == "sync.webdav" ||
                        !(ctx != null && ctx.isSmbEnabled) && item.sku == "sync.smb" ||
                        !(ctx != null && ctx.isFtpEnabled) && item.sku == "sync.ftp"
                    ) {
                        Toast.makeText(
                            this,
                            "Not available for sale yet.\nEnjoy your extended free trial.",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Start the purchase flow, report an error if it could not be started
                        if (!LicenseChecker.INSTANCE.launchPurchaseFlow(this, item.sku)) {
                            Toast.makeText(this, R.string.purchases_not_enabled, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

        // Called directly with null to use any product details already loaded. This must come
        // after itemListAdapter is assigned, because the method notifies it.
        updateInappProductPrices(null)
        updateSubsProductPrices(null)
        updateVisibility()

        // Registered after the list and adapter exist, so event handlers never see them
        // uninitialised.
        EventBus.getDefault().register(this)

        // Reset the scroll position to the top on versions before Android P
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Posted so the scroll runs after onCreate finishes, once the content has been laid
            // out.
            binding!!.scrollView.post { binding!!.scrollView.scrollTo(0, 0) }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, which matches the registration in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseError(event: BillingManager.BillingErrorEvent) {
        Toast.makeText(this, R.string.purchases_not_enabled, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume, so the title reflects an all-access purchase made while away from
        // the screen.
        val title = if (LicenseChecker.INSTANCE.hasAllAccessPurchase()) R.string.purchases_title_active
        else R.string.purchases_title
        setTitle(title)
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateInappProductPrices(event: BillingManager.InappDetailsLoadedEvent?) {
        // Rebuilt on every call, so a change in a linked app's license status is picked up.
        val appSkuMap = buildSkuMap()
        for (itemEntry in itemList) {
            val mSkuDetails = LicenseChecker.INSTANCE.getProductDetails(itemEntry.sku)
            // Items with no loaded details keep their previous price, which may be null; the click
            // listener treats a null price as not purchasable.
            if (mSkuDetails != null) {
                itemEntry.price = LicenseChecker.INSTANCE.getPrice(mSkuDetails)
            }

            // For unpurchased items, add any upgrade offer
            if (!itemEntry.isPurchased) {
                val discountSku = appSkuMap[itemEntry.sku]
                // An offer applies only when the mapped sku differs from the item's own sku and
                // has product details. The item then shows the offer price with the normal price
                // as originalPrice, and its sku becomes the offer's product id. On later calls
                // that id has no entry in the map, so the swap is not repeated.
                if (discountSku != null && discountSku != itemEntry.sku) {
                    val discountDetails = LicenseChecker.INSTANCE.getProductDetails(discountSku)
                    if (discountDetails != null) {
                        itemEntry.discountLabel = getProductName(discountSku)
                        itemEntry.originalPrice = itemEntry.price
                        itemEntry.price = LicenseChecker.INSTANCE.getPrice(discountDetails)
                        itemEntry.sku = discountDetails.productId
                    }
                }
            }
        }
        // Items were changed in place, so a redraw is enough for the new values to show.
        itemListAdapter.notifyDataSetChanged()
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePurchaseStatuses(event: BillingManager.PurchasesUpdatedEvent) {
        // Refreshes only the all-access block; the list rows are not redrawn here.
        updateVisibility()
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateSubsProductPrices(event: BillingManager.SubsDetailsLoadedEvent?) {
        val mSkuDetails = LicenseChecker.INSTANCE.getProductDetails("subs.allaccess.2")
        // A missing product or a null or blank price shows the no-price text, not an empty
        // template.
        if (mSkuDetails == null || LicenseChecker.INSTANCE.getPrice(mSkuDetails).isNullOrBlank()) {
            binding!!.subscribePrice.setText(R.string.purchases_subscription_no_price)
        } else {
            binding!!.subscribePrice.text = StringTemplate.from(this, R.string.purchases_subscription)
                .put("price", LicenseChecker.INSTANCE.getPrice(mSkuDetails))
                .format()
                .toString()
        }
    }
}
