/*
 * Keeps browser.services in step with NsdManager discovery callbacks. A found service is appended
 * unless an entry with the same parsed name and type is already listed. A lost service is matched
 * by its raw service name and removed. After either change, if browser.fragment still weakly holds
 * a fragment attached to an activity, a BroadcastTask carrying the service and 0 (found) or 1
 * (lost) is posted to the UI thread. Either discovery failure callback calls stopServiceDiscovery
 * on this listener and discards any exception.
 */
package app.airplay;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.broadcast.BroadcastTask;
import app.gl.EglCore;
import com.pelrorel.easycast.BroadcastFragment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    public final EglCore browser;

    public ServiceDiscoveryListener(EglCore browser) {
        this.browser = browser;
    }

    @Override
    public final void onDiscoveryStarted(String s) {
    }

    @Override
    public final void onDiscoveryStopped(String s) {
    }

    @Override
    public final void onServiceFound(NsdServiceInfo sv) {
        boolean exists = false;
        DiscoveredService service = new DiscoveredService(sv);
        EglCore browser = this.browser;
        Iterator<DiscoveredService> it = ((ArrayList<DiscoveredService>) browser.services).iterator();
        while (it.hasNext()) {
            DiscoveredService n = it.next();
            // Duplicates are judged by the parsed name and type, not by the raw service name. A
            // second "Den|Mac" is dropped, while "Den|iPad" is added alongside it.
            if (n.name.equals(service.name) && n.type == service.type) {
                exists = true;
                break;
            }
        }
        if (exists) return;
        ((ArrayList) browser.services).add(service);
        // The list is updated even when no fragment is reachable. The UI is told only when the
        // weak reference is set, not cleared, and the fragment has an activity.
        Reference fragmentRef = (WeakReference) browser.fragment;
        if (fragmentRef != null && fragmentRef.get() != null) {
            BroadcastFragment fragment = (BroadcastFragment) ((Reference) browser.fragment).get();

            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new BroadcastTask(fragment, service, 0));
            }
        }
    }

    @Override
    public final void onServiceLost(NsdServiceInfo sv) {
        DiscoveredService service;
        EglCore browser = this.browser;
        Iterator<DiscoveredService> it = ((ArrayList<DiscoveredService>) browser.services).iterator();
        while (true) {
            if (!it.hasNext()) return;
            service = it.next();
            // Removal compares raw service names, and only the first match is removed. An unknown
            // name returns without changing the list or posting a task.
            if (service.info.getServiceName().equals(sv.getServiceName())) {
                break;
            }
        }

        ((ArrayList) browser.services).remove(service);
        Reference fragmentRef = (WeakReference) browser.fragment;
        if (fragmentRef != null && fragmentRef.get() != null) {
            BroadcastFragment fragment = (BroadcastFragment) ((Reference) browser.fragment).get();

            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new BroadcastTask(fragment, service, 1));
            }
        }
    }

    @Override
    public final void onStartDiscoveryFailed(String s, int i) {
        try {
            ((NsdManager) browser.nsdManager).stopServiceDiscovery(this);
        } catch (Exception e) {
        }

    }

    @Override
    public final void onStopDiscoveryFailed(String s, int i) {
        try {
            ((NsdManager) browser.nsdManager).stopServiceDiscovery(this);
        } catch (Exception e) {
        }

    }
}
