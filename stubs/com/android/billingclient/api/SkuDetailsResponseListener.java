package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (com.android.billingclient, not served): receives the answer of BillingClient.querySkuDetailsAsync.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
