/*
 * Tests the upgrade screen under Robolectric, each test starting from a fresh process state made
 * by Screens.start. The screen is reached the way a user would reach it, through the broadcast
 * screen's menu. Billing outcomes are produced by calling the purchase and restore listeners
 * directly with built BillingResult values. They are wired to the fragment's own purchaseManager,
 * so their effects land on the open screen. Results are read from the app singletons, the two
 * SharedPreferences files, the latest toast and the current navigation fragment.
 */
package com.pelrorel.easycast;

import static com.pelrorel.easycast.Screens.findText;
import static com.pelrorel.easycast.Screens.idle;
import static com.pelrorel.easycast.Screens.tap;
import static com.pelrorel.easycast.Screens.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pelrorel.easycast.purchase.PurchaseQueryListener;
import com.pelrorel.easycast.purchase.PurchasesUpdatedListenerImpl;
import com.pelrorel.easycast.purchase.RestoreStateListener;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UpgradeScreenTest {

    /**
     * topWindow here is the menu popup opened by the click, and tap climbs from the matched text
     * to a clickable ancestor or performs an AdapterView item click, so the menu row is hit
     * whichever kind of list it is.
     */
    private static UpgradeFragment openUpgrade(MainActivity activity) {
        Screens.openBroadcast(activity);
        activity.findViewById(R.id.button_menu).performClick();
        idle();
        tap(topWindow(), activity.getString(R.string.go_premium));
        return (UpgradeFragment) Screens.current(activity);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Idling first runs the posted UI work before checking. If no toast was shown since the last
     * reset, the latest toast text is null and the check is false.
     */
    private static boolean failureShown(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getString(R.string.purchase_fail).equals(ShadowToast.getTextOfLatestToast())
                && activity.findViewById(R.id.constraint_layout_progress).getVisibility() == View.INVISIBLE;
    }

    @Test
    public void listsThePremiumFeaturesWithCheckMarks() {
        MainActivity activity = Screens.start();
        openUpgrade(activity);
        View screen = activity.getWindow().getDecorView();
        int[] features = {R.string.enable_high_quality, R.string.enable_audio, R.string.cast_single_app,
                R.string.enable_hevc, R.string.remove_ads, R.string.price};
        for (int feature : features) {
            // findText gives the first shown TextView with exactly that text, and its parent is
            // taken as the row holding the check image. A feature whose text is not shown throws a
            // NullPointerException here.
            View row = (View) findText(screen, activity.getString(feature)).getParent();
            assertTrue(row.findViewById(R.id.image_view_check).isShown());
        }
    }

    @Test
    public void purchaseWithoutAStoreShowsTheFailure() {
        MainActivity activity = Screens.start();
        openUpgrade(activity);
        activity.findViewById(R.id.button_purchase).performClick();
        // The billing library finds no store and answers at once that billing is unavailable.
        assertTrue(failureShown(activity));
        assertFalse(AppSession.getInstance().isPremium);
    }

    @Test
    public void completedPurchaseTurnsOnPremiumAndAudio() throws Exception {
        MainActivity activity = Screens.start();
        UpgradeFragment fragment = openUpgrade(activity);
        activity.findViewById(R.id.button_purchase).performClick();
        Purchase bought = new Purchase("{\"productId\":\"easycast_go_premium\",\"purchaseToken\":\"token\","
                + "\"purchaseState\":0,\"acknowledged\":true}", "signature");
        // Passing a list with the purchase and code OK takes the path the store would report after
        // a completed buy.
        new PurchasesUpdatedListenerImpl(fragment.purchaseManager)
                .onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(bought));
        idle();

        assertTrue(AppSession.getInstance().isPremium);
        // Premium must also be saved, under the key premium in the AppSession preferences, not
        // only set in memory.
        assertTrue(activity.getSharedPreferences("AppSession", Context.MODE_PRIVATE).getBoolean("premium", false));
        assertTrue(activity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getBoolean("send-audio", false));
        assertTrue(Screens.current(activity) instanceof BroadcastFragment);
    }

    @Test
    public void cancelledPurchaseAndRestoreThatFindsNoneFail() {
        MainActivity activity = Screens.start();
        UpgradeFragment fragment = openUpgrade(activity);
        activity.findViewById(R.id.button_purchase).performClick();
        // The purchase click already shows the failure toast, because no store is found, so the
        // reset makes only the listener's own toast count.
        ShadowToast.reset();
        new PurchasesUpdatedListenerImpl(fragment.purchaseManager)
                .onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertTrue(failureShown(activity));

        activity.findViewById(R.id.button_restore).performClick();
        ShadowToast.reset();
        // A restore whose query succeeds with an empty list still counts as failed, and premium
        // stays off.
        new PurchaseQueryListener(new RestoreStateListener(fragment.purchaseManager))
                .onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
        assertTrue(failureShown(activity));
        assertFalse(AppSession.getInstance().isPremium);
    }

    @Test
    public void backReturnsToTheBroadcastScreen() {
        MainActivity activity = Screens.start();
        openUpgrade(activity);
        activity.findViewById(R.id.button_back).performClick();
        idle();
        assertTrue(Screens.current(activity) instanceof BroadcastFragment);
    }
}
