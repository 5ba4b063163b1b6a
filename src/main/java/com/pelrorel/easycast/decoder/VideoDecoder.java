/*
 * Decodes an H.264 or H.265 video stream onto a Surface with an Android MediaCodec, using the
 * parameter sets both to configure the codec and to work out the picture size. start picks the
 * codec type by whether a VPS is given. decode queues one access unit per call and starts a
 * RenderRunnable thread on the first call. stop clears rendering, joins that thread and then
 * releases the codec. The size and the latest orientation are kept in fields and read through
 * getters.
 */
package com.pelrorel.easycast.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.pelrorel.easycast.h264.NalUnitUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.codecs.h264.io.model.VUIParameters;

import unnamed.RenderRunnable;

public class VideoDecoder {
    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo;
    public int videoWidth;
    public int videoHeight;
    /**
     * Overwritten by each decode call before its frame is queued, so it holds the orientation
     * passed with the most recently submitted frame.
     */
    public short orientation;
    public boolean rendering;
    public Thread renderThread;

    public void decode(byte[] data, long presentationTimeUs, short orientation) {
        int inputBufferIndex = codec.dequeueInputBuffer(-1L);
        ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
        ((Buffer) inputBuffer).clear();
        inputBuffer.put(data);
        this.orientation = orientation;
        codec.queueInputBuffer(inputBufferIndex, 0, data.length, presentationTimeUs, 0);

        // The render thread is created once, on the first decode. rendering is set before the
        // thread starts, so the flag is already true when the thread begins.
        if (renderThread == null) {
            renderThread = new Thread(new RenderRunnable(this, 0));
            rendering = true;
            renderThread.start();
        }
    }

    public short getOrientation() {
        return orientation;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void start(byte[] vps, byte[] sps, byte[] pps, Surface surface) {
        try {
            MediaFormat format;
            if (vps == null) {
                // For H.264 the first five bytes of sps are set aside as a prefix and only the
                // rest is parsed. The rewritten payload is later placed back behind that same
                // prefix.
                byte[] sps1 = Arrays.copyOfRange(sps, 5, sps.length);
                SeqParameterSet seqParams = H264Utils.readSPS(ByteBuffer.wrap(sps1));
                // When the SPS carries VUI, its bitstream restriction is forced to zero reordered
                // frames and a one-frame decode buffer, so the decoder need not hold pictures back
                // before output. Without VUI the SPS is re-encoded unchanged.
                if (seqParams.vuiParams != null) {
                    if (seqParams.vuiParams.bitstreamRestriction == null) {
                        seqParams.vuiParams.bitstreamRestriction = new VUIParameters.BitstreamRestriction();
                        seqParams.vuiParams.bitstreamRestriction.motionVectorsOverPicBoundariesFlag = true;
                        seqParams.vuiParams.bitstreamRestriction.maxBytesPerPicDenom = 0;
                        seqParams.vuiParams.bitstreamRestriction.maxBitsPerMbDenom = 0;
                        seqParams.vuiParams.bitstreamRestriction.log2MaxMvLengthHorizontal = 16;
                        seqParams.vuiParams.bitstreamRestriction.log2MaxMvLengthVertical = 16;
                        seqParams.vuiParams.bitstreamRestriction.numReorderFrames = 0;
                        seqParams.vuiParams.bitstreamRestriction.maxDecFrameBuffering = 1;
                    } else {
                        seqParams.vuiParams.bitstreamRestriction.numReorderFrames = 0;
                        seqParams.vuiParams.bitstreamRestriction.maxDecFrameBuffering = 1;
                    }
                }
                // Room for the SPS, the block added above and its escape bytes.
                ByteBuffer sps2 = ByteBuffer.allocate(sps.length + 256);
                seqParams.write(sps2);
                sps2.flip();
                // Escaping inserts emulation-prevention bytes wherever the written payload
                // contains start-code-like patterns, which can make it longer.
                H264Utils.escapeNALinplace(sps2);
                int spsLength = sps2.limit();
                // array() returns the whole padded backing array, so only the first spsLength
                // bytes are copied out.
                byte[] spsData = sps2.array();
                byte[] spsNal = new byte[spsLength + 5];
                System.arraycopy(sps, 0, spsNal, 0, 5);
                System.arraycopy(spsData, 0, spsNal, 5, spsLength);

                // Width is the macroblock count times 16 minus the left and right crop, with each
                // crop step counting two pixels. Example: minus1 119 with no crop gives 120*16 =
                // 1920.
                videoWidth = ((1 + seqParams.picWidthInMbsMinus1) * 16) - (2 * seqParams.frameCropLeftOffset) - (2 * seqParams.frameCropRightOffset);
                // A false frameMbsOnlyFlag doubles the map-unit height and the vertical crop unit.
                // Example: minus1 67, frame-only, bottom crop 4 gives 68*16 - 8 = 1080.
                videoHeight = ((2 - (seqParams.frameMbsOnlyFlag ? 1 : 0)) * ((1 + seqParams.picHeightInMapUnitsMinus1) * 16 - (2 * seqParams.frameCropTopOffset) - (2 * seqParams.frameCropBottomOffset)));

                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(spsNal));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            } else {
                // For H.265 the size comes from parsing sps from offset 4. The three parameter
                // sets are joined in VPS, SPS, PPS order into one csd-0 buffer.
                NalUnitUtil.H265SpsData h265SpsData = NalUnitUtil.parseH265SpsNalUnit(sps, 4, sps.length - 4);

                byte[] formatCSD = new byte[vps.length + sps.length + pps.length];
                System.arraycopy(vps, 0, formatCSD, 0, vps.length);
                System.arraycopy(sps, 0, formatCSD, vps.length, sps.length);
                System.arraycopy(pps, 0, formatCSD, vps.length + sps.length, pps.length);

                videoWidth = h265SpsData.width;
                videoHeight = h265SpsData.height;

                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, videoWidth, videoHeight);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(formatCSD));
            }
            // Low-latency mode is requested only from API 30 upward, where the key exists.
            // Priority 0 asks for realtime handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
            }
            format.setInteger(MediaFormat.KEY_PRIORITY, 0);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
            bufferInfo = new MediaCodec.BufferInfo();
        } catch (Exception ignored) {}
    }

    /**
     * rendering is cleared before the join, and the codec is stopped and released only once the
     * render thread has ended.
     */
    public void stop() {
        rendering = false;
        if (renderThread != null) {
            try {
                renderThread.join();
            } catch (Exception ignored) {}
            // Nulling the thread lets a later decode start a fresh render thread.
            renderThread = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {}
            // A codec in its error state cannot stop, and is released all the same.
            codec.release();
            codec = null;
        }
    }

    /**
     * Only clears the flag. The thread and the codec are kept, and because renderThread stays
     * non-null, a later decode will not start a new thread.
     */
    public void stopRender() {
        rendering = false;
    }
}
