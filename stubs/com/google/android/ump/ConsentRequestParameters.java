// Stand-in for the User Messaging Platform, which no registry here serves and which is not rebuilt:
// the request carries nothing.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
