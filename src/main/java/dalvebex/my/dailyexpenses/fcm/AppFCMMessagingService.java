/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. Each data message is first stored
 * in shared preferences, and its type, text, image, title and timestamp are then read back from
 * there. A channel is picked from the type. If the app is in the foreground, the text goes out as
 * a local "pushNotification" broadcast; otherwise it goes into a tray notification that opens
 * ExpenseActivity. On a new token, the app details are sent to the server, and the token is stored
 * only when that call succeeds.
 */
package dalvebex.my.dailyexpenses.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.activities.ExpenseActivity;
import dalvebex.my.dailyexpenses.application.AppApplication;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;
import dalvebex.my.dailyexpenses.services.HttpServiceCall;
import dalvebex.my.dailyexpenses.services.entities.AppDetails;
import dalvebex.my.dailyexpenses.utils.AppConstants;
import dalvebex.my.dailyexpenses.utils.NotificationUtils;

import java.util.Map;

/**
 * It is responsible for handling push notifications sent from server and tokens refresh
 */
public class AppFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = AppFCMMessagingService.class.getName();

    public AppFCMMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.d(TAG, "notification:" + message.getNotification());

        Map<String, String> data = message.getData();
        Log.d(TAG, "data:" + data);

        //if data is null return. There is no message from server
        if (data == null) {
            return;
        }

        //First save the data
        AppSharedPreferences.saveNotificationData(getApplicationContext(), data);
        // These reads return what saveNotificationData has just stored for this message, so the
        // save has to stay ahead of them.
        String notificationType = AppSharedPreferences.getNotificationType(getApplicationContext());
        String message_text = AppSharedPreferences.getAppUpdateDetails(getApplicationContext());
        String imageUrl = AppSharedPreferences.getImageUrl(getApplicationContext());
        String title = AppSharedPreferences.getNotificationTitle(getApplicationContext());
        String timestamp = AppSharedPreferences.getNotificationTimestamp(getApplicationContext());

        // Stays as the empty string when no notification type was saved.
        String channelId = "";
        if (notificationType != null) {
            // Any type other than APP_UPDATE, including an unknown one, gets the news channel.
            if (notificationType.equals(AppConstants.NOTIFICATION.APP_UPDATE.name())) {
                channelId = getString(R.string.CHANNEL_ID_APP_UPDATE);
            } else {
                channelId = getString(R.string.CHANNEL_ID_NEWS);
            }
        }

        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            Log.d(TAG, "app is opened now");
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            // Only the message text travels in the broadcast, under "details". Title, image and
            // channel are not used in this branch.
            pushNotification.putExtra("details", message_text);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        } else {
            Log.d(TAG, "app is in background");
            // app is in background, show the notification in notification tray
            Intent resultIntent = new Intent(getApplicationContext(), ExpenseActivity.class);
            resultIntent.putExtra("details", message_text);
            // TextUtils.isEmpty treats null and "" the same way, so either one leads to the plain
            // notification.
            if (TextUtils.isEmpty(imageUrl)) {
                showNotificationMessage(getApplicationContext(), title, message_text, timestamp, resultIntent, channelId);
            } else {
                showNotificationMessageWithBigImage(getApplicationContext(), title, message_text, timestamp, resultIntent, imageUrl, channelId);
            }
        }

    }

    /**
     * Showing the notification in notification bar.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, String channelId) {
        NotificationUtils notificationUtils = new NotificationUtils(context);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        // CLEAR_TASK removes any existing task, so a tap opens ExpenseActivity on a fresh stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, null, channelId);
    }

    /**
     * Showing the notification with a big image in notification bar
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl, String channelId) {
        NotificationUtils notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same as showNotificationMessage, except that the image URL is passed instead of null.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl, channelId);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        String fcmToken = AppSharedPreferences.getFcmToken(this);
        // For example, a saved "abc" and a new "xyz" go on to the upload. A saved null returns
        // early, and the new token is not stored.
        if (fcmToken == null || fcmToken.equals(token)) {
            //only a changed, previously saved token is sent to the server
            return;
        }
        AppDetails appDetails = new AppDetails();
        appDetails.setAppId(getPackageName());
        appDetails.setAppType("android");
        appDetails.setCurrentVersion(AppApplication.getApplicationInstance().appVersionName());
        appDetails.setToken(token);

        // The result is known when the call returns. On failure, the old token stays saved, so a
        // later refresh still differs from it and is sent again.
        if (HttpServiceCall.sendAppDetails(appDetails)) {
            AppSharedPreferences.setTokenSavedOnServer(this, true);
            AppSharedPreferences.setFcmToken(this, token);
        } else {
            AppSharedPreferences.setTokenSavedOnServer(this, false);
        }
    }
}
