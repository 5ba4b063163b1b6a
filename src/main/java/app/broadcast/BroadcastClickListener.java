package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import app.airplay.CastSession;
import app.airplay.DiscoveredService;
import app.airplay.ServiceResolver;
import app.consent.ConsentInfoProvider;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.MediaProjectionService;
import com.pelrorel.easycast.R;
import com.google.android.gms.internal.consent_sdk.b3_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * One listener class serves several buttons, and action picks the behaviour. 0 is the navigation
 * call, 1 is the settings popup, 2 is the scan launch, and any other value starts or stops
 * casting.
 */
public final class BroadcastClickListener implements View.OnClickListener {

    public final int action;
    public final BroadcastFragment fragment;

    public BroadcastClickListener(BroadcastFragment instance, int action) {
        this.action = action;
        this.fragment = instance;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                NavHostFragment.S(fragment).b();
                break;
            case 1:
                BroadcastFragment fragment = this.fragment;
                Context context = fragment.N();
                s2.g_2 popup = new s2.g_2(context, v);
                ((m.v_2)popup.p).h = true;
                m.t_2 helper = ((m.v_2)popup.p).j;
                if (helper != null)
                    helper.o(true);
                l.h_2 inflater = new l.h_2(context);
                m.l_2 menu = (m.l_2)popup.n;
                // Items are inflated first and pruned afterwards, so the removals below must stay
                // after this line.
                inflater.inflate(R.menu.menu_settings, menu);
                // the premium entry is always removed
                FlagHolder.getInstance();
                if (1 != 0)
                    menu.removeItem(R.id.menu_item_premium);
                // The privacy entry stays only when the consent status is 3.
                int status = ((b3_2) ConsentInfoProvider.getInstance(fragment.i()).consentInformation).b();
                if (status != 3)
                    menu.removeItem(R.id.menu_item_privacy);
                popup.q = new BroadcastCallbacks(fragment, 1);
                // An anchor view is required to show the popup, so it throws without one.
                if (!((m.v_2)popup.p).b()) {
                    if (((m.v_2)popup.p).f == null)
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    ((m.v_2)popup.p).d(0, 0, false, false);
                }
                break;
            case 2:
                fragment = this.fragment;
                e8.u_2 activityResultLauncher = new e8.u_2();
                Boolean startValue = Boolean.TRUE;
                HashMap hashMapOf = activityResultLauncher.a;
                // Options handed to the scan launcher: orientation locked and beep off.
                hashMapOf.put("SCAN_ORIENTATION_LOCKED", startValue);
                hashMapOf.put("BEEP_ENABLED", Boolean.FALSE);
                fragment.shareLauncher.a(activityResultLauncher, null);
                break;
            default:
                fragment = this.fragment;
                // With no session running, this resolves the selected device. Otherwise it stops
                // the projection service.
                if (!CastSession.getInstance().running) {
                    // resolve the first selected device
                    DiscoveredService service = null;
                    // Only the first selected device is used. With none selected, the click does
                    // nothing.
                    for (int i = 0, size = fragment.nearbyDevices.size(); i < size; i++) {
                        DiscoveredService candidate = fragment.nearbyDevices.get(i).service;
                        if (candidate != null && candidate.selected) {
                            service = candidate;
                            break;
                        }
                    }
                    if (service == null)
                        return;
                    // A weak reference, so a pending resolve does not keep the fragment alive.
                    service.listenerRef = new WeakReference<>(fragment);
                    NsdManager manager = (NsdManager) fragment.discovery.manager;
                    // This flag blocks a second resolve of the same service while one is pending.
                    // It is set before the call, so a repeated click returns here.
                    if (service.resolving)
                        return;
                    service.resolving = true;
                    ServiceResolver resolver = new ServiceResolver(service);
                    manager.resolveService(service.serviceInfo, resolver);
                } else {
                    try {
                        Intent stopIntent = new Intent(fragment.N(), MediaProjectionService.class);
                        fragment.N().stopService(stopIntent);
                    } catch (Exception ignored) { }
                }
                break;
            }
        }
    }
