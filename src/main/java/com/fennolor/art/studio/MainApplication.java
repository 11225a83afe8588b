/*
 * Sets up the process-wide libraries in onCreate and connects the Play Billing client. Once the
 * connection is OK, it queries the three remove-ad subscriptions and caches their SkuDetails and
 * formatted prices for the premium screens. Purchase updates arrive through the client listener,
 * and any purchased item turns premium on through AdHelper. instance gives code without a context
 * access to this object.
 */
package com.fennolor.art.studio;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.AdHelper;

/**
 * The app object. It sets up Picasso, Firebase and the Facebook SDK (whose own start-up providers
 * may not run), owns the Play Billing client and keeps the prices and SkuDetails of the remove-ad
 * subscriptions. A purchase that billing reports turns premium on.
 */
public class MainApplication extends Application {
    /** The running app, for code that has no context of its own (the startup loader). */
    public static MainApplication instance;
    /** Set once billing is connected; null while it is not (the premium screens then say so). */
    public BillingClient billingClient;
    /**
     * The prices stay empty until the SKU query succeeds, and stay empty for any SKU the store
     * does not return.
     */
    public String weeklyPrice = "";
    public String monthlyPrice = "";
    public String yearlyPrice = "";
    /**
     * Keyed by SKU string; it is filled only from the query callback, and entries are added, never
     * removed.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // setSingletonInstance throws if a singleton already exists; it is caught so that a second
        // onCreate in the same process does not crash.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // this process set it up already
        }
        FirebaseApp.initializeApp(this);
        try {
            FacebookSdk.sdkInitialize(this);
        } catch (RuntimeException noFacebookSettings) {
            // as Facebook's own start-up provider does, the app runs on without the Facebook SDK
        }

        // The purchase listener is set before the connection starts, so updates that arrive early
        // still reach onPurchasesUpdated.
        BillingClient client = BillingClient.newBuilder(this)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The field is published only on OK, so billingClient stays null after a failed
                // setup, and loadSubscriptions always runs with a connected client.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient = client;
                    loadSubscriptions();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect clears the field but keeps the cached prices and SkuDetails.
                billingClient = null;
            }
        });
    }

    private void loadSubscriptions() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList("remove_ad_weekly", "remove_ad_monthly", "remove_ad_yearly"))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // The result arrives asynchronously; on an error or a null list, the map and prices keep
        // their earlier values.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
            weeklyPrice = priceOf("remove_ad_weekly");
            monthlyPrice = priceOf("remove_ad_monthly");
            yearlyPrice = priceOf("remove_ad_yearly");
        });
    }

    /**
     * Returns "" rather than null when the SKU is not cached, so the price fields are never null.
     */
    private String priceOf(String sku) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        return skuDetails == null ? "" : skuDetails.getPrice();
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only PURCHASED items count; in this class premium is only ever set to true, never
            // back to false.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AdHelper.setPremium(this, true);
            }
        }
    }
}
