package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (com.android.billingclient, not served): receives the purchases that billing reports.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
