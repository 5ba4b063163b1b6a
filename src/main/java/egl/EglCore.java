package egl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * The EGL state behind an encoder's input surface: display, context, the window surface made on
 * surface. The encoder creates and releases each of them.
 */
public final class EglCore {
	public EGLDisplay display;
	public EGLContext context;
	public EGLSurface eglSurface;
	public Surface surface;

	public static void checkEglError(String msg) {
		int error = EGL14.eglGetError();
		if (error != EGL14.EGL_SUCCESS) {
			throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
		}
	}
}
