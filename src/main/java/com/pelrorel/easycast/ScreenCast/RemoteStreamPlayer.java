/*
 * Receives a screen-cast session and plays it. ScreenCastServer calls back into this player, which
 * restarts the AAC decoder and AudioBufferPlayer on setup. It turns length-prefixed video
 * parameter sets and frames into Annex B data for VideoDecoder, and passes AACAudioDecoder's
 * output to the audio player. A video decoder starts only once a Surface exists: setup creates a
 * zero-permit semaphore, setSurface releases it, and the first parameter-set packet waits on it.
 * The server and the decoder hold only weak references back to this object, and the app hears of
 * start and stop through its own weakly held delegate.
 */
package com.pelrorel.easycast.ScreenCast;

import android.content.Context;
import android.view.Surface;

import com.pelrorel.easycast.decoder.AACAudioDecoder;
import com.pelrorel.easycast.decoder.VideoDecoder;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class RemoteStreamPlayer implements ScreenCastServer.ScreenCastServerDelegate, AACAudioDecoder.AACAudioDecoderDelegate {
    public final ScreenCastServer server;
    public final VideoDecoder videoDecoder;
    public final AACAudioDecoder audioDecoder;
    public final AudioBufferPlayer audioPlayer;
    public Semaphore surfaceSemaphore;
    public Surface surface;
    public WeakReference<RemoteStreamPlayerDelegate> delegate;

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * player.
     */
    public static volatile RemoteStreamPlayer instance = null;
    public static RemoteStreamPlayer getInstance() {
        if (instance == null) {
            synchronized (RemoteStreamPlayer.class) {
                if (instance == null) {
                    instance = new RemoteStreamPlayer();
                }
            }
        }
        return instance;
    }
    /**
     * Wires both callbacks through weak references; the public constructor still allows instances
     * besides the shared one.
     */
    public RemoteStreamPlayer() {
        server = new ScreenCastServer();
        server.delegate = new WeakReference<>(this);
        audioPlayer = new AudioBufferPlayer();
        videoDecoder = new VideoDecoder();
        audioDecoder = new AACAudioDecoder();
        audioDecoder.delegate = new WeakReference<>(this);
    }
    public int getServerPort() {
        return server.getPort();
    }
    public short getOrientation() {
        return videoDecoder == null? 0 : videoDecoder.getOrientation();
    }
    public int getVideoHeight() {
        return videoDecoder == null? 0 : videoDecoder.getVideoHeight();
    }
    public int getVideoWidth() {
        return videoDecoder == null? 0 : videoDecoder.getVideoWidth();
    }
    public void start(Context context) {
        server.start(context);
    }
    /**
     * Shuts the whole server down, discovery included, unlike teardown, which ends only the
     * current client session and leaves the server listening.
     */
    public void stop() {
        server.stop();
        audioPlayer.stop();
        surface = null;
        // With the semaphore gone, a later parameter-set packet that has no surface fails at
        // acquire and returns without starting a decoder.
        surfaceSemaphore = null;
    }
    public void teardown() {
        server.closeClient();
        videoDecoder.stopRender();
        audioPlayer.stop();
        surface = null;
    }
    /**
     * Releases one permit, so a parameter-set packet blocked for want of a surface goes on with
     * this one; before any setup there is no semaphore to release.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if(surfaceSemaphore != null) {
            surfaceSemaphore.release();
        }
    }
    @Override
    public void serverDidSetup(ScreenCastServer server, int channel, int videoCodec) {
        // A new zero-permit semaphore for each session, so a permit left over from an earlier
        // surface cannot let the next session start without one.
        surfaceSemaphore = new Semaphore(0);
        // Stopping before starting lets a repeated setup replace a running decoder and AudioTrack;
        // the sample rate is fixed at 44100, as in AudioBufferPlayer.
        audioDecoder.stop();
        audioDecoder.start(44100, channel);
        audioPlayer.stop();
        audioPlayer.start(channel);
        if(delegate != null && delegate.get() != null) {
            delegate.get().playerDidStart(this);
        }
    }

    @Override
    public void serverDidReceiveVideoData(ScreenCastServer server, byte[] data, long timestamp, short orientation, short packetType) {
        // Packet type 1 carries parameter sets, each a 4-byte length followed by that many bytes;
        // any other type carries frames.
        if(packetType == 1) {
            if(surface == null) {
                try {
                    surfaceSemaphore.acquire();
                } catch (Exception e) {
                    // Stopped, or interrupted, before a surface came: no decoder is started.
                    return;
                }
            }
            // 每个参数集为 长度(4) + 数据，长度字节被替换为Annex B起始码
            int offset = 0;
            if (data.length < 4)
                return;
            int psLength = BufferConverter.bytesToInt(data, offset);
            offset+=4;
            // Each length is checked against the bytes left, so copyOfRange never reads past the
            // array; a negative or oversized length drops the whole packet.
            if (psLength < 0 || psLength > data.length - offset)
                return;
            // Example: a first length field reading 5 with 5 bytes, then a field reading 3 with 3
            // bytes, gives ps as bytes 0–8 and sps as bytes 9–15; offset reaches 16, the array
            // length, so pps stays null.
            byte[] ps = Arrays.copyOfRange(data, 0, offset + psLength);
            ps[0] = 0;
            ps[1] = 0;
            ps[2] = 0;
            ps[3] = 1;
            offset += psLength;

            if (data.length - offset < 4)
                return;
            int spsLength = BufferConverter.bytesToInt(data, offset);
            if (spsLength < 0 || spsLength > data.length - offset - 4)
                return;
            byte[] sps = Arrays.copyOfRange(data, offset, offset + 4 + spsLength);
            sps[0] = 0;
            sps[1] = 0;
            sps[2] = 0;
            sps[3] = 1;
            offset += 4 + spsLength;

            byte[] pps = null;
            if(data.length > offset) {
                if (data.length - offset < 4)
                    return;
                int ppsLength = BufferConverter.bytesToInt(data, offset);
                if (ppsLength < 0 || ppsLength > data.length - offset - 4)
                    return;
                pps = Arrays.copyOfRange(data, offset, offset + 4 + ppsLength);
                pps[0] = 0;
                pps[1] = 0;
                pps[2] = 0;
                pps[3] = 1;
            }

            // With three sets, the first goes in as the VPS; with two, no VPS is passed and the
            // first and second go in as SPS and PPS.
            videoDecoder.stop();
            if(pps != null) {
                videoDecoder.start(ps, sps, pps, surface);
            }
            else {
                videoDecoder.start(null, ps, sps, surface);
            }
            return;
        }
        int offset = 0;
        // Rewrites each 4-byte big-endian length in place as a 00 00 00 01 start code, then steps
        // past that frame's payload. For example, 14 bytes whose field reads 10 become one Annex B
        // NAL unit, and offset 14 ends the loop. A bad length stops the rewriting, and the rest is
        // decoded as it is.
        while (offset < data.length - 4) {
            // Frame数据格式为  FrameBytes|FrameBytes|......
            // 其中FrameBytes = FrameLengthBytes(4) + NALU (FrameLength)
            /* 前四个字节表示帧长度信息(Big-Endian)：
             * 00 00 00 FF
             * 其中FF为帧长度信息，值为255*/
            int length = ByteBuffer.wrap(data, offset, 4).order(ByteOrder.BIG_ENDIAN).getInt();
            if (length < 0 || length > data.length - offset - 4)
                break;
            // Annex B格式使用 0x00,0x00,0x00,0x01（4Byte）开头表示一帧（NALU）开始 所以这里要将FrameLengthBytes转换为AnnexStartBytes
            data[offset] = 0;
            data[offset + 1] = 0;
            data[offset + 2] = 0;
            data[offset + 3] = 1;

            offset += 4 + length;
        }
        // The caller's array is changed in place and passed on whole; the timestamp is multiplied
        // by 1000, so 40 becomes 40000.
        videoDecoder.decode(data, timestamp * 1000, orientation);
    };

    @Override
    public void serverDidFinishReceiveAudioData() {
        audioDecoder.stop();
    }

    @Override
    public void serverDidFinishReceiveVideoData() {
        videoDecoder.stop();
    }

    @Override
    public void serverDidReceiveAudioData(ScreenCastServer server, byte[] data, long pts) {
        // Audio timestamps get the same scaling by 1000 as video ones.
        audioDecoder.decode(data, pts * 1000);
    }

    @Override
    public void serverDidTeardownByClient(ScreenCastServer server) {
        // The app is told only after the client is closed and rendering and audio are stopped.
        teardown();
        if(delegate != null && delegate.get() != null) {
            delegate.get().playerDidStop(this);
        }
    }

    /** RemoteStreamPlayer的代理，会在上面的代理方法状态发生变更后回调*/
    public interface RemoteStreamPlayerDelegate {
        /**
         * 开始playing了*/
        void playerDidStart(RemoteStreamPlayer player);
        /**
         * 停止了*/
        void playerDidStop(RemoteStreamPlayer player);
    }

    @Override
    public void AACAudioDecoderDidGotData(byte[] data) {
        // Decoded audio goes straight to the player under its lock; with no AudioTrack running,
        // the data is discarded.
        audioPlayer.writeBuffer(data);
    }
}
