/*
 * Buys and restores one-time Google Play Billing products. It owns the BillingClient and hands
 * each request to a chain of listener objects that all hold this instance. purchaseProduct
 * connects, queries the product details and launches the billing flow. restoreProduct connects and
 * queries the owned purchases. Results reach the caller only through the weakly held delegate, so
 * it must be set before a call for the outcome to be seen.
 */
package com.pelrorel.easycast.purchase;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;

public class InAppPurchase {
    public interface InAppPurchaseDelegate {
        void inAppPurchaseDidComplete(boolean success, int errorCode);
    }

    public final Activity activity;
    public final BillingClient billingClient;

    /**
     * Held weakly so that a purchase in progress does not keep the delegate alive. Every report
     * first checks hasDelegate, because the referent may already be collected.
     */
    public WeakReference<InAppPurchaseDelegate> delegate;

    public static final String PRODUCT_GO_PREMIUM = "easycast_go_premium";

    public InAppPurchase(Activity activity) {
        this.activity = activity;
        // The update listener is fixed when the client is built, so every purchase update for this
        // client goes through PurchasesUpdatedListenerImpl. Pending purchases are enabled for
        // one-time products only.
        PurchasesUpdatedListenerImpl listener = new PurchasesUpdatedListenerImpl(this);
        billingClient = BillingClient.newBuilder(activity)
                .setListener(listener)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public final boolean hasDelegate() {
        return delegate != null && delegate.get() != null;
    }

    /**
     * Has three outcomes. A purchased item that is not yet acknowledged is acknowledged, and
     * AcknowledgeListener reports the result later. An item that is already acknowledged reports
     * success with code 0 at once. Any other state, such as PENDING, reports failure with code 3.
     */
    public final void handlePurchase(Purchase purchase) {
        AcknowledgeListener listener = new AcknowledgeListener(this);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
            else {
                if (hasDelegate()) {
                    delegate.get().inAppPurchaseDidComplete(true, 0);
                }
            }
        } else if (hasDelegate()) {
            delegate.get().inAppPurchaseDidComplete(false, 3);
        }
    }

    public void purchaseProduct(String productId) {
        // Each call starts a new connection with its own listener, which carries the product ID on
        // to the details query.
        PurchaseStartListener listener = new PurchaseStartListener(this, productId);
        billingClient.startConnection(listener);
    }

    public void restoreProduct(String productId) {
        // The restore query is not filtered by product, so it covers every owned in-app product.
        RestoreStateListener listener = new RestoreStateListener(this);
        billingClient.startConnection(listener);
    }

}
