/*
 * Mutable holder for one ad request's settings. The collection and bundle fields are final and
 * start empty, so they are filled in place. The constructor fixes timeoutMs at 60000, and
 * requestType starts at -1.
 */
package app.ads.client;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class AdRequestConfig {
    public final HashSet testDeviceIds = new HashSet();
    public final Bundle extras = new Bundle();
    public final HashMap customTargeting = new HashMap();
    public final HashSet keywords = new HashSet();
    public final Bundle networkExtras = new Bundle();
    public final HashSet contentUrls = new HashSet();
    public final ArrayList customEvents = new ArrayList();
    public final int timeoutMs;
    public int requestType = -1;

    public AdRequestConfig() {
        timeoutMs = 60000;
    }

    public boolean testMode;
    public String contentUrl;
    public String publisherId;
    public String requestAgent;
}
