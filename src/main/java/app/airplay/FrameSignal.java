/*
 * Lets the capture loop wait for a new SurfaceTexture frame: the callback sets frameReady under
 * lock and wakes waiters, which then consume and clear the flag.
 */
package app.airplay;

import android.graphics.SurfaceTexture;

public final class FrameSignal implements SurfaceTexture.OnFrameAvailableListener {
    public final Object lock = new Object();
    public boolean frameReady = false;

    /** SurfaceTexture에 새 프레임이 도착했을 때 호출되는 콜백 */
    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this.lock) {
            this.frameReady = true;
            this.lock.notifyAll();
        }
    }
}
