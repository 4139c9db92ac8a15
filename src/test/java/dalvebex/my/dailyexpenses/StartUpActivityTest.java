/*
 * Launches the app from StartUpActivity through Host and checks where start-up ends and what it
 * records: the screen shown, the notification channels created, the token kept in
 * AppSharedPreferences and whether the app's details reached AppServer. One test runs with the
 * server listening and one without it, and the @After step stops any server a test started, so its
 * port is free for the next test.
 */
package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import dalvebex.my.dailyexpenses.activities.ExpenseActivity;
import dalvebex.my.dailyexpenses.activities.StartUpActivity;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    private AppServer server;

    /**
     * The stand-in server on the port the server_url setting names.
     */
    static AppServer startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The port is read from the server_url string, so the server listens where the app will
        // post.
        return AppServer.start(Uri.parse(context.getString(R.string.server_url)).getPort());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startEndsOnExpenseScreenAndRegistersTheInstall() throws Exception {
        server = startServer();
        Context context = RuntimeEnvironment.getApplication();

        Activity shown = new Host().launch(StartUpActivity.class);

        assertTrue(shown instanceof ExpenseActivity);
        List<String> channels = new ArrayList<>();
        for (NotificationChannel channel : context.getSystemService(NotificationManager.class).getNotificationChannels()) {
            channels.add(channel.getId());
        }
        assertTrue(channels.contains(context.getString(R.string.CHANNEL_ID_APP_UPDATE)));
        assertTrue(channels.contains(context.getString(R.string.CHANNEL_ID_NEWS)));
        String token = AppSharedPreferences.getFcmToken(context);
        assertNotNull(token);
        assertEquals(1, server.received().size());
        // Exactly one POST must arrive, and its body must match this JSON exactly, field order
        // included, carrying the token the app stored.
        assertEquals("{\"appId\":\"dalvebex.my.dailyexpenses\",\"appType\":\"android\",\"currentVersion\":\"2.0.2\",\"token\":\""
                + token + "\"}", server.received().get(0));
        assertTrue(AppSharedPreferences.getTokenSavedOnServer(context));
    }

    @Test
    public void startWithServerDownStillShowsExpenseScreen() {
        Context context = RuntimeEnvironment.getApplication();

        Activity shown = new Host().launch(StartUpActivity.class);

        assertTrue(shown instanceof ExpenseActivity);
        assertNotNull(AppSharedPreferences.getFcmToken(context));
        // With nothing listening, the post fails, yet start-up still ends on the expense screen
        // with a token stored, and the saved-on-server flag stays false.
        assertFalse(AppSharedPreferences.getTokenSavedOnServer(context));
    }
}
