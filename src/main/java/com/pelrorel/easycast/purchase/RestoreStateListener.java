/*
 * Connection callback for the restore path. After a successful setup, it queries the owned INAPP
 * purchases and hands the answer to PurchaseQueryListener. That listener reaches the InAppPurchase
 * through this object's purchase field. A failed setup or a disconnect reports failure code 2.
 */
package com.pelrorel.easycast.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

public final class RestoreStateListener implements BillingClientStateListener {
    public final InAppPurchase purchase;

    public RestoreStateListener(InAppPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onBillingServiceDisconnected() {
        if (purchase.hasDelegate()) {
            purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The query parameters carry only the product type, so the answer lists every owned
            // in-app purchase, whatever product was asked for.
            purchase.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
                new PurchaseQueryListener(this)
            );
        } else if (purchase.hasDelegate()) {
            purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
        }
    }
}
