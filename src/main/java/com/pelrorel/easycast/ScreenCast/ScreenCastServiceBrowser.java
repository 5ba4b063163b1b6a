/*
 * Browses the local network over DNS-SD for services of type _screencast._tcp, keeping what it
 * finds in services and reporting changes to an optional delegate. The ServiceDiscoveryListener
 * built in the constructor holds this browser. That listener updates services and calls the
 * delegate. startScan and stopScan register and unregister that single listener with the system
 * NsdManager.
 */
package com.pelrorel.easycast.ScreenCast;

import android.content.Context;
import android.net.nsd.NsdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScreenCastServiceBrowser {
    /**
     * Held weakly, so the browser does not keep the delegate alive; users read it through get(),
     * which may return null.
     */
    public WeakReference<ScreenCastServiceManagerDelegate> delegate;
    public final ArrayList<ScreenCastService> services = new ArrayList<>(1);
    public final NsdManager nsdManager;
    public final ServiceDiscoveryListener discoveryListener;

    public ScreenCastServiceBrowser(Context context) {
        nsdManager = (NsdManager)context.getSystemService(Context.NSD_SERVICE);
        discoveryListener = new ServiceDiscoveryListener(this);
    }

    public NsdManager getNsdManager() {
        return nsdManager;
    }

    public void startScan() {
        nsdManager.discoverServices("_screencast._tcp", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    /**
     * Any exception from unregistering is swallowed, so stopping with no active scan does not
     * throw.
     */
    public void stopScan() {
        try {
            nsdManager.stopServiceDiscovery(discoveryListener);
        } catch (Exception ignored) {}
    }

    public interface ScreenCastServiceManagerDelegate {
        void serviceManagerDidFindService(ScreenCastService service);
        void serviceManagerDidRemoveService(ScreenCastService service);
    }
}
