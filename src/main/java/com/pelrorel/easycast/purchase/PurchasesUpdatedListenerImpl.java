/*
 * Receives every purchase update from the BillingClient built in InAppPurchase and routes it. An
 * OK result with a list sends each purchase through handlePurchase. A user cancel reports code 1,
 * and every other outcome reports code 2.
 */
package com.pelrorel.easycast.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class PurchasesUpdatedListenerImpl implements PurchasesUpdatedListener {

    public final InAppPurchase purchase;

    public PurchasesUpdatedListenerImpl(InAppPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onPurchasesUpdated(
            BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list fails this test, is not USER_CANCELED, and so ends in the
        // code 2 branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // When one update carries several purchases, the delegate can be called once per
            // purchase.
            for (Purchase purchase : purchases) {
                this.purchase.handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (this.purchase.hasDelegate()) {
                this.purchase.delegate.get().inAppPurchaseDidComplete(false, 1);
            }
        } else {
            if (this.purchase.hasDelegate()) {
                this.purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
            }
        }
    }
}
