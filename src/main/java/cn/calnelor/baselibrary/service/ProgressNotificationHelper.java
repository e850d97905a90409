/*
 * Keeps one Notification.Builder per notification id, so that a download's notification is built
 * once and then reposted as it progresses, succeeds or fails. showNotification must run first for
 * an id, because updateProgress, successProgress and errorProgress look the builder up and do
 * nothing if it is absent. The map is a ConcurrentHashMap because MainService touches it from its
 * main thread and from its download threads. On Android O and later, the constructor registers the
 * download channel that every builder posts to.
 */
package cn.calnelor.baselibrary.service;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import cn.calnelor.baselibrary.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * describe: 显示进度条的Notification帮助工具类
 */

public class ProgressNotificationHelper {

    private Context mContext;
    private NotificationManager notificationManager;
    /**
     * Builders keyed by notification id, which MainService sets to each command's startId.
     */
    private Map<Integer, Builder> map = null;

    /**
     * Maximum value given to setProgress; updateProgress values are read against it.
     */
    private int maxProgress;
    private int icon;
    private NotificationChannel channel;
    /**
     * Fixed text shown on every notification this helper creates, until success or error replaces
     * it.
     */
    private String contentText;

    public ProgressNotificationHelper(Context context, String contentText, int icon, int maxProgress) {
        mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        map = new ConcurrentHashMap<Integer, Builder>();
        this.maxProgress = maxProgress;
        this.icon = icon;
        this.contentText = contentText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel id that already exists does not create a second channel.
            channel = new NotificationChannel(MainService.DOWN_LOAD_NOTIFICATION_CHANNEL_ID, MainService.DOWN_LOAD_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setSound(null, null);
           notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification(int notifyId,PendingIntent pendingIntent) {
        // A repeated call for an existing id is ignored, so the first PendingIntent and text
        // remain.
        if (!map.containsKey(notifyId)) {
            Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(mContext, MainService.DOWN_LOAD_NOTIFICATION_CHANNEL_ID);
            } else {
                builder = new Notification.Builder(mContext);
            }
            builder.setSmallIcon(icon);
            builder.setTicker(mContext.getResources().getText(R.string.file_download));
            builder.setContentTitle(mContext.getResources().getText(R.string.downloading));
            builder.setContentText(contentText);
            // Tapping the notification does not dismiss it.
            builder.setAutoCancel(false);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(notifyId, builder.build());
            map.put(notifyId, builder);
        }
    }

    /**
     * Removing the builder makes later updates for this id do nothing and lets showNotification
     * build it again.
     */
    public void cancel(int notifyId) {
        notificationManager.cancel(notifyId);
        map.remove(notifyId);
    }

    public void cancelChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    public void updateProgress(int notifyId, int progress) {
        Builder builder = map.get(notifyId);
        if (builder == null) return;
        // Determinate bar: with maxProgress 100 and progress 35, the bar is 35% full.
        builder.setProgress(maxProgress, progress, false);
        notificationManager.notify(notifyId, builder.build());

    }

    public void successProgress(int notifyId,PendingIntent pendingIntent) {
        Builder builder = map.get(notifyId);
        if (builder == null) return;
        builder.setContentIntent(pendingIntent);
        // Switches to an indeterminate bar and replaces the text with the success message, while
        // keeping the notification.
        builder.setProgress(0, 0, true);
        builder.setContentText(mContext.getResources().getString(R.string.download_success));
        notificationManager.notify(notifyId, builder.build());
    }

    public void errorProgress(int notifyId,PendingIntent pendingIntent) {
        Builder builder = map.get(notifyId);
        if (builder == null) return;
        // Only the tap target and the text change; the bar keeps its last progress value.
        builder.setContentIntent(pendingIntent);
        builder.setContentText(mContext.getResources().getString(R.string.download_error));
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * Before O, channels do not exist, so the check reports true.
     */
    private boolean checkChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return notificationManager.getNotificationChannel(MainService.DOWN_LOAD_NOTIFICATION_CHANNEL_ID) != null;
        } else {
            return true;
        }
    }
}
