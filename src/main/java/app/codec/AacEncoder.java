/*
 * Encodes PCM audio to AAC-LC with MediaCodec and sends each encoded frame as a UDP packet to a
 * cast session. The constructor starts the encoder with the config's sample rate and channel
 * count. encodeFrame queues one PCM buffer, then drains the ready output. sessionRef must point to
 * a live session before encodeFrame runs. That session supplies the host, audio port, socket and a
 * 16-bit sequence number that each packet advances.
 */
package app.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import app.airplay.CastSession;
import app.media.AudioSpecificConfig;
import com.pelrorel.easycast.ScreenCast.BufferConverter;

public final class AacEncoder {
    public WeakReference sessionRef;
    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo;

    public AacEncoder(AudioSpecificConfig config) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger("sample-rate", config.sampleRate);
        format.setInteger("channel-count", config.channelCount);
        format.setInteger("bitrate", 128000);
        format.setInteger("max-input-size", 16384);

        try {
            // If no AAC encoder can be created, the constructor returns with codec and bufferInfo
            // null, so encodeFrame must not be used on such an instance.
            this.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (Exception e) {
            return;
        }
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.codec.start();
    }

    public void encodeFrame(long timestampNs, byte[] pcm) {
        // Waits without limit for a free input buffer. pcm must fit in that buffer, whose size is
        // requested through max-input-size.
        int inputIndex = this.codec.dequeueInputBuffer(-1L);
        ByteBuffer inputBuffer = this.codec.getInputBuffer(inputIndex);
        inputBuffer.clear();
        inputBuffer.put(pcm);
        // Converts nanoseconds to the microseconds MediaCodec expects: 2,000,000,000 ns becomes
        // 2,000,000 us.
        this.codec.queueInputBuffer(inputIndex, 0, pcm.length, timestampNs / 1000, 0);
        while (true) {
            // Draining stops as soon as a 10 ms wait yields nothing, so frames still inside the
            // encoder go out on a later call.
            int outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
            if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Format changes and other negative status codes are skipped, and the loop polls
                // again.
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || outputIndex < 0) {
                    continue;
                } else {
                    ByteBuffer outputBuffer = this.codec.getOutputBuffer(outputIndex);
                    if (outputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + outputIndex + " was null");
                    }
                    // Codec config data is never sent.
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        this.bufferInfo.size = 0;
                    }
                    if (this.bufferInfo.size != 0) {
                        outputBuffer.position(this.bufferInfo.offset);
                        MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        byte[] frame = new byte[this.bufferInfo.size];
                        outputBuffer.get(frame);
                        CastSession castSession = (CastSession) this.sessionRef.get();
                        long timestampMs = this.bufferInfo.presentationTimeUs / 1000;
                        // The 16-byte header holds the frame's first two bytes, the sequence
                        // number low byte first, four bytes from intToBytes(0), and the time in
                        // milliseconds as eight bytes low byte first. The whole frame follows. For
                        // example, 2500 ms is 0x09C4, which is written as C4 09 followed by six
                        // zero bytes.
                        byte firstByte = frame[0];
                        byte secondByte = frame[1];
                        short sequence = castSession.sequence;
                        byte[] sequenceBytes = {(byte) sequence, (byte) (sequence >>> 8)};
                        byte[] zeroBytes = BufferConverter.intToBytes(0);
                        byte[] timestampBytes = {(byte) timestampMs, (byte) (timestampMs >>> 8), (byte) (timestampMs >>> 16), (byte) (timestampMs >>> 24), (byte) (timestampMs >>> 32), (byte) (timestampMs >>> 40), (byte) (timestampMs >>> 48), (byte) (timestampMs >>> 56)};
                        // CastSession.BUFFER is one static array reused for every packet, so the
                        // frame plus 16 bytes must fit in it. The frame also needs at least two
                        // bytes.
                        byte[] packetBytes = CastSession.BUFFER;
                        packetBytes[0] = firstByte;
                        packetBytes[1] = secondByte;
                        System.arraycopy(sequenceBytes, 0, packetBytes, 2, 2);
                        System.arraycopy(zeroBytes, 0, packetBytes, 4, 4);
                        System.arraycopy(timestampBytes, 0, packetBytes, 8, 8);
                        System.arraycopy(frame, 0, packetBytes, 16, frame.length);
                        try {
                            // Send failures, including a host that cannot be resolved, are
                            // ignored, yet the sequence number still advances past the lost
                            // packet.
                            DatagramPacket datagramPacket = new DatagramPacket(packetBytes, frame.length + 16, InetAddress.getByName(castSession.host), castSession.audioPort);
                            castSession.audioSocket.send(datagramPacket);
                        } catch (Exception e) {
                        }
                        // The short wraps from 32767 to -32768, which on the wire is still the
                        // step from 0x7FFF to 0x8000.
                        castSession.sequence = (short) (castSession.sequence + 1);
                    }
                    // Every output buffer, whether sent or emptied, goes back to the codec before
                    // the next dequeue.
                    this.codec.releaseOutputBuffer(outputIndex, false);
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    public AacEncoder() {
    }
}
