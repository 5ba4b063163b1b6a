/*
 * Decodes raw AAC-LC audio frames with an Android MediaCodec and hands each decoded chunk of bytes
 * to a weakly held delegate. start must run first: it builds the codec from the sample rate and
 * channel count and passes a two-byte AudioSpecificConfig from getASC as csd-0. decode then feeds
 * in one frame and drains at most one output buffer. stop stops and releases the codec.
 */
package com.pelrorel.easycast.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AACAudioDecoder {
    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo;
    public WeakReference<AACAudioDecoderDelegate> delegate;

    /**
     * Maps a sample rate to the 4-bit MPEG-4 sampling frequency index; any rate not listed,
     * including 0 or a negative value, gives 15.
     */
    public static int getSampleRateIndex(int sampleRate) {
        switch (sampleRate) {
            case 96000:
                return 0;
            case 88200:
                return 1;
            case 64000:
                return 2;
            case 48000:
                return 3;
            case 44100:
                return 4;
            case 32000:
                return 5;
            case 24000:
                return 6;
            case 22050:
                return 7;
            case 16000:
                return 8;
            case 12000:
                return 9;
            case 11025:
                return 10;
            case 8000:
                return 11;
            case 7350:
                return 12;
            default:
                return 15;
        }
    }

    public static byte[] getASC(int sampleRate, int channelCount) {
        int sampleRateIndex = getSampleRateIndex(sampleRate);
        byte[] b = new byte[2];
        // Packs 5 bits of object type, 4 bits of frequency index and 4 bits of channel count
        // across two bytes, leaving the low three bits zero. A channel count above 15 keeps only
        // its low four bits. Example: 44100 Hz stereo gives index 4, so b[0] = 2<<3 | 2 = 0x12 and
        // b[1] = 0<<7 | 2<<3 = 0x10.
        b[0] = (byte)(MediaCodecInfo.CodecProfileLevel.AACObjectLC << 3 | sampleRateIndex >> 1 & 7);
        b[1] = (byte)((sampleRateIndex & 1) << 7 | (channelCount & 15) << 3);
        return b;
    }

    public void decode(byte[] data, long presentationTimeUs) {
        // Blocks with no timeout until an input slot is free. codec and bufferInfo must have been
        // set by a successful start.
        int inputBufferIndex = codec.dequeueInputBuffer(-1L);
        ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
        ((Buffer) inputBuffer).clear();
        inputBuffer.put(data);
        codec.queueInputBuffer(inputBufferIndex, 0, data.length, presentationTimeUs, 0);

        // Waits up to 5000 microseconds for one output buffer. If none is ready, or only the
        // output format changed, nothing reaches the delegate on this call.
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 5000L);
        switch (outputBufferIndex) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                break;
            default:
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    if (outputBuffer == null) {
                        throw new RuntimeException("outputBuffer " + outputBufferIndex + " was null");
                    }
                    // Codec-config output is dropped by treating its size as zero, but its buffer
                    // is still released below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) bufferInfo.size = 0;
                    if (bufferInfo.size != 0) {
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                        // The position and limit set above bound the read to the valid bytes, so
                        // the delegate gets exactly bufferInfo.size bytes in a new array.
                        byte[] buffer = new byte[bufferInfo.size];
                        outputBuffer.get(buffer);
                        if (delegate != null && delegate.get() != null) {
                            delegate.get().AACAudioDecoderDidGotData(buffer);
                        }
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }
        }
    }

    /**
     * Any exception is swallowed. If creation fails, codec is not replaced. If configure or start
     * fails, bufferInfo is left unset, so decode has no usable codec.
     */
    public void start(int sampleRate, int channelCount) {
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(getASC(sampleRate, channelCount)));
            codec.configure(format, null, null, 0);
            codec.start();
            bufferInfo = new MediaCodec.BufferInfo();
        } catch (Exception ignored) {}
    }

    public void stop() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {}
            // A codec in its error state cannot stop, and is released all the same. codec is
            // nulled, so calling stop again does nothing.
            codec.release();
            codec = null;
        }
        bufferInfo = null;
    }

    public interface AACAudioDecoderDelegate {
        void AACAudioDecoderDidGotData(byte[] data);
    }
}
