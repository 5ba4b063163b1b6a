/*
 * Static helpers, holding no state, that each wrap one platform call for audio focus, notification
 * channels, configuration color mode or receiver registration. The focus-request helpers take and
 * return the same builder, so the calls can be chained.
 */
package app.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public abstract class SystemApiCompat {

    public static AudioFocusRequest.Builder setAcceptsDelayedFocusGain(
            AudioFocusRequest.Builder builder) {
        // With delayed gain accepted, focus can be granted later, and the platform then requires a
        // focus change listener on the builder for build to succeed.
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void abandonAudioFocus(AudioManager manager, AudioFocusRequest request) {
        manager.abandonAudioFocusRequest(request);
    }

    public static NotificationChannel getOfflineChannel(NotificationManager manager) {
        // Returns null when no channel with this id has been created.
        return manager.getNotificationChannel(
                "offline_notification_channel"
        );
    }

    public static NotificationChannel createScreenCastChannel() {
        return new NotificationChannel(
                "ScreenCast",
                "Foreground notification",
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static AudioFocusRequest.Builder disableWillPauseWhenDucked(
            AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(false);
    }

    public static Intent registerStickyReceiver(Context context, IntentFilter filter) {
        // With a null receiver nothing is registered; the call only returns the current sticky
        // intent that matches the filter, or null if there is none.
        return context.registerReceiver(
                null,
                filter,
                Context.RECEIVER_NOT_EXPORTED
        );
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequest() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }
}
