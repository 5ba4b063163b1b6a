/*
 * Receives the result of an interstitial load and keeps BroadcastFragment's static interstitial
 * slot in step with it: a loaded ad is stored and wired to AdCallback, and a failure leaves the
 * slot null.
 */
package app.broadcast;

import com.pelrorel.easycast.BroadcastFragment;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Load callback for the interstitial ad of BroadcastFragment.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final BroadcastFragment fragment;

    public InterstitialLoadCallback(BroadcastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        // Stored before the callback is attached.
        BroadcastFragment.INTERSTITIAL_AD = ad;
        // AdCallback mode 0 gets this callback as its target and reads its fragment to load the
        // next interstitial after a dismissal or a failed show.
        ad.setFullScreenContentCallback(new AdCallback(0, this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        BroadcastFragment.INTERSTITIAL_AD = null;
    }
}
