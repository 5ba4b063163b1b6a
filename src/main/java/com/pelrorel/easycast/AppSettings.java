/*
 * Holds the capture settings as one process-wide object. getInstance builds it with defaults, load
 * overlays whatever the private "AppSettings" preferences hold, and save writes the fields back
 * under the same keys. MainActivity.onCreate calls load once, and other code then reads and
 * changes the public fields directly.
 */
package com.pelrorel.easycast;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSettings {

    /**
     * Because the field is volatile, a thread that sees a non-null instance also sees the values
     * set on temp before it was published.
     */
    public static volatile AppSettings instance;

    /**
     * The settings test that taps HEVC expects the codec value 1.
     */
    public static final int VIDEO_CODEC_H264 = 0;

    public int videoResolution;
    public int videoFrameRate;
    public boolean sendAudio;
    public int fillMode;
    public int videoCodec;
    public int broadcastContent;

    /**
     * Single shared instance with defaults of 720, 30 frames per second and audio off, and zero
     * for fill mode, codec and broadcast content.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    // The fields are filled on a local and the instance is published last, so the
                    // unlocked first check can never return a half-set object.
                    AppSettings temp = new AppSettings();
                    temp.videoResolution = 720;
                    temp.videoFrameRate = 30;
                    temp.sendAudio = false;
                    temp.fillMode = 0;
                    temp.videoCodec = VIDEO_CODEC_H264;
                    temp.broadcastContent = 0;
                    instance = temp;
                }
            }
        }
        return instance;
    }

    /**
     * Each getter takes the current field as its default, so a key that was never saved leaves the
     * field unchanged. On a new AppSettings() rather than the shared one, those defaults are
     * Java's 0 and false, not 720 and 30.
     */
    public final void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        this.videoResolution = settings.getInt("video-resolution", this.videoResolution);
        this.videoFrameRate = settings.getInt("video-frame-rate", this.videoFrameRate);
        this.sendAudio = settings.getBoolean("send-audio", this.sendAudio);
        this.fillMode = settings.getInt("fill-mode", this.fillMode);
        this.videoCodec = settings.getInt("video-codec", this.videoCodec);
        this.broadcastContent = settings.getInt("", this.broadcastContent);
    }

    /**
     * Writes every field to the private "AppSettings" preferences using apply(). Any exception is
     * swallowed, so a failed save is silent.
     */
    public final void save(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("video-resolution", this.videoResolution);
            editor.putInt("video-frame-rate", this.videoFrameRate);
            editor.putBoolean("send-audio", this.sendAudio);
            editor.putInt("fill-mode", this.fillMode);
            editor.putInt("video-codec", this.videoCodec);
            editor.putInt("", this.broadcastContent);
            // apply updates the in-memory preferences at once and writes to disk later, so a load
            // right after a save sees the new values.
            editor.apply();
        } catch (Exception ignored) { }
    }
}
