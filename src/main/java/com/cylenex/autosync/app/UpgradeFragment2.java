/*
 * Shows three purchasable plans in a RecyclerView wrapped with a header and a footer, and fills in
 * their purchase state and prices from the billing manager. onCreateView inflates the binding, and
 * onActivityCreated then builds the plan adapter and fills its prices. Between onStart and onStop
 * the fragment is an EventBus subscriber: sync start and stop events refresh the optional sync
 * menu item, and billing detail events refill prices. Subclasses can hook into the list setup
 * through addHeader.
 */
package com.cylenex.autosync.app;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cylenex.autosync.iab.BaseBillingManager;
import com.cylenex.autosync.iab.PurchaseManager;
import com.cylenex.autosync.sync.SyncState;
import app.core.SystemInfo;
import com.cylenex.autosync.util.HeaderFooterAdapter;
import app.core.StringTemplate;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.FooterBinding;
import app.core.HeaderBinding;
import app.core.PlanBinding;
import app.core.RecyclerBinding;

public abstract class UpgradeFragment2 extends Fragment {
    /**
     * Created in onCreateView and used by createPlanAdapter, so it must exist before
     * onActivityCreated runs.
     */
    protected RecyclerBinding binding;
    /**
     * The inner plan adapter, not the header/footer wrapper that the RecyclerView displays;
     * updateSkuPrices edits its plans and notifies it.
     */
    protected PlanAdapter planAdapter;
    private boolean showMenu;
    /**
     * Stays null unless the menu was inflated with showMenu set; SyncMenuItems ignores a null
     * item.
     */
    private MenuItem menuItem;

    /**
     * One purchasable row. price stays null until billing details for sku load, and sku itself can
     * be replaced by updateSkuPrices.
     */
    static class Plan {
        String sku;
        String title;
        String description;
        String price;
        String upgradePrice;
        boolean purchased;

        Plan(String sku, String title, String description) {
            this.sku = sku;
            this.title = title;
            this.description = description;
        }
    }

    class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
        private ArrayList<Plan> plans;

        PlanAdapter(ArrayList<Plan> plans) {
            this.plans = plans;
        }

        @Override
        public int getItemCount() {
            return plans.size();
        }

        /**
         * Indexes follow the insertion order in createPlanAdapter: 0 is noads, 1 is pro and 2 is
         * ultimate. updateSkuPrices addresses plans by these indexes.
         */
        Plan getPlan(int index) {
            return plans.get(index);
        }

        @Override
        public void onBindViewHolder(PlanViewHolder holder, int position) {
            holder.bindPlan(plans.get(position));
        }

        class PlanViewHolder extends RecyclerView.ViewHolder {
            Plan plan;
            private PlanBinding binding;

            PlanViewHolder(PlanBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            /**
             * Reads plan.sku at click time, so a SKU swapped in by updateSkuPrices is the one
             * purchased. Clicks are ignored once the fragment has no activity.
             */
            private void onUpgradeClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                PurchaseManager.getInstance().launchPurchaseFlow(activity, plan.sku);
            }

            /**
             * Both branches set every view they touch, because a recycled holder still carries the
             * previous plan's state.
             */
            void bindPlan(Plan plan) {
                this.plan = plan;

                binding.title.setText(plan.title);
                binding.summary.setText(plan.description);

                // Purchased plans take no clicks and show the bought label in place of a price.
                if (plan.purchased) {
                    binding.purchasedIcon.setVisibility(View.VISIBLE);
                    binding.upgradeButton.showProgress();
                    itemView.setOnClickListener(null);
                    binding.upgradeButton.setOnClickListener(null);
                    binding.priceText.setText(R.string.bought);
                    binding.upgradePriceText.setText(null);
                    binding.upgradePriceText.setVisibility(View.GONE);
                } else {
                    binding.purchasedIcon.setVisibility(View.GONE);
                    binding.upgradeButton.hideProgress();
                    View.OnClickListener onClickListener = this::onUpgradeClick;
                    itemView.setOnClickListener(onClickListener);
                    binding.upgradeButton.setOnClickListener(onClickListener);
                    // Until a price loads, both price texts are blank. Once price is set, the
                    // second line shows only if upgradePrice is set too; for example, a price with
                    // a null upgradePrice gives a visible price and a hidden upgrade line.
                    if (plan.price != null) {
                        binding.priceText.setText(plan.price);
                        binding.upgradePriceText.setText(plan.upgradePrice);
                        binding.upgradePriceText.setVisibility(plan.upgradePrice == null ? View.GONE : View.VISIBLE);
                    } else {
                        binding.priceText.setText(null);
                        binding.upgradePriceText.setText(null);
                        binding.upgradePriceText.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            PlanBinding itemBinding = PlanBinding.inflate(inflater, parent, false);
            return new PlanViewHolder(itemBinding);
        }
    }

    /**
     * Builds the plan list with localized titles and summaries, then installs the layout manager
     * and a header/footer wrapper on the RecyclerView. It returns the inner adapter so that later
     * price updates go through it.
     */
    private PlanAdapter createPlanAdapter() {
        ArrayList<Plan> planList = new ArrayList<>();
        planList.add(new Plan(
                "noads",
                getString(R.string.upgrade_product_noads),
                getString(R.string.upgrade_product_noads_summary)));
        planList.add(new Plan(
                "pro",
                getString(R.string.upgrade_product_pro),
                StringTemplate.from(this, R.string.upgrade_product_pro_summary2)
                        .put("cloud_name", getString(R.string.cloud_name))
                        .format().toString()));
        planList.add(new Plan(
                "ultimate",
                getString(R.string.upgrade_product_ultimate),
                StringTemplate.from(this, R.string.upgrade_product_ultimate_summary)
                        .put("app_name_pro", getString(R.string.app_name_pro))
                        .put("cloud_name", getString(R.string.cloud_name))
                        .format().toString()));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(binding.recyclerView.getContext()));
        PlanAdapter adapter = new PlanAdapter(planList);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        HeaderBinding headerBinding = HeaderBinding.inflate(inflater, binding.recyclerView, false);
        // The header title comes from a template with the app name filled in.
        headerBinding.title.setText(StringTemplate.from(this, R.string.upgrade_app_subtitle2)
                .put("app_name", getString(R.string.app_name))
                .format());

        FooterBinding footerBinding = FooterBinding.inflate(inflater, binding.recyclerView, false);
        // Html.fromHtml turns the formatted anchor to the help URL into a link span, and
        // LinkMovementMethod makes that link tappable.
        footerBinding.linkText.setText(Html.fromHtml(
                String.format("<a href=\"%s\">%s</a>", UpgradeUtils.getHelpUrl(), getString(R.string.app_pack_link))));
        footerBinding.linkText.setMovementMethod(LinkMovementMethod.getInstance());
        // Passes the footer's root view to the subclass hook.
        addHeader(footerBinding.getRoot());

        HeaderFooterAdapter hAdapter = new HeaderFooterAdapter(adapter, headerBinding.getRoot(), footerBinding.getRoot());

        binding.recyclerView.setAdapter(hAdapter);
        return adapter;
    }

    /**
     * Hook for subclasses; by default it does nothing.
     */
    protected void addHeader(View view) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here because it needs the binding from onCreateView.
        // updateSkuPrices is then called directly so that details already loaded show up without
        // waiting for a billing event.
        planAdapter = createPlanAdapter();
        updateSkuPrices(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or a missing flag both leave the options menu off.
        showMenu = args != null && args.getBoolean("showMenu", false);
        setHasOptionsMenu(showMenu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so with showMenu off the fragment shows none.
        menu.clear();
        if (showMenu) {
            inflater.inflate(R.menu.sync_menu, menu);

            menuItem = menu.findItem(R.id.menu_item_sync);
            SyncMenuItems.updateSyncMenuItem(menuItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecyclerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A second registration is never attempted; instead it is recorded as a non-fatal
        // Crashlytics report.
        if (EventBus.getDefault().isRegistered(this)) {
            FirebaseCrashlytics.getInstance().recordException(
                    new IllegalStateException("Can't register same object as EventBus subscriber twice"));
        } else {
            EventBus.getDefault().register(this);
        }

        // Events are not delivered while the fragment is stopped, so the menu item is brought up
        // to date on every start.
        SyncMenuItems.updateSyncMenuItem(menuItem);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncStartStop(SyncState.SyncStateChangeEvent event) {
        SyncMenuItems.updateSyncMenuItem(menuItem);
    }

    /**
     * Runs directly with a null event from onActivityCreated, and on the main thread whenever
     * billing details load; the event itself is not read. planAdapter is set in both cases,
     * because registration only happens in onStart, after onActivityCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSkuPrices(BaseBillingManager.InappDetailsLoadedEvent event) {
        SystemInfo appInfo = SystemInfo.getInstance();
        // A licensed app marks all three plans as purchased.
        if (appInfo.isLicensed()) {
            planAdapter.getPlan(0).purchased = true;
            planAdapter.getPlan(1).purchased = true;
            planAdapter.getPlan(2).purchased = true;
        } else if (appInfo.isLicensed()) {
            planAdapter.getPlan(0).purchased = true;
            planAdapter.getPlan(1).purchased = true;
        } else if (appInfo.isLicensed()) {
            planAdapter.getPlan(0).purchased = true;
        }
        BaseBillingManager purchaseManager = PurchaseManager.getInstance();
        SkuDetails skuDetails = purchaseManager.getSkuDetails("noads");
        // A SKU whose details have not loaded keeps the price the plan already had.
        if (skuDetails != null) {
            planAdapter.getPlan(0).price = skuDetails.getPrice();
        }
        skuDetails = purchaseManager.getSkuDetails("pro");
        if (skuDetails != null) {
            planAdapter.getPlan(1).price = skuDetails.getPrice();
        }
        // A licensed app offers the ultimate_pro SKU in the ultimate row. Because plan.sku takes
        // the returned SKU, a click then launches the purchase flow for that product, while
        // unlicensed users buy ultimate.
        String ultimateSku = appInfo.isLicensed() ? "ultimate_pro" : "ultimate";
        skuDetails = purchaseManager.getSkuDetails(ultimateSku);
        if (skuDetails != null) {
            Plan plan = planAdapter.getPlan(2);
            plan.sku = skuDetails.getSku();
            plan.price = skuDetails.getPrice();

            // For the licensed case, the full ultimate price is quoted through the
            // ultimate_upgrade_price template, but only when that SKU's details are also loaded.
            if (appInfo.isLicensed()) {
                SkuDetails fullUltimateSkuDetails = purchaseManager.getSkuDetails("ultimate");
                if (fullUltimateSkuDetails != null) {
                    plan.upgradePrice = StringTemplate.from(this, R.string.ultimate_upgrade_price)
                            .put("price", fullUltimateSkuDetails.getPrice())
                            .format().toString();
                }
            }
        }

        planAdapter.notifyDataSetChanged();
    }
}
