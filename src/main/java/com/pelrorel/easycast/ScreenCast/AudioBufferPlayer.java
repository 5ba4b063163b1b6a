package com.pelrorel.easycast.ScreenCast;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16-bit PCM at 44100 Hz through an AudioTrack. The receiving thread writes while the
 * command and UI threads start and stop, so each method holds the lock.
 */
public class AudioBufferPlayer {

    /** Null while stopped. */
    public AudioTrack audioTrack;

    /** 创建一个音频播放器*/
    public AudioBufferPlayer() {
    }

    /**
     * 写入音频数据
     * @param data 音频的字节数组
     */
    public final synchronized void writeBuffer(byte[] data) {
        if (audioTrack != null) {
            // Never blocks the receiving thread: what does not fit in the buffer is dropped.
            audioTrack.write(data, 0, data.length, AudioTrack.WRITE_NON_BLOCKING);
        }
    }

    /**
     * 开始音频播放
     * @param channel 音频通道数
     */
    public final synchronized void start(int channel) {
        int channelMask = channel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // Four times the smallest buffer leaves room for a few late AAC frames.
        int bufferSize = 4 * AudioTrack.getMinBufferSize(44100, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /** 关闭音频播放*/
    public final synchronized void stop() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

}
