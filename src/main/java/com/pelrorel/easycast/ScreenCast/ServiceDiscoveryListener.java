/*
 * Receives NsdManager discovery callbacks for a ScreenCastServiceBrowser and keeps the browser's
 * services list in step. Each found NsdServiceInfo is wrapped in a ScreenCastService, and
 * additions and removals are reported to the browser's delegate while it is still referenced. A
 * failure to start or to stop discovery makes the listener try to unregister itself, ignoring any
 * error.
 */
package com.pelrorel.easycast.ScreenCast;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    public final ScreenCastServiceBrowser browser;

    public ServiceDiscoveryListener(ScreenCastServiceBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        try {
            browser.getNsdManager().stopServiceDiscovery(this);
        } catch (Exception ignored) {}
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        try {
            browser.getNsdManager().stopServiceDiscovery(this);
        } catch (Exception ignored) {}
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {

    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {

    }

    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        ScreenCastService screenCastService = new ScreenCastService(serviceInfo);
        // A service is added once: an existing entry with the same name and platform makes a
        // repeat sighting return without adding or notifying.
        for (ScreenCastService aService : browser.services) {
            if (aService.getName().equals(screenCastService.getName()) && aService.getPlatform() == screenCastService.getPlatform()) {
                return;
            }
        }
        browser.services.add(screenCastService);
        if (browser.delegate != null && browser.delegate.get() != null) {
            browser.delegate.get().serviceManagerDidFindService(screenCastService);
        }
    }

    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
        for (ScreenCastService aService : browser.services) {
            if (aService.getService().getServiceName().equals(serviceInfo.getServiceName())) {
                browser.services.remove(aService);
                if (browser.delegate != null && browser.delegate.get() != null) {
                    browser.delegate.get().serviceManagerDidRemoveService(aService);
                }
                // Only the first entry whose service name matches is removed. Leaving the loop
                // right after the removal is required, because continuing a for-each over a
                // changed ArrayList throws ConcurrentModificationException.
                break;
            }
        }
    }
}
