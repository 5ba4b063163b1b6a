/*
 * Runs one of two jobs for a cast session on a worker thread, chosen by mode. Mode 0 mirrors the
 * default display: it sizes a virtual display from the rotation and configured size, routes it
 * into a SurfaceTexture bound to the encoder's input texture, and draws throttled frames until
 * session.running turns false. It then releases everything and stops the projection. Any other
 * mode performs the control handshake: it connects, sends setup, reads the data ports, and calls
 * connectStream, which starts a mode 0 task. It also starts the audio sender and tells the
 * fragment whether setup worked.
 */
package app.airplay;

import app.broadcast.BroadcastActionRunnable;
import app.broadcast.ReceiverActionRunnable;
import app.video.GlInput;
import app.video.SurfaceEncoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.pelrorel.easycast.BroadcastFragment;
import app.video.EncoderConfig;

import java.io.DataInputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CaptureTask implements Runnable {
    public final CastSession session;
    /**
     * 0 runs the capture loop; any other value runs the setup handshake.
     */
    public final int mode;
    public final Context context;

    public CaptureTask(CastSession session, Context context, int mode) {
        this.mode = mode;
        this.session = session;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DisplayManager displayManager = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
                Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                // Cleared so that sendParameterSets writes the parameter sets once more for this
                // stream.
                this.session.configSent = false;
                // 프레임 사이 최소 간격(ns): 목표 주기의 90%
                long frameInterval = (long) (1000000000 / this.session.config.frameRate * 0.9d);
                // -1 matches no rotation, so the first pass always configures; lastRotation is
                // updated only after a successful configure.
                int lastRotation = -1;
                SurfaceEncoder encoder = null;
                VirtualDisplay virtualDisplay = null;
                SurfaceTexture surfaceTexture = null;
                Surface surface = null;
                HandlerThread handlerThread = null;
                FrameSignal frameSignal = null;
                long lastTimestamp = 0;
                while (this.session.running) {
                    int rotation = display.getRotation();
                    // Reconfigures on the first pass, after a rotation change, and after a draw
                    // failure has discarded the encoder.
                    if (lastRotation != rotation || encoder == null) {
                        Display.Mode currentMode = display.getMode();
                        int densityDpi;
                        int frameWidth;
                        int frameHeight;
                        if (currentMode != null) {
                            // At 90 or 270 degrees the physical panel size is swapped, so width
                            // follows the current orientation.
                            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                                frameWidth = currentMode.getPhysicalWidth();
                                frameHeight = currentMode.getPhysicalHeight();
                            } else {
                                frameWidth = currentMode.getPhysicalHeight();
                                frameHeight = currentMode.getPhysicalWidth();
                            }
                            densityDpi = this.context.getResources().getConfiguration().densityDpi;
                        } else {
                            densityDpi = 0;
                            frameHeight = 0;
                            frameWidth = 0;
                        }
                        // Falls back to the real display metrics when the mode is unavailable or
                        // reports a zero size.
                        if (frameWidth == 0 || frameHeight == 0) {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getRealMetrics(displayMetrics);
                            frameWidth = displayMetrics.widthPixels;
                            frameHeight = displayMetrics.heightPixels;
                            densityDpi = displayMetrics.densityDpi;
                        }
                        int width = this.session.config.size.getWidth();
                        int height = this.session.config.size.getHeight();
                        // Scales down to fit the configured size, keeping the aspect ratio and
                        // rounding the scaled side up to even. For a 1080x2400 screen and a
                        // 1920x1080 config, 0.45 is below 1.78, so width becomes about 486 and
                        // height 1080; the rounding below then gives 480x1072.
                        if (frameWidth > width || frameHeight > height) {
                            float aspect = (float) frameWidth / frameHeight;
                            if (aspect >= ((float) width) / ((float) height)) {
                                frameHeight = (int) (((float) width) / aspect);
                                if (frameHeight % 2 != 0) {
                                    frameHeight += 1;
                                }
                                frameWidth = width;
                            } else {
                                frameWidth = (int) (((float) height) * aspect);
                                if (frameWidth % 2 != 0) {
                                    frameWidth += 1;
                                }
                                frameHeight = height;
                            }
                        }
                        // Rounds each side down to a multiple of 16, which can only shrink it.
                        if (frameWidth % 16 != 0) {
                            frameWidth = (frameWidth / 16) * 16;
                        }
                        if (frameHeight % 16 != 0) {
                            frameHeight = (frameHeight / 16) * 16;
                        }
                        // The encoder is built only when none exists, so a rotation alone keeps
                        // the encoder and its bitrate and only resizes the display and texture.
                        if (encoder == null) {
                            int bitrate;
                            // Bitrate is width times height times 3.5, 4 or 5, depending on the
                            // longer side. For 480x1072 the longer side is 1072, so 480*5*1072 =
                            // 2,572,800. That is then multiplied by 0.7 for codec 1 and by 1.5 at
                            // 60 fps.
                            if (Math.max(frameWidth, frameHeight) > 2400) {
                                bitrate = (int) (frameWidth * 3.5d * frameHeight);
                            } else {
                                bitrate = (Math.max(frameWidth, frameHeight) > 1280 ? frameWidth * 4
                                        : frameWidth * 5) * frameHeight;
                            }
                            StreamConfig config = this.session.config;
                            int codec = config.codec;
                            if (codec == 1) {
                                bitrate = (int) (bitrate * 0.7d);
                            }
                            if (config.frameRate == 60) {
                                bitrate = (int) (bitrate * 1.5d);
                            }
                            EncoderConfig encoderConfig = new EncoderConfig();
                            encoderConfig.mime = codec == 0 ? "video/avc" : "video/hevc";
                            // The encoder is always configured with the larger side as width and
                            // the smaller as height, whatever the rotation.
                            encoderConfig.width = Math.max(frameWidth, frameHeight);
                            encoderConfig.height = Math.min(frameWidth, frameHeight);
                            encoderConfig.bitrate = bitrate;
                            encoderConfig.frameRate = this.session.config.frameRate;
                            encoder = new SurfaceEncoder();
                            try {
                                encoder.configureEncoder(encoderConfig);
                            } catch (Exception e) {
                                // This break leaves the capture loop, so the cleanup after it
                                // still runs.
                                this.session.stopWithError(2);
                                break;
                            }
                            encoder.listenerRef = new WeakReference<>(this.session);
                        }
                        if (virtualDisplay != null) {
                            // The display is detached first, so it no longer targets the surface
                            // that is about to be released.
                            virtualDisplay.setSurface(null);
                        }
                        if (surface != null) {
                            surface.release();
                        }
                        if (surfaceTexture != null) {
                            surfaceTexture.release();
                        }
                        if (handlerThread != null) {
                            handlerThread.quit();
                        }
                        // Frame-available callbacks arrive on this new looper thread, separate
                        // from the capture loop, which waits on FrameSignal instead.
                        handlerThread = new HandlerThread("FrameHandler");
                        handlerThread.start();
                        Handler handler = new Handler(handlerThread.getLooper());
                        // The SurfaceTexture is bound to the renderer's texture id, so
                        // updateTexImage below makes each captured frame available to the
                        // encoder's renderer.
                        surfaceTexture = new SurfaceTexture(((GlInput) encoder.renderer).textureId);
                        frameSignal = new FrameSignal();
                        surfaceTexture.setOnFrameAvailableListener(frameSignal, handler);
                        surface = new Surface(surfaceTexture);
                        // Sets the buffer size the virtual display renders into to the computed
                        // frame size.
                        surfaceTexture.setDefaultBufferSize(frameWidth, frameHeight);
                        try {
                            Log.v("VirtualDisplay", "Rotation = " + rotation + ", width = " + frameWidth + ", height = " + frameHeight);
                            // An existing display is moved to the new surface and resized;
                            // otherwise it is created once with auto-mirror, and the fragment is
                            // notified on its UI thread.
                            if (virtualDisplay != null) {
                                virtualDisplay.setSurface(surface);
                                virtualDisplay.resize(frameWidth, frameHeight, densityDpi);
                            } else {
                                virtualDisplay = this.session.projection.createVirtualDisplay("Recording Display", frameWidth, frameHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
                                if (this.session.fragmentRef != null && this.session.fragmentRef.get() != null) {
                                    BroadcastFragment fragment = (BroadcastFragment) this.session.fragmentRef.get();
                                    if (fragment.getActivity() != null) {
                                        fragment.getActivity().runOnUiThread(new BroadcastActionRunnable(fragment, 2));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            this.session.stopWithError(2);
                            break;
                        }
                        lastRotation = rotation;
                    }
                    // Waits up to 500 ms for a frame. On a timeout the loop proceeds, but an
                    // unchanged timestamp fails the interval check below, so nothing is drawn
                    // except on the very first pass. An interrupt restarts the iteration so that
                    // running is rechecked.
                    synchronized (frameSignal.lock) {
                        if (!frameSignal.frameReady) {
                            try {
                                frameSignal.lock.wait(500);
                            } catch (InterruptedException e) {
                                continue;
                            }
                        }
                        // The flag is reset under the lock, so a frame that arrives after this
                        // point sets it again and is not missed.
                        frameSignal.frameReady = false;
                    }
                    try {
                        surfaceTexture.updateTexImage();
                    } catch (Exception e) {
                    }
                    // At frameRate 30, frameInterval is (1000000000/30)*0.9, about 30,000,000 ns.
                    // A frame arriving 16.7 ms after the last drawn one is skipped, and one
                    // arriving 33 ms later is drawn.
                    if (lastTimestamp == 0 || surfaceTexture.getTimestamp() - lastTimestamp >= frameInterval) {
                        lastTimestamp = surfaceTexture.getTimestamp();
                        short orientation;
                        // The value 8 is passed for rotations 0 and 180, and 1 for rotations 90
                        // and 270.
                        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                            orientation = 8;
                        } else {
                            orientation = 1;
                        }
                        try {
                            encoder.drawFrame(surfaceTexture, orientation, surfaceTexture.getTimestamp());
                        } catch (Exception e) {
                            // Dropping the encoder makes the next iteration rebuild the encoder,
                            // surface, texture and handler thread.
                            encoder.release();
                            encoder = null;
                        }
                    }
                }
                // Cleanup runs once running turns false or a break exits the loop; the encoder is
                // released before the display and surface that feed it.
                if (encoder != null) {
                    encoder.release();
                }
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                if (surface != null) {
                    surface.release();
                }
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (handlerThread != null) {
                    handlerThread.quit();
                }
                // Closes the stream socket opened by connectStream and stops the projection,
                // leaving both fields null for a later session.
                if (this.session.streamSocket != null) {
                    try {
                        this.session.streamSocket.close();
                    } catch (Exception e) {
                    }
                    this.session.streamSocket = null;
                }
                if (this.session.projection != null) {
                    this.session.projection.stop();
                    this.session.projection = null;
                    return;
                }
                return;
            default:
                setup:
                try {
                    // The connect call has no explicit timeout; the 5 s read timeout set next
                    // bounds the later readPacket calls.
                    session.controlSocket = new Socket();
                    session.controlSocket.connect(new InetSocketAddress(session.host, session.port));
                    session.controlSocket.setSoTimeout(5000);
                    session.controlInput = new DataInputStream(session.controlSocket.getInputStream());
                    // Builds {command: setup, data: {streams: [{type: 96, channels: 2}, {type:
                    // 110, codec}]}}, where codec 0 sends h264 and any other value sends hevc.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "setup");
                    JSONObject data = new JSONObject();
                    jsonObject.put("data", data);
                    JSONArray streams = new JSONArray();
                    data.put("streams", streams);
                    JSONObject audioStream = new JSONObject();
                    audioStream.put("type", 96);
                    audioStream.put("channels", 2);
                    streams.put(audioStream);
                    JSONObject videoStream = new JSONObject();
                    videoStream.put("type", 110);
                    videoStream.put("codec", session.config.codec == 0 ? "h264" : "hevc");
                    streams.put(videoStream);
                    session.writePacket(jsonObject.toString().getBytes());
                    byte[] reply = session.readPacket();
                    JSONObject response = new JSONObject(new String(reply)).getJSONObject("data");
                    int videoPort;
                    int audioPort;
                    int protocolVersion;
                    // A reply with a streams array is treated as protocol 2, and ports are picked
                    // by type, with a missing type leaving port 0. Otherwise fixed videoPort and
                    // audioPort fields mean protocol 1, and a missing field throws and ends setup.
                    if (response.has("streams")) {
                        JSONArray replyStreams = response.getJSONArray("streams");
                        videoPort = 0;
                        audioPort = 0;
                        for (int index = 0; index < replyStreams.length(); index++) {
                            JSONObject stream = replyStreams.getJSONObject(index);
                            int type = stream.getInt("type");
                            int dataPort = stream.getInt("dataPort");
                            if (type == 110) {
                                videoPort = dataPort;
                            } else if (type == 96) {
                                audioPort = dataPort;
                            }
                        }
                        protocolVersion = 2;
                    } else {
                        videoPort = response.getInt("videoPort");
                        audioPort = response.getInt("audioPort");
                        protocolVersion = 1;
                    }
                    // Opens the video stream socket and starts the capture thread; if that fails,
                    // it calls stopWithError(1), which clears running, so the failure branch below
                    // runs.
                    session.connectStream(this.context, videoPort);
                    // The audio socket and sender thread are set up only when audio is enabled and
                    // the device runs API 29 or later.
                    if (session.config.audioEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            session.audioSocket = new DatagramSocket();
                            session.audioPort = audioPort;
                        } catch (Exception e) {
                            session.stopWithError(1);
                            // The labeled break leaves the try block, with running already cleared
                            // by stopWithError.
                            break setup;
                        }
                        new Thread(new ReceiverActionRunnable(session, protocolVersion, 2)).start();
                    }
                } catch (Exception e) {
                    // Any JSON, socket or timeout failure ends setup in the not-running state.
                    session.running = false;
                }
                // If running is still true, setup succeeded and the fragment is told on its UI
                // thread; otherwise the control connection is closed and onCastStopped(2) is
                // reported.
                if (this.session.running) {
                    if (this.session.fragmentRef != null && this.session.fragmentRef.get() != null) {
                        BroadcastFragment fragment = (BroadcastFragment) this.session.fragmentRef.get();
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new BroadcastActionRunnable(fragment, 0));
                        }
                    }
                } else {
                    try {
                        if (this.session.controlSocket != null) {
                            this.session.controlSocket.close();
                            this.session.controlSocket = null;
                        }
                        if (this.session.controlInput != null) {
                            this.session.controlInput.close();
                            this.session.controlInput = null;
                        }
                    } catch (Exception e) {
                    }
                    if (this.session.fragmentRef != null && this.session.fragmentRef.get() != null) {
                        ((BroadcastFragment) this.session.fragmentRef.get()).onCastStopped(2);
                    }
                }
                return;
        }
    }
}
