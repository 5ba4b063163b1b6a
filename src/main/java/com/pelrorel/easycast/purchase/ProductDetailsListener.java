/*
 * Turns the answer to the product-details query into a launched billing flow. If no flow can be
 * launched, it reports failure code 2 to the delegate.
 */
package com.pelrorel.easycast.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final InAppPurchase purchase;

    public ProductDetailsListener(InAppPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onProductDetailsResponse(
            BillingResult billingResult,
            QueryProductDetailsResult queryProductDetailsResult) {

        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

        // Only the first details entry is used, because PurchaseStartListener asks for a single
        // product. An empty list counts as a failure even when the response is OK.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && !productDetailsList.isEmpty()) {
                ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
                list.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetailsList.get(0))
                                .build());

                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build();

                // Launching needs the Activity stored in InAppPurchase. The outcome of the
                // purchase itself arrives later through PurchasesUpdatedListenerImpl, not here.
                int launchResponseCode = purchase.billingClient.launchBillingFlow(purchase.activity, billingFlowParams)
                                .getResponseCode();
                // A successful launch returns without reporting. A non-OK query, an empty list or
                // a failed launch all fall through to the code 2 report below.
                if (launchResponseCode == BillingClient.BillingResponseCode.OK) {
                    return;
                }
        }

        if (purchase.hasDelegate()) {
            purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
        }
    }
}
