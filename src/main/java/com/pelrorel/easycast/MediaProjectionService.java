/*
 * Turns a screen-capture permission result into a running cast session inside a foreground
 * service. The notification is shown in onCreate and again for each start command, so foreground
 * status is in place before getMediaProjection is called. onStartCommand reads the target and
 * stream options from the intent extras and builds a StreamConfig from AppSettings. It stores
 * everything in the shared CastSession singleton and starts a CaptureTask thread. onDestroy hands
 * teardown to that same session.
 */
package com.pelrorel.easycast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import app.airplay.CastSession;
import app.airplay.CaptureTask;
import app.airplay.ProjectionStopListener;
import app.airplay.StreamConfig;
import app.broadcast.MediaApiCompat;
import app.broadcast.SystemApiCompat;

import androidx.core.app.NotificationCompat;

public class MediaProjectionService extends Service {

    @Override
    public final void onCreate() {
        super.onCreate();
        this.showForegroundNotification();
    }

    public final void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel; creating a channel whose id already
            // exists does not add a second one, so repeated calls are harmless.
            NotificationChannel notificationChannel = SystemApiCompat.createScreenCastChannel();
            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // PendingIntents must state their mutability on Android 12 and later; this one is
        // immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ScreenCast");
        builder.setSmallIcon(android.R.drawable.presence_video_online);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.click_to_enter));
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Exceptions are ignored here; if this call fails the service keeps running
                // without foreground status, and the projection request is refused.
                MediaApiCompat.startForegroundService(this, notification);
            } catch (Exception ex) {
            }
        } else {
            // On API 26 to 28 foreground status is set directly with notification id 110; below
            // API 26 no foreground call is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(110, notification);
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing command reads as -1; only command 1 does any work, and every other value
            // falls through to START_NOT_STICKY.
            int command = intent.getIntExtra("command", -1);
            if (command == 1) {
                this.showForegroundNotification();
                Intent projectionIntent = intent.getParcelableExtra("data");
                String host = intent.getStringExtra("host");
                int port = intent.getIntExtra("port", -1);
                boolean sendAudio = intent.getBooleanExtra("streamAudio", false);

                // 创建 StreamConfig（默认参数）
                AppSettings s = AppSettings.getInstance();
                StreamConfig config = new StreamConfig();
                config.size = new android.util.Size(1280, 1280);
                config.frameRate = 30;
                config.codec = 0;
                config.audioEnabled = sendAudio;

                // 从用户设置应用分辨率/帧率/编解码
                config.codec = s.videoCodec;
                // Any frame-rate setting other than 60 gives 30. Resolution 1440 maps to
                // 2560x2560, 1080 to 1920x1920 and every other value to 1280x1280, so the size is
                // always square.
                config.frameRate = (s.videoFrameRate == 60) ? 60 : 30;
                if (s.videoResolution == 1440) {
                    config.size = new android.util.Size(2560, 2560);
                } else if (s.videoResolution == 1080) {
                    config.size = new android.util.Size(1920, 1920);
                } else {
                    config.size = new android.util.Size(1280, 1280);
                }

                CastSession session = CastSession.getInstance();
                Context context = getApplicationContext();
                // A second start while a session runs leaves the session untouched, including its
                // host, port and config, although the notification was shown again above.
                if (session.running) {
                    return START_STICKY;
                }
                MediaProjectionManager projectionManager = session.projectionManager;
                MediaProjection projection;
                try {
                    projection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionIntent);
                } catch (SecurityException notInForeground) {
                    // With no projection, session.projection is still overwritten with null and no
                    // capture thread starts, but the method still returns START_STICKY.
                    projection = null;
                }
                session.projection = projection;
                if (projection != null) {
                    // 注册 MediaProjection 停止回调
                    projection.registerCallback(new ProjectionStopListener(session), null);
                    // 保存连接参数
                    session.config = config;
                    session.host = host;
                    session.port = port;
                    session.running = true;
                    session.controlSocket = null;
                    // 启动屏幕捕获与发送任务
                    new Thread(new CaptureTask(session, context, 1)).start();
                }
                // If the system restarts this sticky service it delivers a null intent, which
                // skips this block and returns START_NOT_STICKY.
                return START_STICKY;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        CastSession session = CastSession.getInstance();
        session.stop();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }
}
