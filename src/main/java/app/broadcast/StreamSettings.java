package app.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

public final class StreamSettings {

    public static volatile StreamSettings instance;

    public int resolution;
    public int frameRate;
    public boolean sendAudio;
    public int fillMode;
    public int videoCodec;
    public int extraValue;

    /**
     * Single shared instance with defaults of 720, 30 frames per second and audio off, and zero
     * for fill mode, codec and the extra value.
     */
    public static StreamSettings getInstance() {
        if (instance == null) {
            synchronized (StreamSettings.class) {
                if (instance == null) {
                    StreamSettings temp = new StreamSettings();
                    temp.resolution = 720;
                    temp.frameRate = 30;
                    temp.sendAudio = false;
                    temp.fillMode = 0;
                    temp.videoCodec = 0;
                    temp.extraValue = 0;
                    instance = temp;
                }
            }
        }
        return instance;
    }

    /**
     * Writes every field to the private "AppSettings" preferences using apply(). Any exception is
     * swallowed, so a failed save is silent.
     */
    public final void save(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("video-resolution", this.resolution);
            editor.putInt("video-frame-rate", this.frameRate);
            editor.putBoolean("send-audio", this.sendAudio);
            editor.putInt("fill-mode", this.fillMode);
            editor.putInt("video-codec", this.videoCodec);
            editor.putInt("", this.extraValue);
            editor.apply();
        } catch (Exception ignored) { }
    }
}
