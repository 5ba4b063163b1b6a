/*
 * Client side of the IVideoLifecycleCallbacks binder interface. Each method passes the parcel from
 * H0 unchanged to O0 under its own code: 1 for start, 3 for play end and 4 for mute.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.yh;

public final class VideoLifecycleCallbacksProxy extends yh implements IInterface {
    public VideoLifecycleCallbacksProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks", 0);
    }

    public final void onVideoStart() {
        O0(H0(), 1);
    }

    public final void onVideoPlayEnd() {
        O0(H0(), 3);
    }

    public final void onVideoMute() {
        O0(H0(), 4);
    }
}
