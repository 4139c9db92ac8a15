package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the tests and the launcher: runs the AsyncTasks, the main looper,
 * and every activity and service the app starts, until nothing is left to do.
 */
public class Host {

    public final PausedExecutorService executor = new PausedExecutorService();

    public Host() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * Runs background tasks and main-thread work until both are idle.
     */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity, then follows the activities and services it starts; gives the one
     * that shows at the end.
     */
    public <T extends Activity> Activity launch(Class<T> type) {
        return follow(Robolectric.buildActivity(type).setup().get());
    }

    public Activity follow(Activity current) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            settle();
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                startService(service);
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            current = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            settle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
