/*
 * Handles the owned-purchases answer on the restore path. The first purchase in the list goes
 * through InAppPurchase.handlePurchase, and an empty list reports failure code 2.
 */
package com.pelrorel.easycast.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final RestoreStateListener restoreListener;

    public PurchaseQueryListener(
            RestoreStateListener billingListener) {
        this.restoreListener = billingListener;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // The outcome depends on the list alone. Later entries are ignored, so with several owned
        // products only the first one returned decides the restore result.
        if (!purchases.isEmpty()) {
            this.restoreListener.purchase.handlePurchase(purchases.get(0));
        } else if (this.restoreListener.purchase.hasDelegate()) {
            this.restoreListener.purchase.delegate.get().inAppPurchaseDidComplete(false, 2);
        }
    }
}
