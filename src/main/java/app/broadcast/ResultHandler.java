package app.broadcast;

import android.widget.Toast;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.GoogleMobileAdsConsentManager;
import com.pelrorel.easycast.MainActivity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * Callback for consent results.
 * mode 0: shows the error message in BroadcastFragment
 * other modes: starts MainActivity's ad setup once ads may be requested
 */
public final class ResultHandler implements ConsentForm.OnConsentFormDismissedListener {

    public final int kind;
    public final Object target;

    public ResultHandler(int mode, Object target) {
        this.kind = mode;
        this.target = target;
    }

    @Override
    public void onConsentFormDismissed(FormError result) {
        switch (kind) {
            case 0:
                BroadcastFragment f = (BroadcastFragment) target;
                // A null result has nothing to report, and a failing toast is swallowed.
                if (result != null) {
                    try {
                        Toast.makeText(f.requireContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
                break;
            default:
                // Here target must be a MainActivity, or the cast throws ClassCastException.
                MainActivity activity = (MainActivity) target;
                if (GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()
                        && !activity.adStartedOnce.getAndSet(true)) {
                    new Thread(new AdsInitRunnable(activity, 0)).start();
                }
                break;
        }
    }
}
