// Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
// an ad error.
package com.google.android.gms.ads;

public class AdError {
}
