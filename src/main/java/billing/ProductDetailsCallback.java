package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * The product details answer of a billing query, under the name the shop screens use; it is a
 * billing ProductDetailsResponseListener.
 */
public interface ProductDetailsCallback extends ProductDetailsResponseListener {
    void onProductDetails(BillingResult billingResult, List<ProductDetails> productDetailsList);

    @Override
    default void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        onProductDetails(billingResult, productDetailsList);
    }
}
