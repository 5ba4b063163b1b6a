package app.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * These wrap platform calls added in newer Android releases. Callers must check SDK_INT before
 * using them.
 */
public abstract class SystemApiCompat {

    public static NotificationChannel createScreenCastChannel() {
        // The app cannot change the importance once the channel is created.
        return new NotificationChannel(
                "ScreenCast",
                "Foreground notification",
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }
}
