package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (com.android.billingclient, not served): the result of BillingClient.startConnection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
