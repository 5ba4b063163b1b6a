/*
 * Resolve callback bound to one DiscoveredService. Either outcome clears the service's resolving
 * flag. On success, the resolved host address and port are written into the BroadcastFragment that
 * the service weakly references, and then startCasting is called on it. If that reference is unset
 * or cleared, the resolved address is dropped.
 */
package app.airplay;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.pelrorel.easycast.BroadcastFragment;

public final class ServiceResolver implements NsdManager.ResolveListener {
    public final DiscoveredService service;

    public ServiceResolver(DiscoveredService service) {
        this.service = service;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo info, int i) {
        service.resolving = false;
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo info) {
        DiscoveredService discoveredService = this.service;
        discoveredService.resolving = false;
        if (discoveredService.fragment != null && discoveredService.fragment.get() != null) {
            BroadcastFragment broadcastFragment = (BroadcastFragment) discoveredService.fragment.get();
            String ip = info.getHost().getHostAddress();
            int i = info.getPort();
            broadcastFragment.host = ip;
            broadcastFragment.port = i;
            broadcastFragment.startCasting();
        }
    }
}
