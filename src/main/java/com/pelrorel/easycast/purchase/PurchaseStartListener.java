/*
 * Connection callback for the buy path. Once the billing service is ready, it asks for the details
 * of the single in-app product named by productId, and ProductDetailsListener continues from
 * there. A failed setup or a dropped connection reports failure code 2.
 */
package com.pelrorel.easycast.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;

public final class PurchaseStartListener implements BillingClientStateListener {
    public final InAppPurchase purchase;
    public final String productId;

    public PurchaseStartListener(InAppPurchase purchase, String productId) {
        this.purchase = purchase;
        this.productId = productId;
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // No reconnection is tried here; the delegate just hears failure code 2.
        if (purchase.hasDelegate()) {
            purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<>();

            // The list holds exactly one product, which is why ProductDetailsListener reads index
            // 0. If the ID has no INAPP details, the returned list is empty and code 2 is
            // reported.
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(list)
                            .build();

            // A new ProductDetailsListener is made per query, and it shares this listener's
            // InAppPurchase.
            purchase.billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams, new ProductDetailsListener(purchase));
        } else if (purchase.hasDelegate()) {
            purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
        }
    }
}
