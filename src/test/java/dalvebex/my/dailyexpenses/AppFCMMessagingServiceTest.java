/*
 * Feeds hand-built data messages and token changes to the FCM messaging service under Robolectric
 * and checks what each one leaves behind. For messages that means stored preferences, alert
 * dialogs over the launched start screen, the screen opened next, and notifications posted while
 * the app is in the background. Each message test first sets the reported process state with
 * appInForeground, then calls deliver, which hands the message to the service and lets the Host
 * start whatever activity the service launched. The token tests point the service at a local
 * AppServer and check which request bodies arrive and which token and saved flag end up in the
 * preferences.
 */
package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appserver.AppServer;
import dalvebex.my.dailyexpenses.activities.ExpenseActivity;
import dalvebex.my.dailyexpenses.activities.OtherNotificationActivity;
import dalvebex.my.dailyexpenses.activities.StartUpActivity;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;
import dalvebex.my.dailyexpenses.fcm.AppFCMMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFCMMessagingServiceTest {

    /**
     * All launching, following and dialog clicks go through this one Host; after follow, its
     * outsideIntent is read to see an intent sent to another app, such as the view of the app URL.
     */
    private final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();
    private AppFCMMessagingService service;

    @Before
    public void startPushService() {
        // A fresh service is built and created before each test, so onMessageReceived and
        // onNewToken run on a created service.
        service = Robolectric.buildService(AppFCMMessagingService.class).create().get();
    }

    /**
     * Replaces the process list that the shadowed ActivityManager reports with a single entry for
     * this package. That entry's importance is either IMPORTANCE_FOREGROUND or IMPORTANCE_CACHED,
     * and it must be set before deliver so the state is in place when the message arrives.
     */
    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{context.getPackageName()};
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Title and details are derived from the type, so "NEWS" gives "NEWS title" and "NEWS
     * details", which the assertions later match. Null arguments go into the map as null values.
     * The follow at the end starts any activity the service launched in reaction.
     */
    private void deliver(String type, String version, String forceUpdate, String imageUrl) {
        Map<String, String> data = new HashMap<>();
        data.put("notiType", type);
        data.put("version", version);
        data.put("title", type + " title");
        data.put("details", type + " details");
        data.put("appUrl", "https://localhost/app");
        data.put("imageUrl", imageUrl);
        data.put("timestamp", "2020-01-02 03:04:05");
        data.put("forceUpdate", forceUpdate);
        service.onMessageReceived(new RemoteMessage(data));
        host.follow();
    }

    @Test
    public void updateMessageInForegroundAsksToUpdate() {
        Activity main = host.launch(StartUpActivity.class);
        appInForeground(true);
        deliver("APP_UPDATE", "14", "false", null);

        assertEquals("APP_UPDATE details", AppSharedPreferences.getAppUpdateDetails(context));
        assertEquals("https://localhost/app", AppSharedPreferences.getAppUrl(context));
        // Version "14" is shown, while "13" is wiped in updateToThisVersionOrOlderIsWipedUnseen;
        // both the stored details and the alert text come from the "details" field.
        assertEquals("APP_UPDATE details", Host.alertMessage());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // With forceUpdate "false" the negative button stays visible, so the update can be
        // postponed; forcedUpdateOffersOnlyUpdate checks that it is GONE when forced.
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Confirming must send an ACTION_VIEW for the stored app URL out of the app and finish the
        // start screen.
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.follow();
        assertEquals(Intent.ACTION_VIEW, host.outsideIntent.getAction());
        assertEquals("https://localhost/app", host.outsideIntent.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdate() {
        host.launch(StartUpActivity.class);
        appInForeground(true);
        deliver("APP_UPDATE", "14", "true", null);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("APP_UPDATE details", Host.alertMessage());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void updateToThisVersionOrOlderIsWipedUnseen() {
        host.launch(StartUpActivity.class);
        appInForeground(true);
        deliver("APP_UPDATE", "13", "false", null);

        // A stale update shows nothing, and its stored type and details are cleared rather than
        // kept for a later launch.
        assertNull(Host.alertMessage());
        assertNull(AppSharedPreferences.getNotificationType(context));
        assertNull(AppSharedPreferences.getAppUpdateDetails(context));
    }

    @Test
    public void newsInForegroundOpensTheOtherNotificationScreen() {
        host.launch(StartUpActivity.class);
        appInForeground(true);
        deliver("NEWS", null, null, null);

        // The activity the service started is returned by follow; the title is read from the
        // appcompat alertTitle view of the support AlertDialog.
        assertTrue(host.follow() instanceof OtherNotificationActivity);
        assertEquals("NEWS title", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("NEWS details", Host.alertMessage());
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the NEWS dialog clears the stored title and details.
        assertNull(AppSharedPreferences.getNotificationTitle(context));
        assertNull(AppSharedPreferences.getAppUpdateDetails(context));
    }

    @Test
    public void inBackgroundMessagesArePostedOnTheirChannel() throws Exception {
        // The launcher icon is served from a local HttpServer on a free port (port 0), so the NEWS
        // image URL points at a real PNG that can be fetched and decoded.
        byte[] image = Files.readAllBytes(Path.of("src/main/res/mipmap-mdpi/ic_launcher.png"));
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/news.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        images.start();
        appInForeground(false);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        try {
            // An empty imageUrl must give an update notification with no EXTRA_PICTURE.
            deliver("APP_UPDATE", "14", "false", "");
            Notification update = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(context.getString(R.string.CHANNEL_ID_APP_UPDATE), update.getChannelId());
            assertNull(update.extras.get(Notification.EXTRA_PICTURE));

            deliver("NEWS", null, null, "http://localhost:" + images.getAddress().getPort() + "/news.png");
        } finally {
            // The image server is stopped in finally even if a delivery or assertion fails.
            images.stop(0);
        }
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // After both deliveries, only the NEWS notification is still posted.
        assertEquals(1, posted.size());
        Notification news = posted.get(0);
        assertEquals(context.getString(R.string.CHANNEL_ID_NEWS), news.getChannelId());
        assertEquals("NEWS title", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("NEWS details", news.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(news.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(ExpenseActivity.class.getName(),
                shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());

        // Launching the start screen clears every posted notification.
        host.launch(StartUpActivity.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void changedTokenIsSentToTheServerAndSaved() throws Exception {
        // onNewToken acts only on a token that differs from the stored one. "old" matches and
        // sends nothing. "new" is posted with the app version, then stored with the saved flag
        // set.
        AppSharedPreferences.setFcmToken(context, "old");
        AppServer server = StartUpActivityTest.startServer();
        try {
            service.onNewToken("old");
            assertTrue(server.received().isEmpty());
            service.onNewToken("new");
            assertEquals(1, server.received().size());
            assertTrue(server.received().get(0).contains("\"currentVersion\":\"2.0.2\",\"token\":\"new\""));
            assertEquals("new", AppSharedPreferences.getFcmToken(context));
            assertTrue(AppSharedPreferences.getTokenSavedOnServer(context));
        } finally {
            server.stop();
        }

        // With the server stopped, "newer" is not stored and the saved flag turns false, so the
        // stored token changes only after a successful send.
        service.onNewToken("newer");
        assertEquals("new", AppSharedPreferences.getFcmToken(context));
        assertFalse(AppSharedPreferences.getTokenSavedOnServer(context));
    }

    @Test
    public void withoutASavedTokenNothingIsSent() throws Exception {
        AppServer server = StartUpActivityTest.startServer();
        try {
            // With no token stored, even a first token is neither sent nor saved.
            service.onNewToken("first");
            assertTrue(server.received().isEmpty());
            assertNull(AppSharedPreferences.getFcmToken(context));
        } finally {
            server.stop();
        }
    }
}
