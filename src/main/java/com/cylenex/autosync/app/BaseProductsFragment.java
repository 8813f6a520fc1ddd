/*
 * Shows three purchasable products (no ads, pro, ultimate) in a RecyclerView with a header and
 * footer, and marks each one as owned or shows its price from the license state and the billing
 * details. The lifecycle order matters. onCreate reads the showMenu argument, and onCreateView
 * inflates the binding. onViewCreated adds the products menu when the flag is set.
 * onActivityCreated builds the adapter and then fills in prices. Between onStart and onStop the
 * fragment is registered with EventBus, so billing-detail events re-run updateProductPrices and
 * sync-state events refresh the sync menu item. Rows 0, 1 and 2 are fixed by createAdapter, and
 * updateProductPrices indexes them by those positions.
 */
package com.cylenex.autosync.app;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.cylenex.autosync.sync.SyncState;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.ThreadMode;

import app.core.BillingManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import app.core.HeaderFooterAdapter;
import androidx.core.text.HtmlCompat;
import kotlin.jvm.internal.Intrinsics;
import app.core.LicenseChecker;
import app.core.MenuInvalidator;
import androidx.core.view.MenuProvider;
import app.core.MenuResources;
import app.core.ProductItemBinding;
import app.core.ProductsFooterBinding;
import app.core.ProductsHeaderBinding;
import app.core.RecyclerViewBinding;
import kotlin.jvm.internal.StringCompanionObject;
import app.core.StringResources;
import app.core.StringTemplate;
import org.greenrobot.eventbus.Subscribe;
import app.core.SystemInfo;
import app.core.ViewIds;

public abstract class BaseProductsFragment extends Fragment {
    /**
     * Set in onActivityCreated before the first updateProductPrices call and before onStart
     * registers for events, since that method dereferences it.
     */
    protected ProductAdapter adapter;
    /**
     * Assigned in onCreateView; getBinding throws if it is read before then.
     */
    protected RecyclerViewBinding binding;
    /**
     * Taken from the "showMenu" fragment argument and defaults to false; it decides whether any
     * menu is contributed.
     */
    private boolean showMenu;
    public static final BaseProductsFragment.Companion Companion = new BaseProductsFragment.Companion(null);

    /**
     * Hook that receives the footer's root view before the list adapter is built; here it only
     * checks for null, and subclasses may override it.
     */
    protected void addFooter(View footer) {
        Intrinsics.checkNotNullParameter(footer, "footer");
    }

    /**
     * Throws an uninitialized-property exception when no binding is set yet, so the null return
     * after it is never reached.
     */
    protected final RecyclerViewBinding getBinding() {
        RecyclerViewBinding current = this.binding;
        if (current != null) {
            return current;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        return null;
    }

    protected final void setBinding(RecyclerViewBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "<set-?>");
        this.binding = binding;
    }

    /**
     * Registers a MenuProvider bound to the view lifecycle and the RESUMED state, so the menu is
     * shown only while the fragment is resumed and is removed with the view; if there is no
     * activity, nothing is added.
     */
    private final void setupMenu() {
        ComponentActivity parent = this.getActivity();
        if (parent != null) {
            parent.addMenuProvider(new MenuProvider() {
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    Intrinsics.checkNotNullParameter(menuItem, "menuItem");
                    // Returning false consumes no selection and leaves item handling to other
                    // handlers.
                    return false;
                }

                @Override
                public void onCreateMenu(Menu menu, MenuInflater inflater) {
                    Intrinsics.checkNotNullParameter(menu, "menu");
                    Intrinsics.checkNotNullParameter(inflater, "inflater");
                    // Clearing first drops items already in the menu, so only the products menu
                    // remains when the flag is set, and the menu stays empty otherwise.
                    menu.clear();
                    if (BaseProductsFragment.access$getShowMenu(BaseProductsFragment.this)) {
                        inflater.inflate(MenuResources.products_menu, menu);
                        // Keeps the sync item so that onStart and sync-state events can update it
                        // later.
                        BaseProductsFragment.access$setMenuItem$p(BaseProductsFragment.this, menu.findItem(ViewIds.action_sync));
                        MenuInvalidator.INSTANCE.updateSyncMenuItem(BaseProductsFragment.access$getMenuItem$p(BaseProductsFragment.this));
                    }
                }
            }, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    /**
     * Null until the menu has been created; updateSyncMenuItem may receive null from onStart or
     * from sync events before then.
     */
    private MenuItem menuItem;

    /**
     * Mutable row model: price stays null until billing details load, discountMessage is optional,
     * and productId can be replaced with the id of the loaded ultimate details, which the purchase
     * flow then uses.
     */
    public static final class ProductItem {
        private String description;
        private String discountMessage;
        private boolean owned;
        private String productId;
        private String title;
        private String price;

        public ProductItem(String productId, String title, String description) {
            Intrinsics.checkNotNullParameter(productId, "productId");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(description, "description");
            this.productId = productId;
            this.title = title;
            this.description = description;
        }

        public final String getProductId() {
            return this.productId;
        }

        public final void setProductId(String productId) {
            Intrinsics.checkNotNullParameter(productId, "<set-?>");
            this.productId = productId;
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getDescription() {
            return this.description;
        }

        public final boolean isOwned() {
            return this.owned;
        }

        public final void setOwned(boolean owned) {
            this.owned = owned;
        }

        public final String getDiscountMessage() {
            return this.discountMessage;
        }

        public final void setDiscountMessage(String discountMessage) {
            this.discountMessage = discountMessage;
        }

        public final String getPrice() {
            return this.price;
        }

        public final void setPrice(String price) {
            this.price = price;
        }
    }

    /**
     * Builds rows in a fixed order (0 no ads, 1 pro, 2 ultimate), sets a vertical linear layout
     * and wraps the rows with a header and footer; it returns the inner adapter, not the wrapper,
     * so indexes in updateProductPrices address the products directly.
     */
    private final BaseProductsFragment.ProductAdapter createAdapter() {
        ArrayList products = new ArrayList();
        String title = this.getString(StringResources.noads_title);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        String description = this.getString(StringResources.noads_description);
        Intrinsics.checkNotNullExpressionValue(description, "getString(...)");
        products.add(new BaseProductsFragment.ProductItem("noads", title, description));

        // The template fills the cloud_name placeholder with the string resource before conversion
        // to plain text.
        description = StringTemplate.from(this, StringResources.pro_description).put("cloud_name", this.getString(StringResources.cloud_name)).format().toString();
        title = this.getString(StringResources.pro_title);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        products.add(new BaseProductsFragment.ProductItem("pro", title, description));

        description = StringTemplate.from(this, StringResources.ultimate_description).put("app_name_pro", this.getString(StringResources.app_name_pro)).put("cloud_name", this.getString(StringResources.cloud_name)).format().toString();
        title = this.getString(StringResources.ultimate_title);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        products.add(new ProductItem("ultimate", title, description));

        RecyclerView recyclerView = this.getBinding().list;
        Context context = this.getBinding().list.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ProductAdapter productAdapter = new ProductAdapter(products);

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflated against the list with attachToRoot false so the wrapper adapter, not the
        // inflater, places the view.
        ProductsHeaderBinding itemBinding = ProductsHeaderBinding.inflate(inflater, this.getBinding().list, false);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(...)");
        itemBinding.headerText.setText(StringTemplate.from(this, StringResources.products_header).put("app_name", this.getString(StringResources.app_name)).format());
        ProductsFooterBinding footerBinding = ProductsFooterBinding.inflate(inflater, this.getBinding().list, false);
        Intrinsics.checkNotNullExpressionValue(footerBinding, "inflate(...)");
        TextView helpLink = footerBinding.helpLink;
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Builds an HTML anchor from the help URL and link text; fromHtml with flag 0 turns it
        // into a clickable span once the LinkMovementMethod below is set, and without that method
        // taps do nothing.
        String fmt = String.format("<a href=\"%s\">%s</a>", Arrays.copyOf(new Object[]{AppDialogs.instance.getHelpUrl(), this.getString(StringResources.help_link_text)}, 2));
        Intrinsics.checkNotNullExpressionValue(fmt, "format(...)");
        helpLink.setText(HtmlCompat.fromHtml(fmt, 0));
        footerBinding.helpLink.setMovementMethod(LinkMovementMethod.getInstance());

        // The app name is written with &amp; because the result passes through fromHtml, which
        // turns it back into a single ampersand.
        fmt = StringTemplate.from(this, StringResources.universal_autosync_message).put("cloud_name", this.getString(StringResources.cloud_name)).put("universal_autosync_app_name", "Autosync - File Sync &amp; Backup").put("universal_autosync_app_url", "https://play.google.com/store/apps/details?id=com.cylenex.autosync").format().toString();
        footerBinding.messageUniversalAutosync.setText(HtmlCompat.fromHtml(fmt, 0));
        footerBinding.messageUniversalAutosync.setMovementMethod(LinkMovementMethod.getInstance());

        TextView universalAutosyncMessage = footerBinding.messageUniversalAutosync;
        Intrinsics.checkNotNullExpressionValue(universalAutosyncMessage, "messageUniversalAutosync");
        // The cross-promotion message is shown only when a cached config exists and reports
        // auto-update; with no cached config it stays hidden.
        AppConfig config = AppConfig.loader.getCachedConfig();
        byte shown;
        if (config != null && config.isAutoUpdate()) {
            shown = 1;
        } else {
            shown = 0;
        }

        // 8 is View.GONE and 0 is View.VISIBLE.
        universalAutosyncMessage.setVisibility(shown == 0 ? 8 : 0);

        ConstraintLayout rootLayout = footerBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(rootLayout, "getRoot(...)");
        this.addFooter(rootLayout);

        // Shows the header and footer around the product list
        HeaderFooterAdapter wrapAdapter = new HeaderFooterAdapter(productAdapter, itemBinding.getRoot(), footerBinding.getRoot());
        // The list gets the wrapper, while updates go through the returned inner adapter.
        getBinding().list.setAdapter(wrapAdapter);

        return productAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        // A missing bundle or a missing key both give false.
        this.showMenu = arguments != null ? arguments.getBoolean("showMenu", false) : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment returns the root and the container attaches
        // it.
        this.setBinding(RecyclerViewBinding.inflate(inflater, container, false));
        RecyclerView root = this.getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        if (this.showMenu) {
            this.setupMenu();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because createAdapter reads the binding, and setAdapter
        // must come before updateProductPrices, which reads getAdapter. The null event is fine
        // because the event argument is never read, so this fills rows from whatever billing
        // details are already loaded.
        this.setAdapter(this.createAdapter());
        this.updateProductPrices((BillingManager.InappDetailsLoadedEvent) null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, so instead of registering
        // again the duplicate is reported to Crashlytics and the existing registration is kept.
        if (EventBus.getDefault().isRegistered(this)) {
            Throwable error = new IllegalStateException("Can't register same object as EventBus subscriber twice");
            FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(error);
        } else {
            EventBus.getDefault().register(this);
        }

        // Refreshes the sync item on every start, since sync-state events are not received while
        // stopped.
        MenuInvalidator.INSTANCE.updateSyncMenuItem(this.menuItem);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with onStart so events stop once the fragment is no longer
        // visible.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onSyncStartStop(SyncState.SyncStateChangeEvent event) {
        MenuInvalidator.INSTANCE.updateSyncMenuItem(this.menuItem);
    }

    protected final BaseProductsFragment.ProductAdapter getAdapter() {
        return this.adapter;
    }

    protected final void setAdapter(BaseProductsFragment.ProductAdapter adapter) {
        Intrinsics.checkNotNullParameter(adapter, "<set-?>");
        this.adapter = adapter;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void updateProductPrices(BillingManager.InappDetailsLoadedEvent event) {
        SystemInfo sys = SystemInfo.getInstance();
        // When isLicensed is true, this first branch marks all three rows as owned.
        if (sys.isLicensed()) {
            this.getAdapter().getProductAt(0).setOwned(true);
            this.getAdapter().getProductAt(1).setOwned(true);
            this.getAdapter().getProductAt(2).setOwned(true);
        } else if (sys.isLicensed()) {
            this.getAdapter().getProductAt(0).setOwned(true);
            this.getAdapter().getProductAt(1).setOwned(true);
        } else if (sys.isLicensed()) {
            this.getAdapter().getProductAt(0).setOwned(true);
        }

        BillingManager billing = LicenseChecker.INSTANCE.getInstance();
        // getProductDetails returns null for details that are not loaded; the row keeps its
        // previous price, which is null on the first pass, so no price is shown.
        com.android.billingclient.api.ProductDetails noAdsDetails = billing.getProductDetails("noads");
        if (noAdsDetails != null) {
            this.getAdapter().getProductAt(0).setPrice(billing.getPrice(noAdsDetails));
        }

        com.android.billingclient.api.ProductDetails proDetails = billing.getProductDetails("pro");
        if (proDetails != null) {
            this.getAdapter().getProductAt(1).setPrice(billing.getPrice(proDetails));
        }

        String ultimateProductId;
        // A licensed user is offered the "ultimate_pro" product instead of "ultimate".
        if (sys.isLicensed()) {
            ultimateProductId = "ultimate_pro";
        } else {
            ultimateProductId = "ultimate";
        }

        com.android.billingclient.api.ProductDetails ultimateDetails = billing.getProductDetails(ultimateProductId);
        if (ultimateDetails != null) {
            BaseProductsFragment.ProductItem ultimate = this.getAdapter().getProductAt(2);
            // Replacing the id makes a later tap launch the purchase for the loaded product; for
            // example, when licensed, row 2 takes the id reported by the "ultimate_pro" details.
            ultimate.setProductId(ultimateDetails.getProductId());
            ultimate.setPrice(billing.getPrice(ultimateDetails));
            if (sys.isLicensed()) {
                com.android.billingclient.api.ProductDetails ultimateBaseDetails = billing.getProductDetails("ultimate");
                if (ultimateBaseDetails != null) {
                    // The discount text shows the regular "ultimate" price through the template's
                    // price placeholder, and only when those base details are loaded.
                    String discountMessage = StringTemplate.from(this, StringResources.ultimate_discount_message).put("price", billing.getPrice(ultimateBaseDetails)).format().toString();
                    ultimate.setDiscountMessage(discountMessage);
                }
            }
        }

        // Rebinds every row, because owned flags, prices and ids may all have changed.
        this.getAdapter().notifyDataSetChanged();
    }

    /**
     * Lets the anonymous MenuProvider read showMenu and read or write menuItem, which are private
     * to the fragment.
     */
    public static final boolean access$getShowMenu(BaseProductsFragment $this) {
        return $this.showMenu;
    }

    public static final MenuItem access$getMenuItem$p(BaseProductsFragment $this) {
        return $this.menuItem;
    }

    public static final void access$setMenuItem$p(BaseProductsFragment $this, MenuItem menuItem) {
        $this.menuItem = menuItem;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Declared as an inner class so its view holders can reach the enclosing fragment for the
     * purchase flow; it keeps the given list itself and does not copy it.
     */
    public final class ProductAdapter extends RecyclerView.Adapter {
        private final ArrayList items;

        public ProductAdapter(ArrayList itemList) {
            super();
            Intrinsics.checkNotNullParameter(itemList, "itemList");

            this.items = itemList;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Forwards the untyped platform callback to the typed overload below by casting the
            // holder.
            this.onBindViewHolder((BaseProductsFragment.ProductAdapter.ProductViewHolder) holder, position);
        }

        /**
         * Throws IndexOutOfBoundsException for any index outside 0 to 2 of the three rows.
         */
        public final BaseProductsFragment.ProductItem getProductAt(int index) {
            Object product = this.items.get(index);
            Intrinsics.checkNotNullExpressionValue(product, "get(...)");
            return (BaseProductsFragment.ProductItem) product;
        }

        public void onBindViewHolder(BaseProductsFragment.ProductAdapter.ProductViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            Object product = this.items.get(position);
            Intrinsics.checkNotNullExpressionValue(product, "get(...)");
            holder.bind((BaseProductsFragment.ProductItem) product);
        }

        @Override
        public BaseProductsFragment.ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            ProductItemBinding binding = ProductItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
            return new ProductAdapter.ProductViewHolder(binding);
        }

        public final class ProductViewHolder extends RecyclerView.ViewHolder {
            private BaseProductsFragment.ProductItem item;
            private final ProductItemBinding binding;

            public ProductViewHolder(ProductItemBinding binding) {
                super(binding.getRoot());
                Intrinsics.checkNotNullParameter(binding, "binding");

                this.binding = binding;
            }

            /**
             * Does nothing when the fragment has no activity. The productId is read at click time,
             * so an id changed after binding is still used.
             */
            private static final void launchPurchase(BaseProductsFragment fragment, BaseProductsFragment.ProductItem productItem, View view) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    LicenseChecker.INSTANCE.getInstance().launchPurchaseFlow(activity, productItem.getProductId());
                }

            }

            /**
             * A null item leaves the holder unchanged. Owned rows hide the buy button and clear
             * both click listeners, so a recycled holder cannot keep a stale purchase listener;
             * they also show the owned string and hide the discount. Unowned rows make both the
             * row and the button start the purchase.
             */
            public final void bind(BaseProductsFragment.ProductItem item) {
                if (item != null) {
                    this.item = item;
                    this.binding.itemTitle.setText((CharSequence) item.getTitle());
                    this.binding.itemDescription.setText((CharSequence) item.getDescription());
                    if (item.isOwned()) {
                        this.binding.itemOwned.setVisibility(View.VISIBLE);
                        this.binding.itemBuyButton.hide();
                        this.itemView.setOnClickListener((View.OnClickListener) null);
                        this.binding.itemBuyButton.setOnClickListener((View.OnClickListener) null);
                        this.binding.itemPrice.setText(StringResources.product_owned);
                        this.binding.itemDiscountMessage.setText((CharSequence) null);
                        this.binding.itemDiscountMessage.setVisibility(View.GONE);
                    } else {
                        this.binding.itemOwned.setVisibility(View.GONE);
                        this.binding.itemBuyButton.show();
                        BaseProductsFragment fragment = BaseProductsFragment.this;
                        View.OnClickListener listener = view -> launchPurchase(fragment, item, view);
                        this.itemView.setOnClickListener(listener);
                        this.binding.itemBuyButton.setOnClickListener(listener);
                        // Without a loaded price, the price and discount are cleared so recycled
                        // views do not show another row's values.
                        if (item.getPrice() != null) {
                            this.binding.itemPrice.setText((CharSequence) item.getPrice());
                            this.binding.itemDiscountMessage.setText((CharSequence) item.getDiscountMessage());
                            View discountView = this.binding.itemDiscountMessage;
                            Intrinsics.checkNotNullExpressionValue(discountView, "itemDiscountMessage");
                            // The discount line is visible (0) only when a message exists, and
                            // gone (8) otherwise.
                            discountView.setVisibility(item.getDiscountMessage() != null ? 0 : 8);
                        } else {
                            this.binding.itemPrice.setText((CharSequence) null);
                            this.binding.itemDiscountMessage.setText((CharSequence) null);
                            View discountView = this.binding.itemDiscountMessage;
                            Intrinsics.checkNotNullExpressionValue(discountView, "itemDiscountMessage");
                            discountView.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }
    }
}
