/*
 * Handles the result of resolving one ScreenCastService. Either outcome clears the service's
 * resolving flag. Only a success passes the resolved host and port on, and only to a weakly held
 * delegate that is still set.
 */
package com.pelrorel.easycast.ScreenCast;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final ScreenCastService service;

    public ServiceResolveListener(ScreenCastService service) {
        this.service = service;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        service.resolving = false;
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        service.resolving = false;
        if (service.delegate != null && service.delegate.get() != null) {
            service.delegate.get().screenCastServiceDidResolveAddress(serviceInfo.getHost(), serviceInfo.getPort());
        }
    }
}
