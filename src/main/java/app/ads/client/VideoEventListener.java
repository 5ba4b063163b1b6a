/*
 * Binder interface for video callbacks: one generic event method and a separate end-of-video call.
 */
package app.ads.client;

import android.os.IInterface;

public interface VideoEventListener extends IInterface {
    void onEvent(VideoEvent event);

    void onVideoEnded();
}
