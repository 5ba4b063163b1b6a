/*
 * Receives the remote video stream into an OpenGL external texture and draws it full screen.
 * onSurfaceCreated builds the shader program and texture and wraps the texture in a SurfaceTexture
 * and Surface. It hands that Surface to the RemoteStreamPlayer singleton and registers this
 * activity as its delegate. Because the view renders only when dirty, onDrawFrame runs on demand
 * and draws nothing until frameAvailable is true. It then latches the newest frame, picks texture
 * coordinates from the stream orientation and scales a quad by the fill-mode setting.
 * playerDidStop closes the screen.
 */
package com.pelrorel.easycast;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.pelrorel.easycast.ScreenCast.RemoteStreamPlayer;

import broadcast.CloseClickListener;
import app.broadcast.ControlsToggleListener;
import app.broadcast.FrameAvailableListener;
import app.broadcast.HideControlsTask;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import util.TextureRotation;

public class PlayerActivity extends AppCompatActivity implements RemoteStreamPlayer.RemoteStreamPlayerDelegate, GLSurfaceView.Renderer {

    public GLSurfaceView glSurfaceView;
    public SurfaceTexture surfaceTexture;
    /**
     * Read on the GL thread in onDrawFrame; volatile so a write from another thread is seen there.
     */
    public volatile boolean frameAvailable;
    public int viewWidth;
    public int viewHeight;
    /**
     * The program, attribute locations and texture id are created on the GL thread in
     * onSurfaceCreated and used in onDrawFrame.
     */
    public int programHandle;
    public int positionHandle;
    public int texCoordHandle;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    /**
     * Stays -1 until onSurfaceCreated generates a texture name.
     */
    public int textureId = -1;
    public Surface surface;

    /**
     * Each array holds one (s, t) pair per quad corner, in the strip order used by onDrawFrame:
     * bottom-left, bottom-right, top-left, top-right. The unrotated set gives the bottom corners t
     * = 1, so the image is flipped vertically relative to GL texture space.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    /**
     * Compared with the unrotated set, the corners take their neighbours' coordinates, turning the
     * image a quarter turn; onDrawFrame picks among the three rotated sets from the stream
     * orientation.
     */
    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f
    };
    public static final float[] TEXTURE_ROTATED_180 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };
    public static final float[] TEXTURE_ROTATED_270 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        glSurfaceView = findViewById(R.id.gl_surface_view_video);
        glSurfaceView.setEGLContextClientVersion(2);
        // Keeps the EGL context across pause where the device allows it, so the texture behind the
        // SurfaceTexture handed to the player can outlive onPause.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glSurfaceView.setRenderer(this);
        // With WHEN_DIRTY, a frame is drawn only after requestRender or a surface change, not in a
        // continuous loop.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        ViewGroup frameLayout = findViewById(R.id.frame_layout_player);
        ImageButton buttonClose = findViewById(R.id.button_close);

        HideControlsTask hideControlsRunnable = new HideControlsTask(frameLayout, 0, buttonClose);
        // The controls hide 5 seconds after start; the frame layout's toggle listener gets the
        // same runnable.
        buttonClose.postDelayed(hideControlsRunnable, 5000);
        buttonClose.setOnClickListener(new CloseClickListener(0, this));
        frameLayout.setOnClickListener(new ControlsToggleListener(buttonClose, frameLayout, hideControlsRunnable));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        glSurfaceView = null;
        if (surfaceTexture != null) {
            // The SurfaceTexture is released before the Surface built on it that was handed to
            // RemoteStreamPlayer.
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (glSurfaceView != null) {
            // GLSurfaceView must be told of pause and resume so it can stop and restart its render
            // thread.
            glSurfaceView.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
        ViewGroup frameLayout = findViewById(R.id.frame_layout_player);
        // Re-applied on each resume because the system can clear some of these flags, for example
        // when the user reveals the bars; IMMERSIVE_STICKY lets a swipe show the bars only
        // briefly.
        frameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        // Stays 0 if either shader fails to compile or linking fails.
        int programHandle = 0;
        // The vertex shader passes positions through unchanged, so the vertex array is already in
        // clip space, from -1 to 1.
        int vertexShaderHandle = loadShader("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main()\n{\n   gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", GLES20.GL_VERTEX_SHADER);
        if (vertexShaderHandle == 0) {
            Log.d("Load Program", "Vertex Shader Failed");
        } else {
            // samplerExternalOES, which needs the GL_OES_EGL_image_external extension, is the
            // sampler type for textures fed by a SurfaceTexture.
            int fragmentShaderHandle = loadShader("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main()\n{\n   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}", GLES20.GL_FRAGMENT_SHADER);
            if (fragmentShaderHandle == 0) {
                Log.d("Load Program", "Fragment Shader Failed");
            } else {
                programHandle = GLES20.glCreateProgram();
                GLES20.glAttachShader(programHandle, vertexShaderHandle);
                GLES20.glAttachShader(programHandle, fragmentShaderHandle);
                GLES20.glLinkProgram(programHandle);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
                // GL_LINK_STATUS is 1 on success; once linked, the shader objects can be deleted
                // because the program keeps what it needs.
                if (linkStatus[0] > 0) {
                    GLES20.glDeleteShader(vertexShaderHandle);
                    GLES20.glDeleteShader(fragmentShaderHandle);
                } else {
                    Log.d("Load Program", "Linking Failed");
                    programHandle = 0;
                }
            }
        }

        this.programHandle = programHandle;
        positionHandle = GLES20.glGetAttribLocation(this.programHandle, "position");
        texCoordHandle = GLES20.glGetAttribLocation(this.programHandle, "inputTextureCoordinate");
        // 32 bytes hold 8 floats: four corners of two coordinates each, matching the arrays
        // written in onDrawFrame.
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer = vertexBuffer;
        FloatBuffer textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.textureBuffer = textureBuffer;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures do not support mipmap filtering or repeat wrapping.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Frames written to the Surface reach this external texture only when updateTexImage runs
        // on this GL thread.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this));
        surface = new Surface(surfaceTexture);

        // From here on this activity, not the receive screen, gets the player's start and stop
        // callbacks.
        RemoteStreamPlayer.getInstance().delegate = new WeakReference<>(this);
        // Wake whoever is waiting for the output surface
        RemoteStreamPlayer.getInstance().setSurface(surface);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public final void onDrawFrame(GL10 gl10) {
        // Until a frame is reported, nothing is drawn and the screen keeps its previous content.
        if (!frameAvailable) {
            return;
        }
        try {
            // An exception here is ignored, and the quad is drawn with whatever image was latched
            // last.
            surfaceTexture.updateTexImage();
        } catch (Exception ignored) {
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The orientation code maps to a rotation: 3 to 3, 8 to 2, 6 to 4, and any other value to
        // 1. Rotations 2 and 4 are the sideways ones, so the video's width and height are swapped
        // before its aspect ratio is taken.
        short orientation = RemoteStreamPlayer.getInstance().getOrientation();
        int rotation = 1;
        if (orientation == 3) {
            rotation = 3;
        } else {
            if (orientation == 8) {
                rotation = 2;
            } else {
                if (orientation == 6) {
                    rotation = 4;
                }
            }
        }
        int videoWidth = RemoteStreamPlayer.getInstance().getVideoWidth();
        int videoHeight = RemoteStreamPlayer.getInstance().getVideoHeight();
        if (rotation == 4 || rotation == 2) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }

        float videoAspect = (float) videoWidth / videoHeight;
        float viewAspect = (float) viewWidth / viewHeight;
        int actualRenderWidth;
        int actualRenderHeight;
        // Fits the video inside the view at its own aspect. Example: a 1920x1080 view (aspect
        // about 1.78) and 1280x1280 video (aspect 1.0); the view is wider, so the render size is
        // round(1080 * 1.0) = 1080 by 1080.
        if (viewAspect > videoAspect) {
            actualRenderWidth = Math.round(viewHeight * videoAspect);
            actualRenderHeight = viewHeight;
        } else {
            actualRenderWidth = viewWidth;
            actualRenderHeight = Math.round(viewWidth / videoAspect);
        }
        // The index from TextureRotation.textureIndex is tested below: 1 selects the 90 set, 2 the
        // 270 set, 3 the 180 set, and anything else the unrotated set.
        int rotationType = TextureRotation.textureIndex(rotation);
        float[] textureCoords;
        if (rotationType != 1) {
            if (rotationType != 2) {
                if (rotationType != 3) {
                    textureCoords = TEXTURE_NO_ROTATION;
                } else {
                    textureCoords = TEXTURE_ROTATED_180;
                }
            } else {
                textureCoords = TEXTURE_ROTATED_270;
            }
        } else {
            textureCoords = TEXTURE_ROTATED_90;
        }

        float vertexScaleX = 1f;
        float vertexScaleY = 1f;
        // fillMode 0 shrinks the quad to the fitted size; in the example, scaleX = 1080 / 1920 =
        // 0.5625 and scaleY = 1, leaving bars at the sides. fillMode 2 gives scaleX = 1080 / 1080
        // = 1 and scaleY = 1920 / 1080, about 1.78. Any other mode keeps 1 and 1, so the quad
        // fills the whole view.
        if (AppSettings.getInstance().fillMode == 0) {
            vertexScaleX = (float) actualRenderWidth / viewWidth;
            vertexScaleY = (float) actualRenderHeight / viewHeight;
        } else {
            if (AppSettings.getInstance().fillMode == 2) {
                vertexScaleX = (float) viewHeight / actualRenderHeight;
                vertexScaleY = (float) viewWidth / actualRenderWidth;
            }
        }
        // Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so
        // each one lines up with the same slot of the texture coordinate array.
        float[] vertices = {
                -vertexScaleX, -vertexScaleY,
                vertexScaleX, -vertexScaleY,
                -vertexScaleX, vertexScaleY,
                vertexScaleX, vertexScaleY
        };
        // clear resets position and limit before the put, and position(0) rewinds so GL reads from
        // the first float.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCoords).position(0);
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        vertexBuffer.position(0);
        // Stride 0 means each vertex's two floats are tightly packed.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after the draw so no attribute array stays enabled between frames.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    @Override
    public final void playerDidStart(RemoteStreamPlayer player) {
    }

    @Override
    public final void playerDidStop(RemoteStreamPlayer player) {
        // Called on the command thread once the sender has ended the session.
        runOnUiThread(this::finish);
    }

    /**
     * Returns the compiled shader handle, or logs the info log and returns 0 when compilation
     * fails; onSurfaceCreated treats 0 as failure.
     */
    public static int loadShader(String shaderCode, int shaderType) {
        int[] status = new int[1];
        int shaderHandle = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderHandle, shaderCode);
        GLES20.glCompileShader(shaderHandle);
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String startStr = "Compilation\n";
            Log.d("Load Shader Failed", startStr + GLES20.glGetShaderInfoLog(shaderHandle));
            return 0;
        }
        return shaderHandle;
    }

}
