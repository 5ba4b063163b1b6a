/*
 * Runs one of two screen-cast jobs on a ScreenBroadcaster, chosen by taskType. Any value other
 * than 0 opens the control socket, sends a JSON setup request and reads back the video and audio
 * ports. It then calls connect with the video port, may start an audio thread, and reports start
 * or stop to the delegate. Task 0 mirrors the default display into a virtual display whose frames
 * reach a VideoEncoder through a SurfaceTexture, rebuilding the surfaces on rotation until running
 * turns false, and then releases everything. Both jobs share configuration, running,
 * mediaProjection, the sockets and delegate through the broadcaster.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.pelrorel.easycast.ScreenCast.ScreenBroadcaster;
import com.pelrorel.easycast.encoder.VideoEncoder;

import java.io.DataInputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;

public final /* synthetic */ class ScreenCastRunnable implements Runnable {
    public final /* synthetic */ int taskType;
    public final /* synthetic */ ScreenBroadcaster broadcaster;
    public final /* synthetic */ Context context;

    public /* synthetic */ ScreenCastRunnable(ScreenBroadcaster screenBroadcaster, Context context, int i) {
        this.taskType = i;
        this.broadcaster = screenBroadcaster;
        this.context = context;
    }

    @Override
    public final void run() {
        ScreenBroadcaster screenBroadcaster;
        Object obj;
        switch (taskType) {
            case 0:
                screenBroadcaster = broadcaster;
                // getSystemService("display") returns the DisplayManager, and display 0 is the
                // default display, whose rotation and mode drive the sizes below.
                Display defaultDisplay = ((DisplayManager) context.getSystemService("display")).getDisplay(0);
                VideoEncoder videoEncoder2 = null;
                VirtualDisplay virtualDisplay2 = null;
                SurfaceTexture surface3 = null;
                Surface mediaProjectionSurface = null;
                HandlerThread mediaProjectionHandlerThread = null;
                FrameAvailableListener frameAvailableListener = null;

                int rotation = -1;
                long frameTime = 0;

                int width, height, rotatedWidth, rotatedHeight;
                int dpi;
                Resources resources;
                Configuration configuration;

                screenBroadcaster.parametersSent = false;
                // Minimum spacing between encoded frames, slightly below the nominal frame period
                long defaultPeriod = (long) ((1000000000 / screenBroadcaster.configuration.videoFrameRate) * 0.9);
                // defaultPeriod above divides as integers before scaling: at 30 fps, 1000000000 /
                // 30 = 33333333, and times 0.9 that gives 29999999 ns. A frame rate of 0 throws
                // ArithmeticException.
                while (true) {
                    // running is checked once per iteration. Since the frame wait below times out
                    // after 500 ms, a stop is noticed within about that delay plus one frame's
                    // work.
                    if (!screenBroadcaster.running) {
                        break;
                    }
                    int currentRotation = defaultDisplay.getRotation();
                    // The surfaces are rebuilt when the rotation changes, on the first pass
                    // (rotation starts at -1), and after an encode failure has cleared the
                    // encoder.
                    if (rotation != currentRotation || videoEncoder2 == null) {
                        int h3;
                        int w;
                        Display.Mode mode = defaultDisplay.getMode();
                        if (mode != null) {
                            // Rotation 0 or 2 keeps the mode's physical width as the horizontal
                            // size, while 1 or 3 swaps the two. Either way h3 ends up as the
                            // horizontal size and w as the vertical one.
                            if (currentRotation == 0 || currentRotation == 2) {
                                h3 = mode.getPhysicalWidth();
                                w = mode.getPhysicalHeight();
                            } else {
                                h3 = mode.getPhysicalHeight();
                                w = mode.getPhysicalWidth();
                            }
                            resources = context.getResources();
                            configuration = resources.getConfiguration();
                            dpi = configuration.densityDpi;
                        } else {
                            w = 0;
                            h3 = 0;
                            dpi = 0;
                        }
                        // With no mode, or a zero size, the real metrics are used instead. These
                        // already reflect the current rotation, so no swap is made.
                        if (h3 == 0 || w == 0) {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            defaultDisplay.getRealMetrics(displayMetrics);
                            h3 = displayMetrics.widthPixels;
                            w = displayMetrics.heightPixels;
                            dpi = displayMetrics.densityDpi;
                        }
                        int videoMaxSizeWidth = screenBroadcaster.configuration.videoMaxSize.getWidth();
                        int videoMaxSizeHeight = screenBroadcaster.configuration.videoMaxSize.getHeight();

                        // Scale down to fit the maximum size while keeping the aspect ratio
                        if (h3 > videoMaxSizeWidth || w > videoMaxSizeHeight) {
                            // Example with a 1920x1080 limit: a 2400x1080 screen has ratio 2.22,
                            // which is at least 1.78, so w = 1920 / 2.22 + 0.5 = 864 and h3 =
                            // 1920. A 1080x2400 screen has ratio 0.45, so h3 = 1080 * 0.45 + 0.5 =
                            // 486 and w = 1080. An odd rounded result is lowered by one to keep it
                            // even.
                            float ratio = (float) h3 / (float) w;
                            float maxRatio = (float) videoMaxSizeWidth / (float) videoMaxSizeHeight;

                            if (ratio >= maxRatio) {
                                w = (int) ((float) videoMaxSizeWidth / ratio + 0.5);
                                if (w % 2 != 0) {
                                    w--;
                                }
                                h3 = videoMaxSizeWidth;
                            } else {
                                h3 = (int) ((float) videoMaxSizeHeight * ratio + 0.5);
                                if (h3 % 2 != 0) {
                                    h3--;
                                }
                                w = videoMaxSizeHeight;
                            }
                        }
                        width = h3;
                        height = w;

                        // Align both dimensions down to a multiple of 16
                        if (height % 16 != 0) {
                            // For example, 1080 becomes 1072 and 486 becomes 480. Sizes are only
                            // ever lowered, so the result stays within the limit.
                            height = (height / 16) * 16;
                        }
                        if (width % 16 != 0) {
                            width = (width / 16) * 16;
                        }
                        rotatedWidth = width;
                        rotatedHeight = height;

                        if (videoEncoder2 == null) {
                            int bitrate;
                            // With no configured bitrate, the default is width * height * 4 when
                            // the longer side exceeds 1280, and * 5 otherwise: 1920x864 gives
                            // 1658880 * 4 = 6635520.
                            bitrate = screenBroadcaster.configuration.videoBitrate != 0 ? screenBroadcaster.configuration.videoBitrate : (int) (width * (Math.max(height, width) > 1280 ? height * 4 : height * 5));

                            // HEVC then keeps 0.65 of that when the longer side is above 1920, and
                            // 0.7 otherwise (6635520 becomes 4644864). At 60 fps the result is
                            // multiplied by 1.5.
                            if (screenBroadcaster.configuration.videoCodec == ScreenBroadcaster.ScreenBroadcasterConfiguration.VIDEO_CODEC_HEVC) {
                                double multiplier;
                                if (Math.max(height, width) > 1920) {
                                    multiplier = 0.65;
                                } else {
                                    multiplier = 0.7;
                                }
                                bitrate = (int) (bitrate * multiplier);
                            }
                            if (screenBroadcaster.configuration.videoFrameRate == 60) {
                                bitrate = (int) (bitrate * 1.5);
                            }
                            VideoEncoder.VideoConfiguration videoConfiguration = new VideoEncoder.VideoConfiguration();
                            videoConfiguration.type = screenBroadcaster.configuration.videoCodec == ScreenBroadcaster.ScreenBroadcasterConfiguration.VIDEO_CODEC_H264 ? "video/avc" : "video/hevc";
                            // The encoder is always configured in landscape, with the larger side
                            // as width, so its size does not depend on rotation. That is why an
                            // existing encoder is kept when only the rotation changes.
                            videoConfiguration.width = Math.max(height, width);
                            videoConfiguration.height = Math.min(height, width);
                            videoConfiguration.bitRate = bitrate;
                            videoConfiguration.frameRate = screenBroadcaster.configuration.videoFrameRate;
                            videoEncoder2 = new VideoEncoder();
                            // A start failure calls disconnect(2) and leaves the loop for the
                            // cleanup below.
                            try {
                                videoEncoder2.start(videoConfiguration);
                                videoEncoder2.delegate = new WeakReference(screenBroadcaster);
                            } catch (Exception e) {
                                screenBroadcaster.disconnect(2);
                                break;
                            }
                        }
                        // The virtual display is detached from the old Surface before that
                        // Surface, its SurfaceTexture and the old frame thread are released, so
                        // the display never draws into a released surface.
                        if (virtualDisplay2 != null) {
                            virtualDisplay2.setSurface(null);
                        }
                        if (mediaProjectionSurface != null) {
                            mediaProjectionSurface.release();
                        }
                        if (surface3 != null) {
                            surface3.release();
                        }
                        if (mediaProjectionHandlerThread != null) {
                            mediaProjectionHandlerThread.quit();
                        }
                        // Frame-available callbacks are delivered on this new thread, and the
                        // capture loop reads their result through the listener's lock and
                        // frameAvailable fields.
                        mediaProjectionHandlerThread = new HandlerThread("FrameHandler");
                        mediaProjectionHandlerThread.start();
                        Handler mediaProjectionHandler = new Handler(mediaProjectionHandlerThread.getLooper());
                        // The SurfaceTexture is bound to the encoder's texture id, so the encoder
                        // must already exist. Its buffer size matches the aligned capture size.
                        surface3 = new SurfaceTexture(videoEncoder2.getTextureId());
                        frameAvailableListener = new FrameAvailableListener();
                        surface3.setOnFrameAvailableListener(frameAvailableListener, mediaProjectionHandler);
                        mediaProjectionSurface = new Surface(surface3);
                        surface3.setDefaultBufferSize(rotatedWidth, rotatedHeight);
                        try {
                            Log.v("VirtualDisplay", "Rotation = " + currentRotation + ", width = " + rotatedWidth + ", height = " + rotatedHeight);
                            // The first build creates the virtual display on the MediaProjection
                            // and tells the delegate that the video stream started. Later rebuilds
                            // only swap in the new Surface and resize the display.
                            if (virtualDisplay2 == null) {
                                virtualDisplay2 = screenBroadcaster.mediaProjection.createVirtualDisplay("Recording Display", rotatedWidth, rotatedHeight, dpi, 16, mediaProjectionSurface, null, null);
                                if (screenBroadcaster.delegate != null && screenBroadcaster.delegate.get() != null) {
                                    screenBroadcaster.delegate.get().screenBroadcasterVideoStreamDidStart(screenBroadcaster);
                                }
                            } else {
                                virtualDisplay2.setSurface(mediaProjectionSurface);
                                virtualDisplay2.resize(rotatedWidth, rotatedHeight, dpi);
                            }
                            // rotation is updated only after the display has accepted the new
                            // surface. Any failure here disconnects with 2 and ends the loop.
                            rotation = currentRotation;
                        } catch (Exception e2) {
                            screenBroadcaster.disconnect(2);
                            break;
                        }
                    }
                    obj = frameAvailableListener.lock;
                    // Waits up to 500 ms for a frame. After a timeout the flag is still cleared
                    // and updateTexImage runs anyway. An interrupt skips to the next iteration,
                    // which rechecks running.
                    synchronized (obj) {
                        if (!frameAvailableListener.frameAvailable) {
                            try {
                                obj.wait(500);
                            } catch (InterruptedException e3) {
                                continue;
                            }
                        }
                        frameAvailableListener.frameAvailable = false;
                    }
                    surface3.updateTexImage();
                    // Frames are throttled by timestamp to at least defaultPeriod apart. At 30 fps
                    // with frames every 16.7 ms, the frame at 100 ms is sent, the one at 116.7 ms
                    // is dropped, and the one at 133.3 ms is sent. A frameTime of 0 means nothing
                    // has been sent yet.
                    if (frameTime == 0 || surface3.getTimestamp() - frameTime >= defaultPeriod) {
                        frameTime = surface3.getTimestamp();
                        int rotate = currentRotation == 0 || currentRotation == 2 ? 0x8 : 0x1;
                        try {
                            videoEncoder2.encode(surface3, (short) rotate, surface3.getTimestamp());
                        } catch (Exception e) {
                            videoEncoder2.stop();
                            videoEncoder2 = null;
                        }
                    }
                }
                // Cleanup runs after both a normal stop and a failure. It releases the encoder,
                // virtual display, Surface, SurfaceTexture and frame thread, then closes the video
                // socket (ignoring errors), and finally stops the MediaProjection. The socket and
                // projection fields are set to null.
                if (videoEncoder2 != null) {
                    videoEncoder2.stop();
                }
                if (virtualDisplay2 != null) {
                    virtualDisplay2.release();
                }
                if (mediaProjectionSurface != null) {
                    mediaProjectionSurface.release();
                }
                if (surface3 != null) {
                    surface3.release();
                }
                if (mediaProjectionHandlerThread != null) {
                    mediaProjectionHandlerThread.quit();
                }
                if (screenBroadcaster.videoSocket != null) {
                    try {
                        screenBroadcaster.videoSocket.close();
                    } catch (Exception e4) {
                    }
                    screenBroadcaster.videoSocket = null;
                }
                if (screenBroadcaster.mediaProjection != null) {
                    screenBroadcaster.mediaProjection.stop();
                    screenBroadcaster.mediaProjection = null;
                }
                break;
            default:
                screenBroadcaster = broadcaster;
                try {
                    // connect is given no timeout of its own, so it waits until the connection
                    // succeeds or fails. The 5000 ms read timeout then limits each wait for the
                    // reply.
                    screenBroadcaster.controlSocket = new Socket();
                    screenBroadcaster.controlSocket.connect(new InetSocketAddress(screenBroadcaster.host, screenBroadcaster.port));
                    screenBroadcaster.controlSocket.setSoTimeout(5000);
                    screenBroadcaster.controlReader = new DataInputStream(screenBroadcaster.controlSocket.getInputStream());
                    // The request carries command setup with two streams: type 96 with 2 channels,
                    // and type 110 with codec h264 or hevc. The reply is read the same way, with
                    // 96 as the audio stream and 110 as the video stream.
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("command", "setup");
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject.put("data", jSONObject2);
                    JSONArray jSONArray = new JSONArray();
                    jSONObject2.put("streams", jSONArray);
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("type", 96);
                    jSONObject3.put("channels", 2);
                    jSONArray.put(jSONObject3);
                    JSONObject jSONObject4 = new JSONObject();
                    jSONObject4.put("type", 110);
                    jSONObject4.put("codec", screenBroadcaster.configuration.videoCodec == ScreenBroadcaster.ScreenBroadcasterConfiguration.VIDEO_CODEC_H264 ? "h264" : "hevc");
                    jSONArray.put(jSONObject4);
                    screenBroadcaster.sendMessage(jSONObject.toString().getBytes());
                    // A reply without a data object, or anything else that throws here, lands in
                    // the outer catch and clears running.
                    JSONObject jSONObject5 = new JSONObject(new String(screenBroadcaster.readMessage())).getJSONObject("data");
                    int audioPort = 0;
                    int videoPort = 0;
                    int serverVersion = 0;
                    // A streams array marks server version 2, and each entry's dataPort is taken
                    // by type; later entries of the same type win, and unknown types are ignored,
                    // so a missing type leaves its port at 0. Otherwise the flat videoPort and
                    // audioPort fields mark version 1, and a missing field throws.
                    if (jSONObject5.has("streams")) {
                        serverVersion = 2;
                        JSONArray jSONArray2 = jSONObject5.getJSONArray("streams");
                        for (int x = 0; x < jSONArray2.length(); x++) {
                            JSONObject jSONObject6 = jSONArray2.getJSONObject(x);
                            int type = jSONObject6.getInt("type");
                            int dataPort = jSONObject6.getInt("dataPort");
                            if (type == 110) {
                                videoPort = dataPort;
                            } else if (type == 96) {
                                audioPort = dataPort;
                            }
                        }
                    } else {
                        videoPort = jSONObject5.getInt("videoPort");
                        audioPort = jSONObject5.getInt("audioPort");
                        serverVersion = 1;
                    }
                    screenBroadcaster.connect(context, videoPort);
                    // Audio starts only when sendAudio is set and the API level is at least 29. It
                    // gets a DatagramSocket, the reply's audio port, and a thread running
                    // BroadcastStopAction with the server version and 4. A failure here is handled
                    // with disconnect(1) instead of the outer catch.
                    if (screenBroadcaster.configuration.sendAudio && Build.VERSION.SDK_INT >= 29) {
                        try {
                            screenBroadcaster.audioSocket = new DatagramSocket();
                            screenBroadcaster.audioPort = audioPort;
                            new Thread(new BroadcastStopAction(screenBroadcaster, serverVersion, 4)).start();
                        } catch (Exception e5) {
                            screenBroadcaster.disconnect(1);
                        }
                    }
                } catch (Exception e6) {
                    screenBroadcaster.running = false;
                }

                // running decides the outcome. If it is set, the delegate hears didStart. If not,
                // the control socket and reader are closed and nulled, with close errors ignored,
                // and the delegate hears didStop with 2.
                if (screenBroadcaster.running) {
                    if (screenBroadcaster.delegate != null && screenBroadcaster.delegate.get() != null) {
                        screenBroadcaster.delegate.get().screenBroadcasterDidStart(screenBroadcaster);
                    }
                } else {
                    try {
                        if (screenBroadcaster.controlSocket != null) {
                            screenBroadcaster.controlSocket.close();
                            screenBroadcaster.controlSocket = null;
                        }
                        if (screenBroadcaster.controlReader != null) {
                            screenBroadcaster.controlReader.close();
                            screenBroadcaster.controlReader = null;
                        }
                    } catch (Exception e9) {
                    }
                    if (screenBroadcaster.delegate != null && screenBroadcaster.delegate.get() != null) {
                        screenBroadcaster.delegate.get().screenBroadcasterDidStop(screenBroadcaster, 2);
                    }
                }
                break;
        }
    }
}
