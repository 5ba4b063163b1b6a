/*
 * Receives a mirrored audio and video stream and plays it through a lazily created singleton that
 * owns one audio codec, one video decoder and an audio player. configureAudio must run first,
 * because it builds the audio codec from an AudioSpecificConfig, restarts the player and creates
 * the semaphore that feedVideo waits on. decodeAudio pushes each compressed audio unit through the
 * codec and writes the decoded PCM to the player. feedVideo either reconfigures the video decoder
 * from a parameter-set packet or queues a frame after rewriting its length prefixes into start
 * codes.
 */
package app.airplay;

import app.broadcast.TaskRunnable;
import app.codec.AacEncoder;
import app.codec.VideoDecoder;
import app.media.AudioSpecificConfig;
import app.text.TextFormatter;
import app.util.ByteCodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.pelrorel.easycast.ScreenCast.AudioBufferPlayer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public final class AvDecoder {

    public static volatile AvDecoder instance;
    public final OwnerHolder ownerRef;
    public final AudioBufferPlayer audioPlayer;
    public final VideoDecoder videoDecoder;
    public final AacEncoder audioDecoder;
    /**
     * Weakly held PlaybackListener; configureAudio calls its onReady after the codec and player
     * are set up, and a cleared reference is skipped.
     */
    public WeakReference listener;
    public Surface surface;
    /**
     * Created by configureAudio with no permits; while surface is still null, feedVideo blocks on
     * it for a parameter-set packet until some other code releases a permit.
     */
    public Semaphore surfaceReady;

    public AvDecoder() {
        ownerRef = new OwnerHolder();
        ownerRef.decoderRef = new WeakReference<>(this);
        audioPlayer = new AudioBufferPlayer();
        videoDecoder = new VideoDecoder();
        audioDecoder = new AacEncoder();
        audioDecoder.sessionRef = new WeakReference<>(this);
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create only
     * one instance.
     */
    public static AvDecoder getInstance() {
        if (instance == null) {
            synchronized (AvDecoder.class) {
                if (instance == null) {
                    instance = new AvDecoder();
                }
            }
        }
        return instance;
    }

    /**
     * Handles one unit per call: the input wait is unbounded, but the output wait is 5 ms. When no
     * decoded buffer is ready yet, the method returns, and that output is dequeued on a later
     * call.
     */
    public final void decodeAudio(long timeUs, byte[] data) {
        AacEncoder encoder = audioDecoder;
        int inputIndex = encoder.codec.dequeueInputBuffer(-1L);
        ByteBuffer input = encoder.codec.getInputBuffer(inputIndex);
        input.clear();
        input.put(data);
        // timeUs is multiplied by 1000 before being passed as the codec's presentation time in
        // microseconds.
        encoder.codec.queueInputBuffer(inputIndex, 0, data.length, timeUs * 1000, 0);
        int outputIndex = encoder.codec.dequeueOutputBuffer(encoder.bufferInfo, 5000L);
        // Negative indices such as -1 (try again later) and -2 (output format changed) carry no
        // data buffer, so nothing is read or released.
        if (outputIndex == -1 || outputIndex == -2 || outputIndex < 0) return;
        ByteBuffer output = encoder.codec.getOutputBuffer(outputIndex);
        if (output == null) {
            throw new RuntimeException(TextFormatter.format(outputIndex, "encoderOutputBuffer ", " was null"));
        }
        MediaCodec.BufferInfo info = encoder.bufferInfo;
        // Flag 2 is MediaCodec.BUFFER_FLAG_CODEC_CONFIG; such a buffer holds codec setup rather
        // than samples, so its size is zeroed to skip playback while the buffer is still released
        // below.
        if ((info.flags & 2) != 0) {
            info.size = 0;
        }
        if (info.size != 0) {
            output.position(info.offset);
            MediaCodec.BufferInfo info2 = encoder.bufferInfo;
            output.limit(info2.offset + info2.size);
            // Copies exactly the valid window [offset, offset + size) into a new array for the
            // player.
            byte[] buf = new byte[encoder.bufferInfo.size];
            output.get(buf);
            // The constructor pointed sessionRef at this instance, so decoded PCM goes to this
            // decoder's own audioPlayer.
            if (encoder.sessionRef != null && encoder.sessionRef.get() != null) {
                ((AvDecoder) encoder.sessionRef.get()).audioPlayer.write(buf);
            }
        }
        encoder.codec.releaseOutputBuffer(outputIndex, false);
    }

    /**
     * frameKey 1 marks a parameter-set packet; any other value is treated as frame data.
     */
    public final void feedVideo(byte[] data, long timeUs, short sequence, short frameKey) {
        VideoDecoder decoder = videoDecoder;
        if (frameKey == 1) {
            if (surface == null) {
                try {
                    // An interrupt while waiting drops this packet.
                    surfaceReady.acquire();
                } catch (Exception interrupted) {
                    return;
                }
            }
            if (data.length < 4) return;
            // The packet is a chain of 4-byte length prefixes, and each prefix is overwritten with
            // the 00 00 00 01 start code. With spsLen 10 and ppsLen 4, the first unit is bytes
            // 0–13, the second is bytes 14–21, and the packet needs at least 22 bytes. The checks
            // use long sums so that large lengths cannot wrap.
            int spsLen = ByteCodec.readInt(0, data);
            if (spsLen < 0 || (long) spsLen + 8 > data.length) return;
            byte[] sps = Arrays.copyOfRange(data, 0, spsLen + 4);
            sps[0] = 0;
            sps[1] = 0;
            sps[2] = 0;
            sps[3] = 1;
            int ppsLen = ByteCodec.readInt(spsLen + 4, data);
            if (ppsLen < 0 || (long) spsLen + ppsLen + 8 > data.length) return;
            byte[] pps = Arrays.copyOfRange(data, spsLen + 4, spsLen + ppsLen + 8);
            pps[0] = 0;
            pps[1] = 0;
            pps[2] = 0;
            pps[3] = 1;
            int seiLen = 0;
            // Bytes beyond the first two units are read as a third length-prefixed unit; it must
            // fit completely, or the packet is dropped before the decoder is touched.
            if (data.length > spsLen + ppsLen + 8) {
                if (data.length - (spsLen + ppsLen + 8) < 4) return;
                seiLen = ByteCodec.readInt(spsLen + ppsLen + 8, data);
                if (seiLen < 0 || (long) spsLen + ppsLen + seiLen + 12 > data.length) return;
            }
            // Release happens only after every length check has passed, so a malformed packet
            // leaves the current decoder as it was.
            decoder.release();
            if (data.length > spsLen + ppsLen + 8) {
                byte[] sei = Arrays.copyOfRange(data, spsLen + ppsLen + 8, spsLen + ppsLen + seiLen + 12);
                sei[0] = 0;
                sei[1] = 0;
                sei[2] = 0;
                sei[3] = 1;
                // With three units the arguments are (sps, pps, sei); with two, a null leads and
                // the two units follow, so the argument positions differ between the branches.
                decoder.configure2(sps, pps, sei, surface);
            } else {
                decoder.configure2(null, sps, pps, surface);
            }
        } else {
            int offset = 0;
            int length = data.length;
            // Rewrites each 4-byte big-endian length prefix in place to a start code and jumps
            // past its unit; for example, a 10-byte buffer whose prefix reads 6 ends the walk at
            // offset 10. A negative or overlong size stops the walk and leaves later prefixes
            // unchanged, and the whole buffer is queued either way.
            while (offset < length - 4) {
                ByteBuffer nalBuffer = ByteBuffer.wrap(data, offset, 4);
                nalBuffer.order(ByteOrder.BIG_ENDIAN);
                int nalSize = nalBuffer.getInt();
                if (nalSize < 0 || nalSize > length - offset - 4) break;
                data[offset] = 0;
                data[offset + 1] = 0;
                data[offset + 2] = 0;
                data[offset + 3] = 1;
                offset += nalSize + 4;
            }
            // Blocks until the decoder frees an input buffer; the data must fit that buffer's
            // capacity, or put throws BufferOverflowException.
            int inputIndex = decoder.decoder.dequeueInputBuffer(-1L);
            ByteBuffer input = decoder.decoder.getInputBuffer(inputIndex);
            input.clear();
            input.put(data);
            decoder.sequence = sequence;
            decoder.decoder.queueInputBuffer(inputIndex, 0, data.length, timeUs * 1000, 0);
            // Only the first frame queued while no output thread exists creates one and starts it,
            // and running is set before the start.
            if (decoder.outputThread == null) {
                decoder.outputThread = new Thread(new TaskRunnable(8, decoder));
                decoder.running = true;
                decoder.outputThread.start();
            }
        }
    }

    public final void configureAudio(AudioSpecificConfig config) {
        // A fresh zero-permit semaphore is created on every call, so a permit left from an earlier
        // stream does not carry over.
        surfaceReady = new Semaphore(0);
        AacEncoder encoder = audioDecoder;
        // Stops and releases any previous codec, ignoring failures so that reconfiguration
        // continues.
        if (encoder.codec != null) {
            try {
                encoder.codec.stop();
                encoder.codec.release();
            } catch (Exception ignored) {}
            encoder.codec = null;
        }
        encoder.bufferInfo = null;
        try {
            encoder.codec = MediaCodec.createDecoderByType("audio/mp4a-latm");
            MediaFormat format =
                    MediaFormat.createAudioFormat(
                            "audio/mp4a-latm", config.sampleRate, config.channelCount);
            // Audio object type 39 is also passed as the aac-profile key, and csd-0 receives the
            // serialized config.
            if (config.audioObjectType == 39) {
                format.setInteger("aac-profile", 39);
            }
            format.setByteBuffer("csd-0", ByteBuffer.wrap(config.toBytes()));
            encoder.codec.configure(format, null, null, 0);
            encoder.codec.start();
            encoder.bufferInfo = new MediaCodec.BufferInfo();
        } catch (Exception ignored) {}
        AudioBufferPlayer player = audioPlayer;
        // Stopping first lets the player restart with the new sample rate and channel count.
        player.stop();
        player.start(config.sampleRate, config.channelCount);
        if (listener != null && listener.get() != null) {
            ((PlaybackListener) listener.get()).onReady();
        }
    }

    public final void release() {
        ownerRef.stop();
        videoDecoder.running = false;
        audioPlayer.stop();
        // Clearing surface makes the next parameter-set packet wait on surfaceReady again.
        surface = null;
    }
}
