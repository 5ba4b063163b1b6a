/*
 * When the media projection ends, runs the base callback and then stops the held
 * ScreenBroadcaster.
 */
package com.pelrorel.easycast.ScreenCast;

import android.media.projection.MediaProjection;

public final class MediaProjectionCallback extends MediaProjection.Callback {
    public final ScreenBroadcaster broadcaster;

    public MediaProjectionCallback(ScreenBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public final void onStop() {
        super.onStop();
        broadcaster.stop();
    }
}
