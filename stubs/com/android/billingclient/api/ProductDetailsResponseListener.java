package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (com.android.billingclient, not served): receives the answer of BillingClient.queryProductDetailsAsync.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
