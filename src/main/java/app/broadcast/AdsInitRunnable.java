package app.broadcast;

import android.os.RemoteException;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.MainActivity;
import com.pelrorel.easycast.R;
import com.google.android.gms.internal.ads.cg0;
import com.google.android.gms.internal.ads.dm;
import com.google.android.gms.internal.ads.fn;
import com.google.android.gms.internal.ads.ms;

import app.ads.client.f1_2;
import app.ads.client.f2_2;
import app.ads.client.g2_2;
import app.ads.client.h2_2;

/**
 * Mode 0 initializes ads off the UI thread and then posts mode 1 to the UI thread.
 */
public final class AdsInitRunnable implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public AdsInitRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity activity = this.activity;
                boolean wasEnabled = MainActivity.adsEnabled;
                InitCompleteListener listener = new InitCompleteListener();
                h2_2 manager = h2_2.d();
                initialize:
                {
                    // Under lock d, only the first caller sets f and goes on to initialize. Later
                    // callers only queue their listener, or call e() once g is set.
                    synchronized (manager.d) {
                        if (manager.f) {
                            manager.e.add(listener);
                            break initialize;
                        }
                        if (manager.g) {
                            manager.e();
                            break initialize;
                        }
                        manager.f = true;
                        manager.e.add(listener);
                    }
                    synchronized (manager.h) {
                        try {
                            manager.b(activity);
                            f1_2 settingClient = manager.i_2;
                            if (settingClient != null) {
                                settingClient.M3(new cg0(1, manager));
                                manager.i_2.I3(new ms());
                            }
                            manager.j.getClass();
                            manager.j.getClass();
                        } catch (RemoteException e) {
                            i4.i.g("MobileAdsSettingManager initialization failed", e);
                        }
                        dm.a(activity);
                        // Both background paths require the dm.Lc flag. Without it, c() runs on
                        // this thread.
                        if (((Boolean) fn.a.r()).booleanValue() && ((Boolean) d4.r_2.e.c.a(dm.Lc)).booleanValue()) {
                            i4.i.a("Initializing on bg thread");
                            i4.b_2.a.execute(new g2_2(manager, 1));
                        } else if (((Boolean) fn.b.r()).booleanValue() && ((Boolean) d4.r_2.e.c.a(dm.Lc)).booleanValue()) {
                            i4.b_2.b.execute(new g2_2(manager, 0));
                        } else {
                            i4.i.a("Initializing on calling thread");
                            manager.c();
                        }
                        manager.a = new f2_2(activity, x3.a_2.INTERSTITIAL);
                        manager.b = new f2_2(activity, x3.a_2.REWARDED);
                        manager.c = new f2_2(activity, x3.a_2.APP_OPEN_AD);
                    }
                }
                // This is posted even when initialization was skipped, so adsEnabled is always
                // set.
                activity.runOnUiThread(new AdsInitRunnable(activity, 1));
                return;
            default:
                h.g_2 mainActivity = this.activity;
                MainActivity.adsEnabled = true;
                // Refresh the BroadcastFragment if it is the one currently shown
                d1.v_2 navHostFragment = ((d1.x_2) mainActivity.E.n).u.B(R.id.nav_host_fragment);
                // This is null when the nav host fragment is not in the layout.
                if (navHostFragment != null) {
                    d1.v_2 currentFragment = navHostFragment.j().x;
                    if (currentFragment instanceof BroadcastFragment) {
                        ((BroadcastFragment) currentFragment).updateAdVisibility();
                    }
                }
                return;
        }
    }
}
