package app.broadcast;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.pelrorel.easycast.PlayerActivity;

/**
 * Marks on PlayerActivity that a new SurfaceTexture frame is ready and asks its GLSurfaceView to
 * render.
 */
public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

    public final PlayerActivity activity;

    public FrameAvailableListener(PlayerActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        PlayerActivity activity = this.activity;
        activity.frameAvailable = true;
        GLSurfaceView mGLSurfaceView = activity.glSurfaceView;
        // The GL view may not exist yet, but the flag is still set so that a later render can pick
        // up the frame.
        if (mGLSurfaceView != null)
            mGLSurfaceView.requestRender();
    }
}
