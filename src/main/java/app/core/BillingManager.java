package app.core;

import com.cylenex.autosync.util.AppContext;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import kotlin.text.Charsets;

/**
 * Connects to the billing service on construction and caches product details by product id.
 * Subclasses supply the in-app and subscription ids and the Base64 public key used to check
 * purchase signatures.
 */
abstract public class BillingManager implements PurchasesUpdatedListener {

	public static final String[] ultimateSkus = {"ultimate", "ultimate_pro"};

	public final BillingClient billingClient;
	/**
	 * Stays true after a disconnect while clientReady drops to false; ensureReady uses that
	 * difference to decide whether to reconnect.
	 */
	public final AtomicBoolean serviceConnected = new AtomicBoolean(false);
	public final AtomicBoolean clientReady = new AtomicBoolean(false);

	public final HashMap<String, ProductDetails> inappDetails = new HashMap<>();
	public final HashMap<String, ProductDetails> subsDetails = new HashMap<>();

	protected abstract List<String> getInappProductIds();
	protected abstract List<String> getSubsProductIds();
	protected abstract String getPublicKey();
	public abstract void onPurchasesProcessed(List<Purchase2> purchases);

	public static abstract class ProductTypeBase {
	}

	public BillingManager() {
		billingClient = new PlayStoreStandIn();
		startConnection();
	}

	/**
	 * Returns false without launching if the client is not ready, the details for this id are not
	 * loaded yet, or a subscription has no offer. True only means the flow started, not that
	 * anything was bought.
	 */
	public final boolean launchPurchaseFlow(final Activity activity, final String productId) {
		FileLogger.debug("Launch purchase flow for {}", productId);
		if (!ensureReady()) {
			FileLogger.error("Not ready to initiate purchase flow for {}", productId);
			return false;
		}
		ProductDetails productDetails = getProductDetails(productId);

		if (productDetails == null) {
			FileLogger.error("Can't find ProductDetails for '{}'", productId);
			return false;
		}

		var productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
		// Subscriptions need an offer token; the first offer in the list is always the one used.
		if (TextUtils.equals(productDetails.getProductType(), "subs")) {
			var offerList = productDetails.getSubscriptionOfferDetails();
			if (offerList == null || offerList.isEmpty()) {
				FileLogger.error("Can't launch purchase flow, no subscription offer");
				return false;
			}
			final var offerToken = offerList.get(0).getOfferToken();
			productDetailsParamsList.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails)
					.setOfferToken(offerToken)
					.build());
		} else {
			productDetailsParamsList.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails)
					.build());
		}

		final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
			.setProductDetailsParamsList(productDetailsParamsList)
			.build();

		// Launch the billing flow
		final BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
		final int responseCode = launchResult.getResponseCode();
		if (responseCode != BillingClient.BillingResponseCode.OK) {
			FileLogger.error("Failed to launch purchase flow: responseCode={}", responseCode);
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when not ready. After a disconnect this call starts a reconnection, and the
	 * reload then happens from the setup callback instead.
	 */
	public final void loadPurchasesAndDetails() {
		if (!ensureReady()) {
			FileLogger.debug("Not ready to load purchases and product details from Google");
			return;
		}
		queryPurchases();
		queryInappDetails();
		querySubsDetails();
	}

	private void startConnection() {
		// Both flags are cleared before connecting so no caller sees the client as ready during
		// setup. A non-OK setup result leaves both false.
		serviceConnected.set(false);
		clientReady.set(false);
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(final BillingResult result) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					serviceConnected.set(true);
					clientReady.set(true);
					loadPurchasesAndDetails();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Only clientReady is cleared, so the next ensureReady call reconnects.
				clientReady.set(false);
			}
		});
	}

	/**
	 * Reconnects only after an earlier successful setup followed by a disconnect. If setup never
	 * succeeded it returns false without starting a new connection.
	 */
	private boolean ensureReady() {
		var ready = serviceConnected.get();

		// Do a connection, if necessary
		if (ready && !clientReady.get()) {
			startConnection();
			ready = false;
		}
		return ready;
	}

	private void queryInappDetails() {
		FileLogger.debug("Loading inapp product details from Google");
		final var productList = new ArrayList<QueryProductDetailsParams.Product>();
		for (var productId : getInappProductIds()) {
			productList.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(productId)
				.setProductType(BillingClient.ProductType.INAPP)
				.build());
		}

		final var params = QueryProductDetailsParams.newBuilder()
			.setProductList(productList)
			.build();

		billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
			int responseCode = result.getResponseCode();
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				FileLogger.debug("Product inapp details loaded from Google");
				// The map is rebuilt under its own lock, so getProductDetails never sees it half
				// filled. An OK result with no products leaves it empty.
				synchronized (inappDetails) {
					inappDetails.clear();
					for (var productDetails : productDetailsList) {
						inappDetails.put(productDetails.getProductId(), productDetails);
					}
				}
				// Posted after the map update, so subscribers already see the new details.
				EventBus.getDefault().post(new InappDetailsLoadedEvent());
			} else {
				FileLogger.error("Failed to load inapp details from Google: responseCode={}", responseCode);
			}
		});
	}

	private void queryPurchases() {
		FileLogger.debug("Loading purchases from Google");
		// The in-app and subscription queries run independently. handlePurchases can run twice, in
		// either order, and each run reports the whole store.
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
			.setProductType(BillingClient.ProductType.INAPP)
			.build(), (billingResult, purchasesList) -> {
				var responseCode = billingResult.getResponseCode();
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					FileLogger.debug("Inapp purchases loaded from Google");
					handlePurchases(purchasesList);
				} else {
					FileLogger.error("Failed to load inapp purchases from Google: responseCode={}", responseCode);
				}
			});
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
			.setProductType(BillingClient.ProductType.SUBS)
			.build(), (billingResult, purchasesList) -> {
				var responseCode = billingResult.getResponseCode();
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					FileLogger.debug("Subs purchases loaded from Google");
					handlePurchases(purchasesList);
				} else {
					FileLogger.error("Failed to load subs purchases from Google: responseCode={}", responseCode);
				}
			});
	}

	private void querySubsDetails() {
		var productIds = getSubsProductIds();
		// With no subscription ids nothing is queried and no SubsDetailsLoadedEvent is posted.
		if (productIds.isEmpty()) {
			return;
		}

		FileLogger.debug("Loading subs product details from Google");

		final var productList = new ArrayList<QueryProductDetailsParams.Product>();
		for (var productId : productIds) {
			productList.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(productId)
				.setProductType(BillingClient.ProductType.SUBS)
				.build());
		}

		final var params = QueryProductDetailsParams.newBuilder()
			.setProductList(productList)
			.build();

		billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				FileLogger.debug("Product subs details loaded from Google");
				synchronized (subsDetails) {
					subsDetails.clear();
					for (var item : productDetailsList) {
						subsDetails.put(item.getProductId(), item);
					}
				}
				EventBus.getDefault().post(new SubsDetailsLoadedEvent());
			} else {
				FileLogger.error("Failed to load subs details from Google: responseCode={}", result.getResponseCode());
			}
		});
	}

	private boolean verifyPurchase(final String originalJson, final String signature) {
		try {
			// An invalid public key surfaces as IOException and counts as a failed check.
			return SignatureVerifier.verify(Companion, getPublicKey(), originalJson, signature);
		}
		catch (final IOException e) {
			FileLogger.error("Got an exception trying to validate a purchase: " + e);
			return false;
		}
	}

	/**
	 * A purchase is stored only after passing the signature, PURCHASED-state and order-id checks.
	 * Rejected purchases are skipped, not removed from the store.
	 */
	private void handlePurchases(final List<Purchase> purchases) {
		for (var purchase : purchases) {
			var originalJson = purchase.getOriginalJson();
			var signature = purchase.getSignature();
			if (!verifyPurchase(originalJson, signature)) {
				FileLogger.warn("Got a purchase but bad signature {}", purchase);
				continue;
			}
			if (!purchase.isAcknowledged()) {
				FileLogger.debug("Got an unacknowledged purchase {}", purchase);
				var acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken())
					.build();
				billingClient.acknowledgePurchase(acknowledgeParams, result -> {
					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						FileLogger.debug("Purchase {} acknowledged", purchase);
					} else {
						FileLogger.warn("Failed to acknowledge purchase {}, response code = {}", purchase, result.getResponseCode());
					}
				});
			} else {
				FileLogger.verbose("Got an acknowledged purchase {}", purchase);
			}
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				FileLogger.warn("Got a purchase but state is not PURCHASED {}", purchase);
				continue;
			}
			String orderId = purchase.getOrderId();
			String firstPrefix = new String(new byte[]{71, 80, 65, 46}, Charsets.UTF_8);
			String secondPrefix = new String(new byte[]{49, 50, 57, 57, 57, 55}, Charsets.UTF_8);
			// Orders with an id must match one of the expected id prefixes
			if (!TextUtils.isEmpty(orderId)) {
				if (!kotlin.text.StringsKt.startsWith(orderId, firstPrefix, false) &&
					!kotlin.text.StringsKt.startsWith(orderId, secondPrefix, false)) {
					FileLogger.warn("Got a purchase? {}", purchase);
					continue;
				}
			}
			Purchase2.store.add(purchase);
		}
		// Called with the full store, even when the incoming list is empty or every purchase was
		// rejected.
		onPurchasesProcessed(Purchase2.store.getPurchases());
	}

	/**
	 * Returns null when no price is available. For a subscription it is the first pricing phase of
	 * the first offer.
	 */
	public final String getPrice(ProductDetails productDetails) {
		if (TextUtils.equals(productDetails.getProductType(), "subs")) {
			var offerList = productDetails.getSubscriptionOfferDetails();
			if (offerList == null || offerList.isEmpty()) {
				return null;
			}
			var pricingPhaseList = offerList.get(0).getPricingPhases().getPricingPhaseList();
			if (pricingPhaseList.isEmpty()) {
				return null;
			}
			return pricingPhaseList.get(0).getFormattedPrice();
		}

		var oneTimePhase = productDetails.getOneTimePurchaseOfferDetails();
		return oneTimePhase == null ? null : oneTimePhase.getFormattedPrice();
	}

	/**
	 * In-app details take precedence when an id appears in both maps.
	 */
	public final ProductDetails getProductDetails(String productId) {
		synchronized (inappDetails) {
			var details = inappDetails.get(productId);
			if (details != null) {
				return details;
			}
		}
		synchronized (subsDetails) {
			return subsDetails.get(productId);
		}
	}

	/**
	 * Writes only when no positive value is stored yet; a non-positive day count is ignored. The
	 * value is stored times 13, so 7 days is stored as 91.
	 */
	public final void setFreeTrialDays(int days) {
		if (days > 0) {
			final SharedPreferences prefs = AppContext.getPreferences();
			if (prefs.getInt("ftd", -1) <= 0) {
				prefs.edit().putInt("ftd", days * 13).apply();
			}
		}
	}

	/**
	 * A missing or non-positive entry is reset to 14 days, stored as 182. Integer division
	 * applies, so a stored 100 reads back as 7.
	 */
	public final int getFreeTrialDays() {
		final SharedPreferences prefs = AppContext.getPreferences();
		var stored = prefs.getInt("ftd", -1);
		if (stored <= 0) {
			prefs.edit().putInt("ftd", 14 * 13).apply();
			return 14;  // default to 2 weeks
		}
		return stored / 13;
	}

	@Override
	public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
		FileLogger.debug("onPurchasesUpdated: responseCode={}", result.getResponseCode());

		// Codes not listed here are only logged by the line above. An OK result with null
		// purchases posts no event.
		switch (result.getResponseCode()) {
			case BillingClient.BillingResponseCode.OK -> {
				if (purchases != null) {
					handlePurchases(purchases);
					EventBus.getDefault().post(new PurchasesUpdatedEvent());
				}
			}
			case BillingClient.BillingResponseCode.USER_CANCELED -> FileLogger.error("onPurchasesUpdated: user canceled purchase flow");
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> FileLogger.error("onPurchasesUpdated: item already owned");
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
				BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
				BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
				BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
				BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> EventBus.getDefault().post(new BillingErrorEvent());
		}
	}

	public static final class SignatureVerifier {
		/**
		 * Takes the instance explicitly; callers pass Companion.
		 */
		public static boolean verify(final SignatureVerifier verifier, final String publicKey, final String originalJson, final String signature) throws IOException {
			return verifier.verifyData(publicKey, originalJson, signature);
		}

		private PublicKey decodePublicKey(final String base64PublicKey)
			throws IOException
		{
			try {
				var decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
				var keyFactory = KeyFactory.getInstance("RSA");
				return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
			} catch (NoSuchAlgorithmException e) {
				// "RSA" is guaranteed to be available.
				throw new RuntimeException(e);
			} catch (InvalidKeySpecException e) {
				String msg = "Invalid key specification: " + e;
				FileLogger.error(msg, e);
				throw new IOException(msg);
			}
		}

		/**
		 * Verifies that the signature from the server matches the computed signature on the data. Returns true if
		 * the data is correctly signed.
		 *
		 * @param publicKey  public key associated with the developer account
		 * @param signedData signed data from server
		 * @param signature  server signature
		 * @return true if the data and signature match
		 */
		private boolean verifySignature(final PublicKey publicKey, final String signedData, final String signature) {
			// Step 1a: Decode the signature using Base64 from String to byte[]
			byte[] decodedSignature;
			try {
				decodedSignature = Base64.decode(signature, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				FileLogger.error("Base64 decoding failed.", e);
				return false;
			}

			// Step 1b: Get bytes of the data
			try {
				// Step 2: Compute the signature
				var sig = Signature.getInstance("SHA1withRSA");
				sig.initVerify(publicKey);

				// Must be the exact JSON string that was signed; any reformatting makes
				// verification fail.
				sig.update(signedData.getBytes(StandardCharsets.UTF_8));

				// Step 3: Compare the computed signature to the decoded signature
				if (!sig.verify(decodedSignature)) {
					FileLogger.error("Signature verification failed.");
					return false;
				}
				return true;
			} catch (NoSuchAlgorithmException e) {
				FileLogger.error("No such algorithm", e);
			} catch (InvalidKeyException e) {
				FileLogger.error("Invalid key specification", e);
			} catch (SignatureException e) {
				FileLogger.error("Signature exception", e);
			}
			return false;
		}

		/**
		 * Verifies the signed data against the Base64 encoded RSA public key.
		 *
		 * @param publicKey Base64 encoded public key
		 * @param signedData Signed data
		 * @param signature Signature
		 * @return true if the data is valid
		 * @throws IOException if the public key is invalid
		 */
		private boolean verifyData(final String publicKey, final String signedData, final String signature)
			throws IOException
		{
			// Null or empty inputs fail before the key is decoded, so a missing key yields false
			// rather than IOException.
			if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
				FileLogger.warn("Purchase verification failed: missing data.");
				return false;
			}

			return verifySignature(decodePublicKey(publicKey), signedData, signature);
		}
	}

	public static final class InappDetailsLoadedEvent {
	}

	public static final class SubsDetailsLoadedEvent {
	}

	public static final class PurchasesUpdatedEvent {
	}

	public static final class BillingErrorEvent {
	}

	/**
	 * Shared instance passed to SignatureVerifier.verify by verifyPurchase.
	 */
	public static final SignatureVerifier Companion = new SignatureVerifier();

	public abstract static class PurchaseBase {
	}
}
