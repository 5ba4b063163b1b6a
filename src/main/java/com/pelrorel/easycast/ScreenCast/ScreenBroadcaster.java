/*
 * Sends this device's screen to a remote receiver. First setup obtains the MediaProjectionManager
 * and the user grants capture through createScreenCaptureIntent. Then start builds the
 * MediaProjection and hands the rest to a ScreenCastRunnable on a new thread, and connect opens
 * the TCP video socket and starts a second, top-priority runnable. The encoder callbacks frame
 * parameter sets and frames for the video socket and send AAC packets as UDP datagrams, while
 * readMessage and sendMessage exchange length-prefixed control messages. The volatile running flag
 * marks a live session: stop and disconnect act only while it is set, and each clears it and
 * notifies the delegate.
 */
package com.pelrorel.easycast.ScreenCast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Size;

import com.pelrorel.easycast.encoder.AACAudioEncoder;
import com.pelrorel.easycast.encoder.VideoEncoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import unnamed.BroadcasterTask;
import unnamed.ScreenCastRunnable;

public class ScreenBroadcaster implements VideoEncoder.VideoEncoderDelegate, AACAudioEncoder.AACAudioEncoderDelegate {
    public static volatile ScreenBroadcaster instance = null;

    /**
     * Double-checked locking over the volatile field gives one shared broadcaster.
     */
    public static ScreenBroadcaster getInstance() {
        if (instance == null) {
            synchronized (ScreenBroadcaster.class) {
                if (instance == null) {
                    instance = new ScreenBroadcaster();
                }
            }
        }
        return instance;
    }

    public ScreenBroadcaster() {
    }

    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public ScreenBroadcasterConfiguration configuration;
    public String host;
    public int port;
    public Socket controlSocket;
    public Socket videoSocket;
    public DatagramSocket audioSocket;
    public DataInputStream controlReader;
    public Thread broadcastThread;
    public short audioSequence;
    public boolean parametersSent;
    public volatile boolean running;
    public int audioPort;
    public WeakReference<ScreenBroadcasterDelegate> delegate;

    /**
     * Caches the manager on the first call; it must run before createScreenCaptureIntent or start,
     * which use the manager without a null check.
     */
    public void setup(Context context) {
        if(projectionManager == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    // region broadcaster 控制
    public void stop() {
        if (running) {
            // Clearing the flag first makes a later stop or disconnect do nothing. The shutdown
            // work runs on a BroadcasterTask thread so the caller is not blocked, and the delegate
            // gets reason 0.
            running = false;

            (new Thread(new BroadcasterTask(this, 23))).start();

            if(delegate != null && delegate.get() != null) {
                delegate.get().screenBroadcasterDidStop(this, 0);
            }
        }
    }
    public boolean isRunning() {
        return running;
    }

    public Intent createScreenCaptureIntent(int content) {
        // On API 35 and above the intent carries a MediaProjectionConfig: DEFAULT_DISPLAY limits
        // capture to the default display, and any other value lets the user choose.
        if  (Build.VERSION.SDK_INT >= 35) {
            MediaProjectionConfig config;
            if (content == BroadcastContent.DEFAULT_DISPLAY) {
                config = MediaProjectionConfig.createConfigForDefaultDisplay();
            } else {
                config = MediaProjectionConfig.createConfigForUserChoice();
            }
            return projectionManager.createScreenCaptureIntent(config);
        } else {
            return projectionManager.createScreenCaptureIntent();
        }
    }

    /**
     * Does nothing while a session is running or when the grant yields no projection; data must be
     * the result intent of the capture request, since RESULT_OK is passed whatever the real result
     * was.
     */
    public void start(Context context, Intent data, String host, int port, ScreenBroadcasterConfiguration configuration) {
        if (running) {
            return;
        }

        mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
        if(mediaProjection == null)
            return;

        mediaProjection.registerCallback(new MediaProjectionCallback(this), null);

        this.configuration = configuration;
        this.host = host;
        this.port = port;

        // running is set before the worker thread starts, so the worker sees a live session;
        // clearing controlSocket keeps disconnect from closing a socket left from an earlier
        // session.
        running = true;
        controlSocket = null;

        new Thread(new ScreenCastRunnable(this, context, 1)).start();
    }

    /**
     * Connects to the stored host on the given port with Nagle's algorithm off, so small frame
     * writes are sent at once; a failure ends the session with reason 1 and starts no broadcast
     * thread.
     */
    public final void connect(Context context, int port) {
        try {
            videoSocket = new Socket();
            videoSocket.setTcpNoDelay(true);
            SocketAddress address = new InetSocketAddress(this.host, port);
            videoSocket.connect(address);
        }
        catch (Exception ex) {
            disconnect(1);
            return;
        }

        broadcastThread = new Thread(new ScreenCastRunnable(this, context, 0));
        broadcastThread.setPriority(Thread.MAX_PRIORITY);
        broadcastThread.start();
    }

    /**
     * Acts only while running, so repeated failures report a single stop; close errors are ignored
     * so that the delegate still hears the reason.
     */
    public final void disconnect(int reason) {
        if (running) {
            running = false;

            try {
                if(controlSocket != null) {
                    controlSocket.close();
                    controlSocket = null;
                }
                if(controlReader != null) {
                    controlReader.close();
                    controlReader = null;
                }
            }
            catch(Exception ex) {

            }

            if(delegate != null && delegate.get() != null) {
                delegate.get().screenBroadcasterDidStop(this, reason);
            }
        }
    }

    // endregion

    // region video/audio 推送
    @Override
    public void videoEncoderGotParameters(byte[] vps, byte[] sps, byte[] pps) {
        // Parameter sets go out once: the flag set at the end makes later calls return, and
        // videoEncoderGotData sends no frame before it is set.
        if (videoSocket == null || parametersSent)
            return;

        if (vps == null) {
            //h264
            ByteBuffer buf = ByteBuffer.allocate(sps.length + pps.length + 8 * 3);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt((sps.length + pps.length + 8)); //ps的总长度 + 标识ps的8个字节
            buf.putShort((short) 1);
            buf.putShort((short) 0);
            buf.putLong(0); //pts = 0
            buf.putInt(sps.length); //后面annexb sps总字节长度
            buf.put(sps, 0, sps.length); //annexb sps
            buf.putInt(pps.length); //后面annexb pps的字节长度
            buf.put(pps, 0, pps.length); //annexb pps

            buf.flip();

            try {
                // buf.array() writes the whole backing array, which is exactly full because the
                // allocation matches what was put.
                videoSocket.getOutputStream().write(buf.array());
                videoSocket.getOutputStream().flush();
            }
            catch (Exception ex) {
            }
        }
        else {
            //h265
            ByteBuffer buf = ByteBuffer.allocate(vps.length + sps.length + pps.length + 8 * 3 + 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt((vps.length + sps.length + pps.length + 12)); //ps的总长度 + 标识ps的12个字节
            buf.putShort((short) 1);
            buf.putShort((short) 0);
            buf.putLong(0); //pts = 0
            buf.putInt(vps.length); //后面annexb vps总字节长度
            buf.put(vps, 0, vps.length); //annexb vps
            buf.putInt(sps.length); //后面annexb sps总字节长度
            buf.put(sps, 0, sps.length); //annexb sps
            buf.putInt(pps.length); //后面annexb pps的字节长度
            buf.put(pps, 0, pps.length); //annexb pps

            buf.flip();

            try {
                videoSocket.getOutputStream().write(buf.array());
                videoSocket.getOutputStream().flush();
            }
            catch (Exception ex) {
            }
        }

        // Set even if the write failed, so the sets are not retried on a later call.
        parametersSent = true;
    }


    @Override
    public void videoEncoderGotData(byte[] data, long pts, short flags) {
        // Frames that arrive before the parameter sets are dropped.
        if (videoSocket == null || !parametersSent)
            return;

        // Each frame gets the same 16-byte header as the parameter sets, with type 0 and the
        // encoder flags in the second short, then the frame bytes; a failed write ends the session
        // with reason 1.
        ByteBuffer buf = ByteBuffer.allocate(data.length + 4 * 3 + 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(data.length); //数据长度
        buf.putShort((short) 0);
        buf.putShort(flags);
        buf.putLong(pts);

        buf.put(data);

        buf.flip();

        try {
            videoSocket.getOutputStream().write(buf.array());
            videoSocket.getOutputStream().flush();
        }
        catch (Exception ex) {
            disconnect(1);
        }
    }
    @Override
    public void aacAudioEncoderGotData(byte[] data, long pts) {
        // Datagram layout: the first two bytes of data, a 2-byte sequence number, four zero bytes,
        // the 8-byte pts, then all of data from offset 16. data needs at least 2 bytes and at most
        // 4080 to fit the 4096-byte buffer; for example, 300 bytes make a 316-byte datagram.
        byte byte0 = data[0];
        byte byte1 = data[1];

        byte[] seq = BufferConverter.shortToBytes(audioSequence);
        byte[] typePayloadLength = BufferConverter.intToBytes(0);
        byte[] ts = BufferConverter.longToBytes(pts);

        packetBuffer[0] = byte0;
        packetBuffer[1] = byte1;
        System.arraycopy(seq, 0, packetBuffer, 2, 2); //seq
        System.arraycopy(typePayloadLength, 0, packetBuffer, 4, 4);
        System.arraycopy(ts, 0, packetBuffer, 8, 8); //timestamp

        System.arraycopy(data, 0, packetBuffer, 16, data.length); //数据

        try {
            // The host name is resolved again for each packet, and a failed send is ignored.
            DatagramPacket packet = new DatagramPacket(packetBuffer, data.length + 16, InetAddress.getByName(this.host), this.audioPort);
            audioSocket.send(packet);
        }
        catch (Exception ex) {
        }

        // Counts up even when the send failed, so a lost packet shows as a skipped number; as a
        // short it wraps from 32767 to -32768.
        audioSequence++;
    }
    /**
     * Static and reused for every audio packet by all instances, so calls to
     * aacAudioEncoderGotData must not overlap.
     */
    public final static byte[] packetBuffer = new byte[4096];
    /**
     * Reads one control message: a 4-byte length decoded by BufferConverter, then exactly that
     * many bytes. A length over 10 MiB throws IOException, and end of stream in readFully throws
     * EOFException.
     */
    public final byte[] readMessage() throws IOException {
        byte[] lengthBytes = new byte[4];
        controlReader.readFully(lengthBytes);

        int length = BufferConverter.bytesToInt(lengthBytes, 0);

        if (length > 10 * 1024 * 1024)
            throw new IOException();

        byte[] data = new byte[length];
        controlReader.readFully(data);

        return data;
    }
    /**
     * Writes the framing that readMessage reads: the length as 4 bytes, then the body, flushed at
     * once.
     */
    public final void sendMessage(byte[] data) throws IOException {
        controlSocket.getOutputStream().write(BufferConverter.intToBytes(data.length));
        controlSocket.getOutputStream().write(data);
        controlSocket.getOutputStream().flush();
    }
    // endregion

    /**BroadcastContent，在用户选择分享范围时需要*/
    public static class BroadcastContent {
        /**录屏整个屏幕*/
        public static int DEFAULT_DISPLAY = 0;
        /**录屏用户选择的内容*/
        public static int USER_CHOICE = 1;
    }

    /**
     * Held weakly; stop reports reason 0, and connection or write failures report 1.
     */
    public interface ScreenBroadcasterDelegate {
        /**
         * 技术已启动，但是video stream还未显示*/
        void screenBroadcasterDidStart(ScreenBroadcaster screenBroadcaster);
        /**
         * 技术已启动，video stream已显示*/
        void screenBroadcasterVideoStreamDidStart(ScreenBroadcaster screenBroadcaster);
        /**
         * 技术已停止，shutdownReason为停止原因*/
        void screenBroadcasterDidStop(ScreenBroadcaster screenBroadcaster, int shutdownReason);
    }

    /**录屏配置*/
    public static class ScreenBroadcasterConfiguration {
        /**
         * Values for videoCodec below; the default is H.264.
         */
        public static int VIDEO_CODEC_H264 = 0;
        public static int VIDEO_CODEC_HEVC = 1;
        /**视频最大尺寸*/
        public Size videoMaxSize = new Size(1280, 1280);
        /**是否发送音频*/
        public boolean sendAudio = false;
        /**视频bitrate*/
        public int videoBitrate = 0;
        /**视频最大帧率*/
        public int videoFrameRate = 30;
        /**视频编码格式, VIDEO_CODEC_H264、VIDEO_CODEC_HEVC*/
        public int videoCodec = VIDEO_CODEC_H264;
    }

}
