/*
 * Sets up a MediaCodec decoder that renders H.264 or H.265 straight to a Surface, and tears it
 * down. configure2 picks HEVC when a VPS is given, builds codec-specific data from the parameter
 * sets, records the frame size in width and height, and starts the decoder. release clears running
 * and waits for outputThread before it stops and releases the codec.
 */
package app.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import app.bitstream.AvcSps;
import app.bitstream.BitstreamRestriction;
import app.bitstream.HevcSpsParser;
import app.bitstream.VuiParameters;
import app.video.FrameSize;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class VideoDecoder {

    public final void configure2(byte[] vps, byte[] sps, byte[] pps, Surface surface) {
        MediaFormat createVideoFormat;
        try {
            if (vps == null) {
                // The first 5 bytes of sps are left out of parsing and are later copied unchanged
                // in front of the rewritten SPS.
                AvcSps parsedSps = AvcSps.read(ByteBuffer.wrap(Arrays.copyOfRange(sps, 5, sps.length)));
                VuiParameters vui = parsedSps.vuiParameters;
                // Rewrite the SPS so the decoder neither reorders nor buffers frames.
                if (vui != null) {
                    // A missing bitstream restriction is added with these defaults so the reorder
                    // and buffering fields below have somewhere to go. An SPS without VUI is
                    // rewritten as it was parsed.
                    if (vui.bitstreamRestriction == null) {
                        BitstreamRestriction restriction = new BitstreamRestriction();
                        vui.bitstreamRestriction = restriction;
                        restriction.motionVectorsOverPicBoundaries = true;
                        restriction.maxBytesPerPicDenom = 0;
                        restriction.maxBitsPerMbDenom = 0;
                        restriction.log2MaxMvLengthHorizontal = 16;
                        restriction.log2MaxMvLengthVertical = 16;
                    }
                    BitstreamRestriction currentRestriction = vui.bitstreamRestriction;
                    currentRestriction.numReorderFrames = 0;
                    currentRestriction.maxDecFrameBuffering = 1;
                }
                // The rewritten SPS must fit in 256 bytes. The buffer position after write gives
                // its length.
                ByteBuffer allocate = ByteBuffer.allocate(256);
                parsedSps.write(allocate);
                int position = allocate.position();
                byte[] array = allocate.array();
                byte[] csd0 = new byte[position + 5];
                System.arraycopy(sps, 0, csd0, 0, 5);
                System.arraycopy(array, 0, csd0, 5, position);
                // Width is 16 pixels per macroblock minus twice each side crop. For example, 120
                // macroblocks with a right crop of 4 gives 1920 - 8 = 1912.
                this.width = ((parsedSps.picWidthInMbsMinus1 + 1) * 16) - (parsedSps.frameCropLeft * 2);
                this.width -= parsedSps.frameCropRight << 1;
                // Map units count double when frameMbsOnly is false. For example, 68 units,
                // frame-only, with a bottom crop of 4 gives 1088 - 8 = 1080.
                this.height = (parsedSps.picHeightInMapUnitsMinus1 + 1) * (parsedSps.frameMbsOnly ? 1 : 2) * 16;
                this.height -= parsedSps.frameCropTop << 1;
                this.height -= parsedSps.frameCropBottom << 1;
                createVideoFormat = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
                createVideoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
                createVideoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            } else {
                // For HEVC, the VPS, SPS and PPS are joined in that order into csd-0 alone.
                // HevcSpsParser is given the SPS length minus 4.
                FrameSize frameSize = HevcSpsParser.parse(sps.length - 4, sps);
                byte[] csd0 = new byte[vps.length + sps.length + pps.length];
                System.arraycopy(vps, 0, csd0, 0, vps.length);
                System.arraycopy(sps, 0, csd0, vps.length, sps.length);
                System.arraycopy(pps, 0, csd0, vps.length + sps.length, pps.length);
                this.width = frameSize.width;
                this.height = frameSize.height;
                createVideoFormat = MediaFormat.createVideoFormat("video/hevc", this.width, this.height);
                createVideoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
            }
            if (Build.VERSION.SDK_INT >= 30) {
                createVideoFormat.setInteger("low-latency", 1);
            }
            // Priority 0 requests real-time handling from the codec.
            createVideoFormat.setInteger("priority", 0);
            // Any failure here is swallowed silently. decoder may then be null, or created but not
            // started, and bufferInfo may stay null.
            this.decoder = MediaCodec.createDecoderByType(createVideoFormat.getString("mime"));
            this.decoder.configure(createVideoFormat, surface, null, 0);
            this.decoder.start();
            this.bufferInfo = new MediaCodec.BufferInfo();
        } catch (Exception e) {
        }
    }

    public final void release() {
        // The output thread is joined before the codec is stopped, so the codec is not torn down
        // while that thread may still be using it.
        this.running = false;
        Thread thread = this.outputThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (Exception e) {
            }
            this.outputThread = null;
        }
        MediaCodec mediaCodec = this.decoder;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Exception e2) {
            }
            // A codec in its error state cannot stop, and is released all the same.
            mediaCodec.release();
            this.decoder = null;
        }
    }
    public int width;
    public int height;
    public MediaCodec decoder;
    public MediaCodec.BufferInfo bufferInfo;
    public boolean running;
    public Thread outputThread;
    public short sequence;
}
