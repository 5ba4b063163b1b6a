// Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
// a load error, which its loads never give.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
