package app.broadcast;

import android.widget.Toast;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.MainActivity;
import com.google.android.gms.internal.consent_sdk.b3_2;

import app.ads.client.ErrorInfo;
import app.consent.ConsentInfoProvider;

/**
 * Callback for consent results.
 * mode 0: shows the error message in BroadcastFragment
 * other modes: starts MainActivity's ad setup once ads may be requested
 */
public final class ResultHandler {

    public final int kind;
    public final Object target;

    public ResultHandler(int mode, Object target) {
        this.kind = mode;
        this.target = target;
    }

    public void handleResult(ErrorInfo result) {
        switch (kind) {
            case 0:
                BroadcastFragment f = (BroadcastFragment) target;
                // A null result has nothing to report, and a failing toast is swallowed.
                if (result != null) {
                    try {
                        Toast.makeText(f.requireOwnerContext(), result.message, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
                break;
            default:
                // Here target must be an ActionHandler wrapping a MainActivity, or the casts throw
                // ClassCastException.
                MainActivity activity = (MainActivity) ((ActionHandler) target).target;
                if (((b3_2) ConsentInfoProvider.from(activity).consentInfo).a()
                        && !activity.adStartedOnce.getAndSet(true)) {
                    new Thread(new ActivityTask(activity, 0)).start();
                }
                break;
        }
    }
}
