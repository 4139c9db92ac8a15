/*
 * Runs once at launch to set up app-wide services and then opens the expense screen. It caches the
 * application instance, starts the Mobile Ads SDK, registers two notification channels on Android
 * O and later if they are missing, and asks Firebase for the instance ID token. A received token
 * is saved to preferences and then starts APIService. Opening the next screen does not wait for
 * the token request, which finishes asynchronously.
 */
package dalvebex.my.dailyexpenses.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.application.AppApplication;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;
import dalvebex.my.dailyexpenses.services.APIService;

public class StartUpActivity extends AppCompatActivity {
    public static final String TAG = "StartUpActivity";
    /**
     * Static, so the instance stays reachable after this activity finishes; it is set in init
     * before any other setup step runs.
     */
    public static AppApplication appApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        init();
    }

    private void init() {
        appApplication = AppApplication.getApplicationInstance();

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        /**
         * code to set up notification channel.
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            int appUpdCh = 0;
            int newsCh = 0;
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Reads the channels already registered for the app; on a first launch the list is
                // empty and both flags stay 0.
                List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
                for (NotificationChannel notificationChannel : notificationChannelList) {
                    if (notificationChannel.getId().equals(getString(R.string.CHANNEL_ID_APP_UPDATE))) {
                        appUpdCh = 1;
                    }
                    if (notificationChannel.getId().equals(getString(R.string.CHANNEL_ID_NEWS))) {
                        newsCh = 1;
                    }
                }
                // A channel is built with IMPORTANCE_HIGH and its description only when the scan
                // did not find its ID, e.g. news present but app update absent creates just the
                // app update channel.
                if (appUpdCh == 0) {
                    String channelName = getString(R.string.channel_name_app_update);
                    String channelDescription = getString(R.string.channel_description_app_update);
                    NotificationChannel channel = new NotificationChannel(getString(R.string.CHANNEL_ID_APP_UPDATE), channelName, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(channelDescription);
                    notificationManager.createNotificationChannel(channel);
                }

                if (newsCh == 0) {
                    String channelName = getString(R.string.channel_name_news);
                    String channelDescription = getString(R.string.channel_description_news);
                    NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.CHANNEL_ID_NEWS),
                            channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription(channelDescription);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }

        // The token request is asynchronous, so init carries on to setupAd and goToHome before
        // this callback runs.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // On failure the exception is logged and nothing is stored, so APIService is not
                // started on this launch.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.d(TAG, "token received");
                // The token is written before the service starts, so it is already in preferences
                // when APIService runs.
                AppSharedPreferences.setFcmToken(StartUpActivity.this, token);
                Intent apiServiceIntent = new Intent(StartUpActivity.this, APIService.class);
                startService(apiServiceIntent);
            }
        });

        // setupAd only forwards to goToHome; no ad is shown at this point.
        setupAd();

    }

    private void setupAd() {
        goToHome();
    }

    /**
     * finish() takes this screen off the back stack, so Back from ExpenseActivity does not return
     * to the startup layout.
     */
    private void goToHome() {
        Intent homeIntent = new Intent(this, ExpenseActivity.class);
        startActivity(homeIntent);
        finish();
    }
}
