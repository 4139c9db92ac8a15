package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dalvebex.my.dailyexpenses.activities.StartUpActivity;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;

/**
 * The host's part, run by the README's start command (not by the plain test run): starts the
 * launcher activity with the manifest's Application, runs the services and activities it starts,
 * prints which screen shows and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        Activity screen = host.launch(StartUpActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Screen shown: " + screen.getClass().getSimpleName());
        System.out.println("Token: " + AppSharedPreferences.getFcmToken(app)
                + ", saved on server: " + AppSharedPreferences.getTokenSavedOnServer(app));

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
