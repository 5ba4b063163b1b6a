// Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
// what an interstitial load reports.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
