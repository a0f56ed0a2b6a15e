package c7;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Notification channel helpers for API 26 and later. prepareChannel builds the interaction
 * channel once; createChannel hands it to NotificationManager.createNotificationChannel.
 */
public final class NotificationChannelUtils {
    private static NotificationChannel channel;

    private NotificationChannelUtils() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static synchronized void prepareChannel() {
        if (channel == null) {
            channel = new NotificationChannel("interaction", "互动消息", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("点赞、评论与私信提醒");
        }
    }

    public static synchronized NotificationChannel createChannel() {
        prepareChannel();
        return channel;
    }
}
