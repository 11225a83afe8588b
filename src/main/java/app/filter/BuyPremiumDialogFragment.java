/*
 * Shows a subscription purchase screen using the billing client and prices stored on the
 * application object. On creation it hides any plan row (week, month, year) whose price is empty,
 * preselects the first one that has a price, and wires the subscribe button and ten numbered
 * buttons. The selected plan index is shared between the row click handlers and onSubscribeClick,
 * which starts a billing flow from stored SkuDetails. The numbered buttons take a different path:
 * they query product details by catalog position, and the flow launches from that asynchronous
 * result. Closing removes the fragment, and if premium status turned on while it was open, it also
 * restarts the main activity with clear-top.
 */
package app.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.store.ProductCatalog;
import utils.AdHelper;
import cas.happy.birthday.photo.frames.R;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BuyPremiumDialogFragment extends Fragment {
    private FragmentActivity activity;

    /**
     * Premium status captured when the view is created; closeDialog compares it with the current
     * status to tell whether a purchase completed while this screen was open.
     */
    private boolean isPremium;
    private MainApplication app;
    /**
     * Plan index: 0 is week, 1 is month, 2 is year. onSubscribeClick reads it, and any other value
     * launches nothing.
     */
    private int selectedPlan = 0;

    /**
     * Button n buys the product at catalog position n-1 through purchaseSubscription, independent
     * of selectedPlan.
     */
    private Button button1, button2, button3, button4, button5;
    private Button button6, button7, button8, button9, button10;
    private LinearLayout weekLayout, monthLayout, yearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View buyPremiumDialogView = inflater.inflate(R.layout.fragment_buy_premium_dialog2, container, false);

        activity = getActivity();
        // The cast requires the application class to be MainApplication; any other class throws
        // ClassCastException here.
        app = (MainApplication) activity.getApplication();

        isPremium = AdHelper.isPremium(activity);

        // Close
        buyPremiumDialogView.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(this::onCancelClick);
        // Taps on the root background also close the screen; taps handled by a clickable child do
        // not reach this listener.
        buyPremiumDialogView.setOnClickListener(this::onBackgroundClick);

        // Without a billing client no purchase can start, so the price block is hidden and only
        // the close paths stay active. The button and layout fields stay null, but every method
        // that uses them is reached only from listeners set in the else branch.
        if (app.billingClient == null) {
            buyPremiumDialogView.findViewById(R.id.ll_premium_price).setVisibility(View.GONE);
            Toast.makeText(activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();

        } else {
            // Button payments
            button1 = buyPremiumDialogView.findViewById(R.id.button1);
            button2 = buyPremiumDialogView.findViewById(R.id.button2);
            button3 = buyPremiumDialogView.findViewById(R.id.button3);
            button4 = buyPremiumDialogView.findViewById(R.id.button4);
            button5 = buyPremiumDialogView.findViewById(R.id.button5);
            button6 = buyPremiumDialogView.findViewById(R.id.button6);
            button7 = buyPremiumDialogView.findViewById(R.id.button7);
            button8 = buyPremiumDialogView.findViewById(R.id.button8);
            button9 = buyPremiumDialogView.findViewById(R.id.button9);
            button10 = buyPremiumDialogView.findViewById(R.id.button10);

            // Passed into each row listener so that changing the plan also rewrites the trial and
            // price description.
            TextView txtPremiumPriceDes = buyPremiumDialogView.findViewById(R.id.txt_premium_price_des);

            // Subscribe
            weekLayout = buyPremiumDialogView.findViewById(R.id.ll_premium_week);
            weekLayout.setOnClickListener((v) -> selectWeekPlan(txtPremiumPriceDes, v));
            monthLayout = buyPremiumDialogView.findViewById(R.id.ll_premium_month);
            monthLayout.setOnClickListener((v) -> selectMonthPlan(txtPremiumPriceDes, v));
            yearLayout = buyPremiumDialogView.findViewById(R.id.ll_premium_year);
            yearLayout.setOnClickListener((v) -> selectYearPlan(txtPremiumPriceDes, v));

            // Subscribe Button
            Button btnSubscribe = buyPremiumDialogView.findViewById(R.id.btn_buy_premium_subscribe);
            btnSubscribe.setOnClickListener((v) -> onSubscribeClick(v));

            // Price; the first available plan is preselected
            boolean priceShown = false;
            // Preselection falls through week, month, year. For example, an empty weekly price
            // with a monthly price of "$4.99" hides the week row, selects plan 1, shows
            // "$4.99/month", and leaves the year row visible but unselected.
            if (!TextUtils.isEmpty(app.weeklyPrice)) {
                TextView txtPremiumPriceWeek = buyPremiumDialogView.findViewById(R.id.txt_premium_price_week);
                txtPremiumPriceWeek.setText(app.weeklyPrice);

                showPriceText(txtPremiumPriceDes, app.weeklyPrice + "/week");
                selectedPlan = 0;
                weekLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
                priceShown = true;
            } else {
                weekLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(app.monthlyPrice)) {
                TextView textView = buyPremiumDialogView.findViewById(R.id.txt_premium_price_month);
                textView.setText(app.monthlyPrice);
                if (!priceShown) {
                    showPriceText(txtPremiumPriceDes, app.monthlyPrice + "/month");
                    selectedPlan = 1;
                    monthLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
                }
                // Set even when month was not the first choice, so the year block below never
                // overrides an earlier preselection.
                priceShown = true;
            } else {
                monthLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(app.yearlyPrice)) {
                TextView textView = buyPremiumDialogView.findViewById(R.id.txt_premium_price_year);
                textView.setText(app.yearlyPrice);
                if (!priceShown) {
                    showPriceText(txtPremiumPriceDes, app.yearlyPrice + "/year");
                    selectedPlan = 2;
                    yearLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
                }
            } else {
                // If all three prices are empty, every row is hidden and selectedPlan stays 0, so
                // subscribing then looks up the weekly SkuDetails.
                yearLayout.setVisibility(View.GONE);
            }

            // These listeners bypass the plan rows entirely; each one passes a fixed catalog
            // position.
            button1.setOnClickListener((v) -> onButton1Click(v));
            button2.setOnClickListener((v) -> onButton2Click(v));
            button3.setOnClickListener((v) -> onButton3Click(v));
            button4.setOnClickListener((v) -> onButton4Click(v));

            button5.setOnClickListener((v) -> onButton5Click(v));
            button6.setOnClickListener((v) -> onButton6Click(v));
            button7.setOnClickListener((v) -> onButton7Click(v));
            button8.setOnClickListener((v) -> onButton8Click(v));
            button9.setOnClickListener((v) -> onButton9Click(v));
            button10.setOnClickListener((v) -> onButton10Click(v));
        }

        return buyPremiumDialogView;
    }

    /**
     * Takes no arguments, so the fragment reads everything it needs from the application object in
     * onCreateView.
     */
    public static BuyPremiumDialogFragment newInstance() {
        BuyPremiumDialogFragment fragment = new BuyPremiumDialogFragment();
        return fragment;
    }

    /**
     * Clears all three rows, including hidden ones, before the caller marks a single row as
     * selected, so at most one row shows the selected background.
     */
    private void resetPlanBackgrounds() {
        weekLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg));
        monthLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg));
        yearLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg));
    }

    /**
     * Builds "1 week trial then at " followed by textAndPrice, colouring "1 week" with
     * premium_price_des1 and the price part with premium_price_des2. For example, "$29.99/year"
     * becomes "1 week trial then at $29.99/year"; the trial wording is the same for every plan.
     */
    private void showPriceText(TextView textView, String textAndPrice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString str1 = new SpannableString("1 week");
        // EXCLUSIVE_EXCLUSIVE keeps text appended right after this span, " trial then at ", from
        // inheriting its colour.
        str1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.premium_price_des1)), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(str1);

        builder.append(" trial then at ");

        SpannableString str2 = new SpannableString(textAndPrice);
        str2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.premium_price_des2)), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(str2);

        // The SPANNABLE buffer type keeps the colour spans on the displayed text.
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * The view argument is unused; the index, highlight and description all follow the tapped row.
     */
    private void selectWeekPlan(TextView txtPremiumPriceDes, View view) {
        selectedPlan = 0;
        resetPlanBackgrounds();
        weekLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));

        showPriceText(txtPremiumPriceDes, app.weeklyPrice + "/week");
    }

    private void selectMonthPlan(TextView txtPremiumPriceDes, View view) {
        selectedPlan = 1;
        resetPlanBackgrounds();
        monthLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));

        showPriceText(txtPremiumPriceDes, app.monthlyPrice + "/month");
    }

    private void selectYearPlan(TextView txtPremiumPriceDes, View view) {
        selectedPlan = 2;
        resetPlanBackgrounds();
        yearLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));

        showPriceText(txtPremiumPriceDes, app.yearlyPrice + "/year");
    }

    private void onCancelClick(View view) {
        closeDialog();
    }

    private void onBackgroundClick(View view) {
        closeDialog();
    }

    /**
     * Each plan maps to a fixed SKU key in skuDetailsMap. If that key has no entry, the tap does
     * nothing and shows no message.
     */
    private void onSubscribeClick(View view) {
        if (selectedPlan == 0) {
            SkuDetails skuDetails = app.skuDetailsMap.get("remove_ad_weekly");
            if (skuDetails != null) {
                BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                app.billingClient.launchBillingFlow(activity, purchaseParams.build());
            }
        } else if (selectedPlan == 1) {
            SkuDetails skuDetails = app.skuDetailsMap.get("remove_ad_monthly");
            if (skuDetails != null) {
                BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                app.billingClient.launchBillingFlow(activity, purchaseParams.build());
            }
        } else if (selectedPlan == 2) {
            SkuDetails skuDetails = app.skuDetailsMap.get("remove_ad_yearly");
            if (skuDetails != null) {
                BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                app.billingClient.launchBillingFlow(activity, purchaseParams.build());
            }
        }
    }

    private void onButton1Click(View view) {
        purchaseSubscription(0);
    }

    private void onButton2Click(View view) {
        purchaseSubscription(1);
    }

    private void onButton3Click(View view) {
        purchaseSubscription(2);
    }

    private void onButton4Click(View view) {
        purchaseSubscription(3);
    }

    private void onButton5Click(View view) {
        purchaseSubscription(4);
    }

    private void onButton6Click(View view) {
        purchaseSubscription(5);
    }

    private void onButton7Click(View view) {
        purchaseSubscription(6);
    }

    private void onButton8Click(View view) {
        purchaseSubscription(7);
    }

    private void onButton9Click(View view) {
        purchaseSubscription(8);
    }

    private void onButton10Click(View view) {
        purchaseSubscription(9);
    }

    /**
     * position indexes ProductCatalog.familyProductIds. The query asks for exactly one product of
     * type "subs", and its listener runs later with the result.
     */
    void purchaseSubscription(int position) {
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(ProductCatalog.familyProductIds.get(position))
                        .setProductType("subs")
                        .build()
        );
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        app.billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // Nothing is offered under that id: there is nothing to buy.
                if (list.isEmpty()) {
                    return;
                }
                // Only one product id was requested, so the first entry is the matching product.
                ProductDetails purchase = list.get(0);
                purchaseSkuDetails(purchase);
            }
        });
    }

    /**
     * Starts a one-product purchase using the first subscription offer's token, so which offer is
     * bought depends on the order the billing library returns offers in.
     */
    void purchaseSkuDetails(ProductDetails purchase) {
        ArrayList<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
        products.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(purchase)
                .setOfferToken(purchase.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build()
        );

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(products)
                .build();
        // The flow is launched on the host activity captured in onCreateView.
        app.billingClient.launchBillingFlow(activity, params);

        // Logged right after the launch request, whatever the flow later returns; it does not mean
        // the purchase completed.
        Log.d("TAG", "Purchase is " + purchase.getProductId());
    }

    /**
     * Always returns true. The removal is committed as a fragment transaction rather than run
     * immediately.
     */
    public boolean closeDialog() {
        // Only a change from non-premium at creation to premium now restarts MainActivity;
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to the front and clears the
        // activities above it.
        if (!isPremium && AdHelper.isPremium(activity)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }
}
