/*
 * Holds the shared state of one screen-cast session as a lazily created singleton: control and
 * stream sockets, the audio socket and port, the media projection and the chosen StreamConfig. The
 * control channel carries JSON framed by a 4-byte length prefix through writePacket and
 * readPacket. connectStream opens the stream socket and starts the capture thread, and
 * sendParameterSets writes a one-time header packet on that socket. stop and stopWithError both
 * clear running, which ends the capture loop, and report to the fragment; stop also sends a
 * teardown request on its own thread.
 */
package app.airplay;

import com.pelrorel.easycast.ScreenCast.BufferConverter;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import org.json.JSONObject;

import com.pelrorel.easycast.BroadcastFragment;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CastSession {
    public static final byte[] BUFFER = new byte[4096];
    public static volatile CastSession instance;
    public DatagramSocket audioSocket;
    public int audioPort;

    public Socket controlSocket;
    public DataInputStream controlInput;
    
    public Socket streamSocket;
    public Thread workerThread;
    public MediaProjectionManager projectionManager;
    public MediaProjection projection;

    public String host;
    public int port;
    /**
     * Volatile because the capture and setup threads poll it while stop and stopWithError clear it
     * from other threads.
     */
    public volatile boolean running;
    public short sequence;
    /**
     * Set after the first sendParameterSets write; the capture task clears it when it starts.
     */
    public boolean configSent;
    public WeakReference fragmentRef;
    public StreamConfig config;

    public static CastSession getInstance() {
        if (instance == null) {
            synchronized (CastSession.class) {
                if (instance == null) {
                    instance = new CastSession();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized and guarded by running, so only the first of several stop calls closes the
     * control channel and notifies the fragment. The capture code passes 2, and the socket
     * failures in this class pass 1.
     */
    public final synchronized void stopWithError(int errorCode) {
        if (this.running) {
            this.running = false;
            try {
                if (this.controlSocket != null) {
                    this.controlSocket.close();
                    this.controlSocket = null;
                }
                if (this.controlInput != null) {
                    this.controlInput.close();
                    this.controlInput = null;
                }
            } catch (Exception e) {
            }
            if (!(this.fragmentRef == null || this.fragmentRef.get() == null)) {
                ((BroadcastFragment) this.fragmentRef.get()).onCastStopped(errorCode);
            }
        }
    }

    /**
     * From API 35 the argument selects the default display (0) or the user's choice (any other
     * value); older versions ignore it.
     */
    public final Intent createCaptureIntent(int broadcastContent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return this.projectionManager.createScreenCaptureIntent(broadcastContent == 0 ? MediaProjectionConfig.createConfigForDefaultDisplay() : MediaProjectionConfig.createConfigForUserChoice());
        } else {
            return this.projectionManager.createScreenCaptureIntent();
        }
    }

    public final byte[] readPacket() throws IOException {
        int length;
        byte[] bArr = new byte[4];
        this.controlInput.readFully(bArr);
        length = BufferConverter.bytesToInt(bArr, 0);
        // Lengths above 10485760 bytes are refused with an IOException before any allocation.
        if (length > 10485760) {
            throw new IOException();
        }
        byte[] bArr2 = new byte[length];
        this.controlInput.readFully(bArr2);
        return bArr2;
    }

    public final void writePacket(byte[] bArr) throws IOException {
        this.controlSocket.getOutputStream().write(BufferConverter.intToBytes(bArr.length));
        this.controlSocket.getOutputStream().write(bArr);
        this.controlSocket.getOutputStream().flush();
    }

    /**
     * On a connect failure the session is stopped with code 1, and no capture thread starts.
     */
    public final void connectStream(Context context, int port) {
        try {
            this.streamSocket = new Socket();
            this.streamSocket.setTcpNoDelay(true);
            this.streamSocket.connect(new InetSocketAddress(this.host, port));
        } catch (Exception e) {
            stopWithError(1);
            return;
        }
        this.workerThread = new Thread(new CaptureTask(this, context, 0));
        this.workerThread.setPriority(Thread.MAX_PRIORITY);
        this.workerThread.start();
    }

    public final synchronized void stop() {
        if (this.running) {
            this.running = false;
            // The teardown exchange blocks on the network, so it runs on its own thread and the
            // caller returns at once.
            new Thread(this::teardown).start();
            if (!(this.fragmentRef == null || this.fragmentRef.get() == null)) {
                ((BroadcastFragment) this.fragmentRef.get()).onCastStopped(0);
            }
        }
    }

    /**
     * Sends {"command":"teardown"} and waits for one reply packet before closing. On an exception
     * the socket is closed all the same, and with it controlInput.
     */
    private void teardown() {
        try {
            if (this.controlSocket != null) {
                JSONObject body = new JSONObject();
                body.put("command", "teardown");
                writePacket(body.toString().getBytes());
                // The reply content is ignored; the call only waits until the peer answers or the
                // read times out.
                readPacket();
                this.controlSocket.close();
                this.controlSocket = null;
            }
            if (this.controlInput != null) {
                this.controlInput.close();
                this.controlInput = null;
            }
        } catch (Exception ignored) {
            try {
                this.controlSocket.close();
            } catch (Exception alreadyClosed) {
            }
        }
    }

    /**
     * Writes one packet on the stream socket, and only while configSent is false. The layout is
     * little-endian: an int payload length, short 1, short 0, long 0, then each array with an int
     * length prefix. With a null first array, a 20-byte second and an 8-byte third, the buffer is
     * 20+8+24 = 52 bytes and the header int is 36.
     */
    public final void sendParameterSets(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        if (this.streamSocket != null && !this.configSent) {
            ByteBuffer allocate;
            if (bArr == null) {
                allocate = ByteBuffer.allocate((bArr2.length + bArr3.length) + 24);
                allocate.order(ByteOrder.LITTLE_ENDIAN);
                allocate.putInt((bArr2.length + bArr3.length) + 8);
                allocate.putShort((short) 1);
                allocate.putShort((short) 0);
                allocate.putLong(0);
                allocate.putInt(bArr2.length);
                allocate.put(bArr2);
                allocate.putInt(bArr3.length);
                allocate.put(bArr3);
                allocate.flip();
                try {
                    this.streamSocket.getOutputStream().write(allocate.array());
                    this.streamSocket.getOutputStream().flush();
                } catch (Exception e) {
                }
                // Set even when the write failed, so the packet is never retried.
                this.configSent = true;
            } else {
                allocate = ByteBuffer.allocate((bArr.length + (bArr2.length + bArr3.length)) + 28);
                allocate.order(ByteOrder.LITTLE_ENDIAN);
                allocate.putInt((bArr.length + (bArr2.length + bArr3.length)) + 12);
                allocate.putShort((short) 1);
                allocate.putShort((short) 0);
                allocate.putLong(0);
                allocate.putInt(bArr.length);
                allocate.put(bArr);
                allocate.putInt(bArr2.length);
                allocate.put(bArr2);
                allocate.putInt(bArr3.length);
                allocate.put(bArr3);
                allocate.flip();
                try {
                    this.streamSocket.getOutputStream().write(allocate.array());
                    this.streamSocket.getOutputStream().flush();
                } catch (Exception e2) {
                }
                this.configSent = true;
            }
        }
    }
}
