package com.pelrorel.easycast;

import static com.pelrorel.easycast.Screens.findText;
import static com.pelrorel.easycast.Screens.idle;
import static com.pelrorel.easycast.Screens.tap;
import static com.pelrorel.easycast.Screens.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.broadcast.AdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Waits for the ads SDK start, which runs on its own thread and ends on the main one. */
    private static void awaitAdsStart() throws InterruptedException {
        Screens.waitUntil(() -> MainActivity.isMobileAdsInitialize);
    }

    @Test
    public void consentStartsTheAdsOnceAndTheShownBroadcastScreenLoadsThem() throws Exception {
        MainActivity activity = Screens.start();
        awaitAdsStart();
        assertTrue(activity.adStartedOnce.get());

        // The SDK start ended before the Broadcast screen showed: the screen shows no ad until
        // the next start of the activity reaches it.
        MainActivity.isMobileAdsInitialize = false;
        Screens.openBroadcast(activity);
        assertNull(BroadcastFragment.AD_VIEW_BANNER);
        activity.recreate();
        awaitAdsStart();
        assertNotNull(BroadcastFragment.AD_VIEW_BANNER);
    }

    @Test
    public void broadcastScreenShowsABannerUnderStartAndPreloadsAnInterstitial() throws Exception {
        MainActivity activity = Screens.start();
        awaitAdsStart();
        Screens.openBroadcast(activity);
        View banner = BroadcastFragment.AD_VIEW_BANNER;
        assertSame(activity.findViewById(R.id.constraint_layout_broadcast), banner.getParent());
        assertNotNull(findText(banner, "Ad"));
        assertTrue(banner.getTop() >= activity.findViewById(R.id.button_start).getBottom());
        assertNotNull(BroadcastFragment.INTERSTITIAL_AD);
        // English is a supported locale: no rewarded ad is preloaded.
        assertNull(BroadcastFragment.rewardedAd);
    }

    @Test
    public void aRecreatedActivityShowsABannerOfItsOwn() throws Exception {
        MainActivity activity = Screens.start();
        awaitAdsStart();
        Screens.openBroadcast(activity);
        activity.recreate();
        idle();
        View banner = BroadcastFragment.AD_VIEW_BANNER;
        assertNotNull(banner.getParent());
        assertTrue(banner.getContext() instanceof MainActivity);
        assertNotSame(activity, banner.getContext());
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void unsupportedLocalePreloadsARewardedAd() throws Exception {
        MainActivity activity = Screens.start();
        awaitAdsStart();
        Screens.openBroadcast(activity);
        assertNotNull(BroadcastFragment.rewardedAd);
    }

    @Test
    public void premiumUserSeesNoAds() throws Exception {
        MainActivity activity = Screens.start();
        awaitAdsStart();
        Screens.openBroadcast(activity);
        AppSession.getInstance().isPremium = true;
        activity.findViewById(R.id.button_back).performClick();
        idle();
        Screens.openBroadcast(activity);
        assertEquals(View.GONE, BroadcastFragment.AD_VIEW_BANNER.getVisibility());
    }

    @Test
    public void castStartShowsThePreloadedInterstitial() throws Exception {
        MainActivity activity = Screens.start();
        awaitAdsStart();
        BroadcastFragment fragment = Screens.openBroadcast(activity);
        InterstitialAd preloaded = BroadcastFragment.INTERSTITIAL_AD;
        // What CaptureTask posts once the receiver accepted the cast.
        activity.runOnUiThread(new app.broadcast.BroadcastActionRunnable(fragment, 0));
        idle();
        // Shown and dismissed, the ad is replaced by a newly loaded one.
        assertNotNull(BroadcastFragment.INTERSTITIAL_AD);
        assertTrue(preloaded != BroadcastFragment.INTERSTITIAL_AD);
    }

    @Test
    public void rewardedAdDismissedWithoutItsRewardAsksForNoCapture() throws Exception {
        MainActivity activity = Screens.start();
        BroadcastFragment fragment = Screens.openBroadcast(activity);
        // What the rewarded ad reports when it closes; OptionCallback sets castStarting on the reward.
        new AdCallback(1, fragment).onAdDismissedFullScreenContent();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        BroadcastFragment.castStarting = true;
        new AdCallback(1, fragment).onAdDismissedFullScreenContent();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void privacyItemOpensThePrivacyForm() throws Exception {
        MainActivity activity = Screens.start();
        awaitAdsStart();
        Screens.openBroadcast(activity);
        activity.findViewById(R.id.button_menu).performClick();
        idle();
        tap(topWindow(), activity.getString(R.string.privacy));
        // The consent stand-in's form closes at once without an error, so no error is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
