/*
 * onStartCommand runs on the main thread. The preference check, the POST and the write of its
 * result therefore all happen inside an AsyncTask, and the service stops itself once that task is
 * done.
 */
package dalvebex.my.dailyexpenses.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import dalvebex.my.dailyexpenses.application.AppApplication;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;
import dalvebex.my.dailyexpenses.services.entities.AppDetails;

/**
 * Started once the push token is saved: sends this install's details to the server unless they
 * are already there, records the outcome and stops itself.
 */
public class APIService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A false flag makes the next start try again, whether nothing was ever sent or
                // the last send failed. A true flag skips the network call.
                if (!AppSharedPreferences.getTokenSavedOnServer(APIService.this)) {
                    AppDetails appDetails = new AppDetails();
                    appDetails.setAppId(getPackageName());
                    appDetails.setAppType("android");
                    appDetails.setCurrentVersion(AppApplication.getApplicationInstance().appVersionName());
                    appDetails.setToken(AppSharedPreferences.getFcmToken(APIService.this));
                    AppSharedPreferences.setTokenSavedOnServer(APIService.this,
                            HttpServiceCall.sendAppDetails(appDetails));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Stopping by startId keeps the service running if a later start has come in since
                // this one.
                stopSelf(startId);
            }
        }.execute();
        // The system does not restart the service if it is killed before finishing, and the flag
        // then stays false.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
