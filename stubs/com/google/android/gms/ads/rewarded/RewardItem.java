// Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
// the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
