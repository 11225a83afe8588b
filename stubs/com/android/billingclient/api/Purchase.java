package com.android.billingclient.api;

/**
 * Stand-in for Play Billing (com.android.billingclient, not served): a purchase that billing reports (only a test's own call reports one).
 */
public class Purchase {
    private final int purchaseState;

    Purchase(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
