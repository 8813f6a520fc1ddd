/*
 * Receives a billing result together with an untyped list of purchases.
 */
package app.core;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchaseListener {
    void onPurchasesUpdated(BillingResult billingResult, List purchases);
}
