/*
 * Starts ads in two steps chosen by mode: mode 0 initializes MobileAds with an empty completion
 * listener and then posts a mode-1 instance to the activity's UI thread. There, mode 1 sets the
 * static initialization flag and asks the visible BroadcastFragment to load an ad.
 */
package app.broadcast;

import androidx.fragment.app.Fragment;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.MainActivity;
import com.pelrorel.easycast.R;
import com.google.android.gms.ads.MobileAds;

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
                MobileAds.initialize(activity, initializationStatus -> {
                });
                // Posted once initialize returns, so isMobileAdsInitialize is always set.
                activity.runOnUiThread(new AdsInitRunnable(activity, 1));
                return;
            default:
                MainActivity.isMobileAdsInitialize = true;
                // Refresh the BroadcastFragment if it is the one currently shown
                Fragment navHostFragment = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                // Either lookup can yield null when there is no nav host or primary fragment; no
                // ad is then requested, although the flag is already set.
                if (navHostFragment != null) {
                    Fragment currentFragment = navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
                    if (currentFragment instanceof BroadcastFragment) {
                        ((BroadcastFragment) currentFragment).loadAd();
                    }
                }
                return;
        }
    }
}
