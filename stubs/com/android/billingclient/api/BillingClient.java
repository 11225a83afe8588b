package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's BillingClient (com.android.billingclient, not served). It answers
 * unpaid: it connects, but offers no product and holds no purchase. A product query answers from
 * a table that only a test's own call (testAddProduct) fills, so it is empty otherwise;
 * launchBillingFlow opens nothing and never completes a purchase; a purchase reaches the app's
 * listener only when a test's own call (testReportPurchase) reports one. Answers are posted on the
 * main looper. The test hooks act on the latest client built (the app builds one per start).
 */
public class BillingClient {
    private static BillingClient latest;

    private final PurchasesUpdatedListener purchasesListener;
    private final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private String launchedProductId;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored, where Play Billing's builder requires it and keeps it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always answers OK and the service never disconnects, where Play Billing can report
        // failures such as an unavailable billing service.
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Opens no purchase screen: it only notes the product, and no purchase follows. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedProductId = params.productId();
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            ProductDetails details = products.get(sku);
            if (details != null && details.getProductType().equals(params.type)) {
                found.add(new SkuDetails(sku, details.price));
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Test hook: the store offers this product ("subs" or "inapp") at this formatted price. */
    public static void testAddProduct(String productId, String productType, String formattedPrice) {
        latest.products.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /** Test hook: the product whose purchase screen was last asked for, or null. */
    public static String testLaunchedProductId() {
        return latest.launchedProductId;
    }

    /** Test hook: the store reports a completed purchase to the app's listener. */
    public static void testReportPurchase() {
        BillingClient client = latest;
        post(() -> client.purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(new Purchase(Purchase.PurchaseState.PURCHASED))));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing; Play Billing's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks and keeps even a null listener, where Play Billing's build throws
         * when no purchases listener was set.
         */
        public BillingClient build() {
            latest = new BillingClient(listener);
            return latest;
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    public @interface SkuType {
        String SUBS = "subs";
    }
}
