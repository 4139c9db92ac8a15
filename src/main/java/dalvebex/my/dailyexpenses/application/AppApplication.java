/*
 * Holds the process-wide Application, exposing it through a static accessor, and opens one AppDB
 * in onCreate, which in turn publishes the static DAOs; getApplicationInstance returns null until
 * onCreate has run.
 */
package dalvebex.my.dailyexpenses.application;

import android.app.Application;
import android.content.Context;

import dalvebex.my.dailyexpenses.db.AppDB;

public class AppApplication extends Application {

    private static final String TAG = AppApplication.class.getName();
    private static AppApplication application;
    private Context appContext;
    private AppDB appDB;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appContext = this;
        // The database is opened here so later code can use the DAOs without opening it itself.
        appDB = new AppDB(this);
        appDB.open();
    }

    public static AppApplication getApplicationInstance() {
        return application;
    }

    public AppDB getAppDBInstance() {
        return appDB;
    }

    public Context getAppContext() {
        return appContext;
    }


    @Override
    public void onTerminate() {
        appDB.close();
        super.onTerminate();
    }


    public int appVersionCode() {
        return 13;
    }

    public String appVersionName() {
        return "2.0.2";
    }
}
