package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the tests and the launcher: runs the AsyncTasks, the main looper,
 * and every activity and service the app starts, until nothing is left to do.
 */
public class Host {

    private final PausedExecutorService executor = new PausedExecutorService();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The last started intent that no activity of the app takes, e.g. a web page or a chooser.
     */
    public Intent outsideIntent;

    public Host() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Each test is a new process: no receiver of an earlier test's activities is left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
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
    public Activity launch(Class<? extends Activity> type) {
        stack.push(Robolectric.buildActivity(type).setup());
        return follow();
    }

    /**
     * Runs what is pending: services started, activities started (the one below stops) and
     * activities finished (the one below comes back). Gives the activity on top.
     */
    public Activity follow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            settle();
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                startService(service);
            }
            if (stack.isEmpty()) {
                return null;
            }
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                stack.peek().pause().stop();
                if (top.isFinishing()) {
                    stack.pop().destroy();
                }
                stack.push(Robolectric.buildActivity(Host.<Activity>componentClass(next), next).setup());
            } else if (next != null) {
                outsideIntent = next;
                return top;
            } else if (top.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            } else {
                return top;
            }
        }
    }

    /**
     * The user leaves the screen on top for another app and comes back to it.
     */
    public void leaveAndComeBack() {
        stack.peek().pause().stop().restart().resume();
        settle();
    }

    private void startService(Intent intent) {
        Robolectric.buildService(Host.<Service>componentClass(intent), intent).create().startCommand(0, 1);
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> componentClass(Intent intent) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public void click(View view) {
        view.performClick();
        settle();
    }

    /**
     * Presses a button of the dialog that showed last (AlertDialog.BUTTON_POSITIVE and so on).
     */
    public void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        click(button);
    }

    /**
     * The message of the alert that showed last, or null when it is closed.
     */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Picks an item of the popup menu that showed last.
     */
    public void clickPopupItem(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : content.findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        settle();
    }
}
