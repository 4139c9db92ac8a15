/*
 * Builds tray notifications for push messages and tells whether the app is in the foreground.
 * showNotificationMessage turns the timestamp into the notification time, adds a big picture when
 * the URL yields one, and posts under one fixed id. The static helpers need only a Context.
 */
package dalvebex.my.dailyexpenses.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import dalvebex.my.dailyexpenses.R;

/**
 * Posts the push notifications to the tray and tells whether the app is in the foreground.
 */
public class NotificationUtils {

    /**
     * Every post uses this one id, so each new notification replaces the one still in the tray.
     */
    private static final int NOTIFICATION_ID = 100;

    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Posts title and message on the channel; tapping it opens the intent. With an image URL the
     * fetched image is shown as the big picture.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent,
                                        String imageUrl, String channelId) {
        // Because of request code 0 and FLAG_UPDATE_CURRENT, a newer intent's extras replace those
        // held by a pending intent from an earlier post. FLAG_IMMUTABLE keeps the intent from
        // being changed when it is sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Util returns 0 for an empty or unreadable stamp, and the current time is used instead in
        // that case.
        long when = Util.getCurrentDateTimeStampInMIllis(timeStamp);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(when > 0 ? when : System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The image is fetched on the calling thread before posting, so the post waits for the
        // download. A failed fetch or decode leaves the plain text style.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromUrl(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only the one under NOTIFICATION_ID.
        notificationManager.cancelAll();
    }

    /**
     * True unless one of the app's processes runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null. That case counts as background, the same as
        // finding no foreground process that lists this package.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A foreground process counts only if this app's package is in its package list.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private Bitmap getBitmapFromUrl(String imageUrl) {
        try (InputStream in = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
