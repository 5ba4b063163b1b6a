// Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
// the state after start.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
