/*
 * Offers ten one-time in-app products, one per button, and starts a Play Billing purchase for the
 * one tapped. onCreateView takes the shared billing client from MainApplication. Each tap passes a
 * fixed index into ProductCatalog.birthdayProductIds to purchaseItem, which queries that product's
 * details asynchronously and hands the first result to handlePurchase to open the purchase screen.
 * Premium state is read once when the view is built and again in closeShop, which compares the two
 * to decide whether to restart MainActivity before removing this fragment.
 */
package app.filter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetailsResponseListener;

import cas.happy.birthday.photo.frames.R;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;

import utils.AdHelper;

import java.util.ArrayList;
import java.util.List;

import app.store.ProductCatalog;

public class PremiumPurchaseFragment extends Fragment {

    private FragmentActivity activity;
    private MainApplication app;
    /**
     * Premium state captured when the view is created; closeShop compares it with the current
     * state to detect a purchase made while the shop was open.
     */
    private boolean isPremium;

    public static PremiumPurchaseFragment newInstance() {
        PremiumPurchaseFragment fragment = new PremiumPurchaseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View viewFrag = inflater.inflate(R.layout.shop_inapp_fragment, group, false);
        activity = getActivity();
        app = (MainApplication) activity.getApplication();
        isPremium = AdHelper.isPremium(activity);
        viewFrag.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(view -> onCancelClick(view));

        // Without a billing client nothing can be bought, so the price area is hidden, a toast is
        // shown and the view is returned early. The ten buy buttons are left without listeners, so
        // only cancel responds.
        if (app.billingClient == null) {
            viewFrag.findViewById(R.id.ll_premium_price).setVisibility(View.GONE);
            Toast.makeText(activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();
            return viewFrag;
        }
        // Button N maps to product index N-1, so button1 buys birthdayProductIds.get(0) and
        // button10 buys get(9); the list needs at least ten ids for every button to work.
        Button button1 = viewFrag.findViewById(R.id.button1);
        Button button2 = viewFrag.findViewById(R.id.button2);
        Button button3 = viewFrag.findViewById(R.id.button3);
        Button button4 = viewFrag.findViewById(R.id.button4);
        Button button5 = viewFrag.findViewById(R.id.button5);
        Button button6 = viewFrag.findViewById(R.id.button6);
        Button button7 = viewFrag.findViewById(R.id.button7);
        Button button8 = viewFrag.findViewById(R.id.button8);
        Button button9 = viewFrag.findViewById(R.id.button9);
        Button button10 = viewFrag.findViewById(R.id.button10);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(0);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(1);
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(2);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(3);
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(4);
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(5);
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(6);
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(7);
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(8);
            }
        });
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(9);
            }
        });
        return viewFrag;
    }

    private void onCancelClick(View view) {
        closeShop();
    }

    /**
     * Builds a one-product details query for the id at the given index and runs it on the shared
     * billing client. The index must lie within ProductCatalog.birthdayProductIds or get throws
     * before any query is sent. The purchase starts only once the asynchronous response arrives.
     */
    void purchaseItem(int item) {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<> ();
        // "inapp" marks a one-time product rather than a subscription, so the id is looked up
        // among in-app products.
        skuList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(ProductCatalog.birthdayProductIds.get(item))
                .setProductType("inapp")
                .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();
        app.billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                             List<ProductDetails> skuDetailsList) {
                // Process the result.
                // Nothing is offered under that id: there is nothing to buy.
                if (skuDetailsList.isEmpty()) {
                    return;
                }
                // Only one id was queried, so the first entry is the product that was asked for.
                ProductDetails skuDetails = skuDetailsList.get(0);
                handlePurchase(skuDetails);
            }
        });
    }

    /**
     * Wraps the fetched details in the single-entry list that BillingFlowParams requires and opens
     * the purchase screen over the host activity. launchBillingFlow only starts the flow, so the
     * purchase outcome does not come back through this method.
     */
    void handlePurchase(ProductDetails skuDetails){
        List<BillingFlowParams.ProductDetailsParams> details = new ArrayList<> ();
        details.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails)
                .build());
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(details)
                .build();
        app.billingClient.launchBillingFlow(activity, purchaseParams);

        // This runs right after the launch, so it records which product was offered, not that it
        // was bought.
        Log.d("TAG", "Purchase is " + skuDetails.getProductId());
    }

    /**
     * Removes this fragment from the host activity and always returns true. If the user was not
     * premium on opening but is now, MainActivity is started first with FLAG_ACTIVITY_CLEAR_TOP,
     * which clears any activities above an existing MainActivity in the task.
     */
    public boolean closeShop() {
        if(!isPremium) {
            if (AdHelper.isPremium(activity)) {
                Intent i = new Intent(activity, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }
}
