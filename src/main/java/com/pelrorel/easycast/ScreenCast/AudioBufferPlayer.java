package com.pelrorel.easycast.ScreenCast;

public class AudioBufferPlayer {

    static {
        System.loadLibrary("oboe-engine");
    }

    private static native long createEngine();

    private static native int startEngine(long engineHandle, int sampleRate,int channelCount,int audioFormat);

    private static native int stopEngine(long engineHandle);

    private static native int renderBuffer(long engineHandle, byte[] audioData);

    public final long engineHandle;

    /** 创建一个音频播放器*/
    public AudioBufferPlayer() {
        engineHandle = createEngine();
    }

    /**
     * 写入音频数据
     * @param data 音频的字节数组
     */
    public final void writeBuffer(byte[] data) {
        if (engineHandle != 0) {
            renderBuffer(engineHandle, data);
        }
    }

    /**
     * 开始音频播放
     * @param channel 音频通道数
     */
    public final void start(int channel) {
        if (engineHandle != 0) {
            startEngine(engineHandle, 44100,channel, 16);
        }
    }

    /** 关闭音频播放*/
    public final void stop() {
        if (engineHandle != 0) {
            stopEngine(engineHandle);
        }
    }

}
