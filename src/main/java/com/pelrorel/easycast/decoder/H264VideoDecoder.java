/*
 * Decodes an H.264 stream onto a Surface with Android MediaCodec, set up for low latency. start
 * rewrites the SPS so the decoder holds no frames for reordering, derives the picture size from
 * it, configures the codec and launches a render thread. decode then feeds each access unit into
 * an input buffer from the caller's thread. The render thread drains output buffers, draws them
 * and reports each frame's time and the latest orientation to the delegate. stop ends the loop,
 * waits for the thread and releases the codec, so start must precede decode and stop must follow
 * the last decode.
 */
package com.pelrorel.easycast.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.pelrorel.easycast.h264.SeqParameterSet;
import com.pelrorel.easycast.h264.VUIParameters;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class H264VideoDecoder {
    private MediaCodec _videoCodec;
    private MediaCodec.BufferInfo _bufferInfo;
    private Thread _renderThread;
    private boolean _renderLoop;
    private int _videoWidth;
    private int _videoHeight;
    /**
     * Written by decode and read by the render thread, so a reported frame carries the orientation
     * of the most recent decode call, which need not be the one that produced it.
     */
    private short _orientation;

    public int getVideoWidth() {
        return _videoWidth;
    }

    public int getVideoHeight() {
        return _videoHeight;
    }

    /**
     * Held weakly, so the decoder does not keep its listener alive; a cleared reference simply
     * skips the callback.
     */
    public WeakReference<H264VideoDecoderDelegate> delegate;

    /**
     * Only clears the flag, so the loop exits after its current dequeue times out; the thread is
     * not joined and the codec keeps running.
     */
    public void stopRender(){
        _renderLoop = false;
    }

    public void stop(){
        _renderLoop = false;
        if(_renderThread != null){
            try{
                // The thread is joined before the codec is stopped so the loop never calls into a
                // stopped or released codec; the wait lasts at most about one 16,666 µs dequeue
                // timeout.
                _renderThread.join();
            }catch (Exception ignored){}
            _renderThread = null;
        }
        if(_videoCodec != null){
            try {
                _videoCodec.stop();
            } catch (Exception ignored) { }
            // A codec in its error state cannot stop, and is released all the same.
            _videoCodec.release();
            _videoCodec = null;
        }
    }

    /**
     * The first five bytes of sps are passed through unchanged and only the rest is parsed. Any
     * exception during setup is caught and dropped, so start returns normally even when no codec
     * was created.
     */
    public void start(byte[] sps, byte[] pps, Surface surface){
        try {
            // rewrite the sps so the decoder does not reorder or buffer frames
            SeqParameterSet sps_obj = SeqParameterSet.read(ByteBuffer.wrap(Arrays.copyOfRange(sps, 5, sps.length)));
            {
                // With no VUI in the SPS nothing is changed, but the SPS is still reserialized
                // below.
                if (sps_obj.vuiParams != null) {
                    if (sps_obj.vuiParams.bitstreamRestriction == null) {
                        sps_obj.vuiParams.bitstreamRestriction = new VUIParameters.BitstreamRestriction();
                        sps_obj.vuiParams.bitstreamRestriction.motionVectorsOverPicBoundariesFlag = true;
                        sps_obj.vuiParams.bitstreamRestriction.maxBytesPerPicDenom = 0;
                        sps_obj.vuiParams.bitstreamRestriction.maxBitsPerMbDenom = 0;
                        sps_obj.vuiParams.bitstreamRestriction.log2MaxMvLengthHorizontal = 16;
                        sps_obj.vuiParams.bitstreamRestriction.log2MaxMvLengthVertical = 16;
                        sps_obj.vuiParams.bitstreamRestriction.numReorderFrames = 0;
                        // Zero reorder frames and a one-frame buffer let the decoder output each
                        // picture as soon as it is decoded.
                        sps_obj.vuiParams.bitstreamRestriction.maxDecFrameBuffering = 1;
                    } else {
                        sps_obj.vuiParams.bitstreamRestriction.numReorderFrames = 0;
                        sps_obj.vuiParams.bitstreamRestriction.maxDecFrameBuffering = 1;
                    }
                }
                // Room for the SPS and the block added above.
                ByteBuffer new_sps_bb = ByteBuffer.allocate(sps.length + 256);
                sps_obj.write(new_sps_bb);
                // position() is the number of bytes written. array() returns the whole
                // backing array, so only len bytes are copied.
                int len = new_sps_bb.position();
                byte[] new_sps = new_sps_bb.array();
                byte[] a = new byte[len + 5];
                System.arraycopy(sps, 0, a, 0, 5);
                System.arraycopy(new_sps, 0, a, 5, len);
                sps = a;
            }

            {
                // Width in macroblocks times 16, less two pixels per crop unit on each side; e.g.
                // 120 macroblocks with no cropping gives 1920.
                _videoWidth = ((sps_obj.picWidthInMbsMinus1 + 1) * 16)
                              - (sps_obj.frameCropLeftOffset * 2)
                              - (sps_obj.frameCropRightOffset * 2);

                // Field-coded streams (frameMbsOnlyFlag false) double the map-unit height and the
                // vertical crop unit. Example: 68 * 16 = 1088, and a bottom crop of 4 gives 1088 - 8 = 1080.
                _videoHeight = (2 - (sps_obj.frameMbsOnlyFlag ? 1 : 0)) * ((sps_obj.picHeightInMapUnitsMinus1 + 1) * 16
                               - (sps_obj.frameCropTopOffset * 2)
                               - (sps_obj.frameCropBottomOffset * 2));
            }

            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", _videoWidth, _videoHeight);
            // The rewritten SPS and the PPS become the codec's configuration data.
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // The low-latency key exists only from Android 11 (API R), so it is set only
                // there.
                mediaFormat.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
            }
            mediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);
            _videoCodec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
            {
                _videoCodec.configure(mediaFormat, surface, null, 0);
                _videoCodec.start();
                _bufferInfo = new MediaCodec.BufferInfo();
                // _renderLoop is set before the thread starts, so the loop does not exit on its
                // first check.
                _renderThread = new Thread(this::renderLoop);
                _renderLoop = true;
                _renderThread.start();
            }
        } catch(Exception ignored){}
    }

    private void renderLoop() {
        while (_renderLoop) {
            int outputBufIndex;
            try {
                // Waits up to 16,666 µs, about one frame at 60 fps, so _renderLoop is rechecked at
                // least that often. Negative results such as try-again are skipped; an exception
                // ends the loop.
                outputBufIndex = _videoCodec.dequeueOutputBuffer(_bufferInfo, 16666L);
            } catch (Exception ignored) {
                return;
            }
            if (outputBufIndex >= 0) {
                // Empty buffers are released without being drawn.
                boolean doRender = _bufferInfo.size != 0;
                try {
                    _videoCodec.releaseOutputBuffer(outputBufIndex, doRender);
                    if (delegate != null && delegate.get() != null) {
                        // Presentation time goes from microseconds to milliseconds, e.g. 33,366 µs
                        // becomes 33.
                        delegate.get().H264VideoDecoderDidRender(_bufferInfo.presentationTimeUs / 1000L, _orientation);
                    }
                } catch (Exception ignored) { }
            }
        }
        Log.v("", "exit render loop");
    }

    public void decode(byte[] data, long timestampMicros, short orientation) {
        //时间戳单位为微妙(1 ms=1000 us)
        int inputBufferIndex = _videoCodec.dequeueInputBuffer(-1);
        ByteBuffer inputBuffer = _videoCodec.getInputBuffer(inputBufferIndex);
        ((Buffer) inputBuffer).clear();
        // data must fit in the buffer's capacity, or put throws.
        inputBuffer.put(data);
        _orientation = orientation;
        _videoCodec.queueInputBuffer(inputBufferIndex, 0, data.length, timestampMicros, 0);
    }

    public interface H264VideoDecoderDelegate {
        void H264VideoDecoderDidRender(long nowTimestampMs, short orientation);
    }
}
