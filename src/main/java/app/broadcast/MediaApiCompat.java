/*
 * Static helpers, holding no state, that each make one call to a platform media, audio-capture,
 * codec or foreground-service API. The builder returned by createCaptureConfigBuilder is the one
 * the two usage helpers add to.
 */
package app.broadcast;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;

import com.pelrorel.easycast.MediaProjectionService;

public abstract class MediaApiCompat {

    public static void allowCapturePolicy(AudioAttributes.Builder builder) {
        // ALLOW_CAPTURE_BY_ALL lets other apps' playback capture record audio built with these
        // attributes.
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }

    public static void addMatchingUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        // A capture configuration records only audio whose usage was added, here media and, in
        // addGamingUsage, game.
        builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }

    public static void disableOffloadedPlayback(AudioTrack.Builder builder) {
        builder.setOffloadedPlayback(false);
    }

    public static android.media.AudioPlaybackCaptureConfiguration.Builder createCaptureConfigBuilder(MediaProjection projection) {
        return new android.media.AudioPlaybackCaptureConfiguration.Builder(
                projection
        );
    }

    public static void addGamingUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }

    public static void startForegroundService(MediaProjectionService service, Notification noti) {
        // Notification id 110 is fixed, so a later call with the same id updates the same
        // notification; the media projection type must also be declared for the service in the
        // manifest, or the platform throws.
        service.startForeground(
                110,
                noti,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        );
    }

    public static void noOpRelease() {
    }

    public static void noOpInit() {
    }

    public static void muteHapticChannels(AudioAttributes.Builder builder) {
        builder.setHapticChannelsMuted(true);
    }

    public static android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint
    createDefaultPerformancePoint() {
        // 1280 by 720 at 60 frames per second.
        return new android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint
    createPerformancePoint(int width, int height, int frameRate) {
        return new android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint(
                width,
                height,
                frameRate
        );
    }
}
