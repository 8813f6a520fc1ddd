// Stand-in: the Play Store's billing service can't be had here. This client connects, knows no
// products and answers every purchase query with none, so nothing is bought; a purchase flow does
// not start. Answers arrive on the main thread, as the real client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class PlayStoreStandIn extends BillingClient {
	private static final BillingResult OK = result(BillingResponseCode.OK);
	private static final BillingResult UNAVAILABLE = result(BillingResponseCode.BILLING_UNAVAILABLE);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean ready;

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	@Override
	public void startConnection(BillingClientStateListener listener) {
		// ready is set before the OK answer is posted, so isReady() is true at once; the real
		// client turns ready only when setup has finished.
		ready = true;
		mainHandler.post(() -> listener.onBillingSetupFinished(OK));
	}

	@Override
	public void endConnection() {
		ready = false;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public int getConnectionState() {
		return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
	}

	@Override
	public BillingResult isFeatureSupported(String feature) {
		// Every feature gets BILLING_UNAVAILABLE even while ready, whereas a connected real client
		// answers OK or FEATURE_NOT_SUPPORTED.
		return UNAVAILABLE;
	}

	@Override
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		return UNAVAILABLE;
	}

	@Override
	public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
		return UNAVAILABLE;
	}

	@Override
	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(UNAVAILABLE));
	}

	@Override
	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		mainHandler.post(() -> listener.onConsumeResponse(UNAVAILABLE, params.getPurchaseToken()));
	}

	@Override
	public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
		mainHandler.post(() -> listener.onPriceChangeConfirmationResult(UNAVAILABLE));
	}

	@Override
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		// These queries answer OK with an empty list even when not connected; the real client
		// answers SERVICE_DISCONNECTED then.
		mainHandler.post(() -> listener.onProductDetailsResponse(OK, new ArrayList<>()));
	}

	@Override
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		mainHandler.post(() -> listener.onSkuDetailsResponse(OK, new ArrayList<>()));
	}

	@Override
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		mainHandler.post(() -> listener.onQueryPurchasesResponse(OK, new ArrayList<>()));
	}

	@Override
	public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
		queryPurchasesAsync((QueryPurchasesParams) null, listener);
	}

	@Override
	public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
		mainHandler.post(() -> listener.onPurchaseHistoryResponse(OK, new ArrayList<>()));
	}

	@Override
	public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
		queryPurchaseHistoryAsync((QueryPurchaseHistoryParams) null, listener);
	}
}
