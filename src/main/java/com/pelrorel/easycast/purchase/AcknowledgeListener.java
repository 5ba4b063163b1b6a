/*
 * Reports the result of acknowledging a purchase to the delegate of the owning InAppPurchase. An
 * OK response gives success with code 0, and any other response gives failure with code 2.
 */
package com.pelrorel.easycast.purchase;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

    public final InAppPurchase purchase;

    public AcknowledgeListener(InAppPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // When no delegate is set, or the weakly held one has been collected, the result is
        // dropped without any report.
        if (this.purchase.hasDelegate()) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                this.purchase.delegate.get().inAppPurchaseDidComplete(true, 0);
            } else {
                this.purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
            }
        }
    }
}
