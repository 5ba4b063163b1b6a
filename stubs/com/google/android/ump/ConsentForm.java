// Stand-in for the User Messaging Platform, which no registry here serves and which is not rebuilt:
// told when a consent or privacy form closes.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
