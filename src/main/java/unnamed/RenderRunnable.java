package unnamed;

import android.util.Log;

import com.pelrorel.easycast.decoder.VideoDecoder;

/**
 * The video decoder's render loop: releases each decoded frame to the decoder's surface until
 * rendering is cleared.
 */
public final class RenderRunnable implements Runnable {
    public final VideoDecoder decoder;
    public final int mode;

    public RenderRunnable(VideoDecoder decoder, int mode) {
        this.decoder = decoder;
        this.mode = mode;
    }

    @Override
    public final void run() {
        while (decoder.rendering) {
            int index;
            try {
                // The timeout is in microseconds: 16 666 µs is about one frame at 60 Hz, so
                // rendering is rechecked at least that often. Negative indices are ignored.
                index = decoder.codec.dequeueOutputBuffer(decoder.bufferInfo, 16_666);
            } catch (Exception e) {
                // A dequeue exception ends the loop without the exit log.
                return;
            }
            if (index >= 0) {
                // Only buffers that carry data are rendered
                boolean render = decoder.bufferInfo.size != 0;
                try {
                    decoder.codec.releaseOutputBuffer(index, render);
                } catch (Exception ignored) {}
            }
        }
        Log.v("", "exit render loop");
    }
}
