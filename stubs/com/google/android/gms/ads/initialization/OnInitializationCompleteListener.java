// Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
// told when the SDK has started.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
