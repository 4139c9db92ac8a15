/*
 * Shows a stored notification in a modal alert as soon as the screen opens. The title and message
 * come from AppSharedPreferences. Pressing OK dismisses the alert and replaces the saved
 * notification data with an empty map, so it is not shown again.
 */
package dalvebex.my.dailyexpenses.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;
import dalvebex.my.dailyexpenses.utils.AppAdRequest;

import java.util.HashMap;

public class OtherNotificationActivity extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_notification);
        init();
        // The alert is not cancelable, so it stays until OK is pressed, also while the activity
        // is away and comes back.
        showOtherAlert();
    }

    private void init() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        context = OtherNotificationActivity.this;
        // Starts interstitial ad setup through AppAdRequest using this activity's context.
        AppAdRequest.initInterstitialAd(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public void showOtherAlert() {
        String title = AppSharedPreferences.getNotificationTitle(context);
        String message = AppSharedPreferences.getAppUpdateDetails(context);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearData();
            }
        });
        alertDialog.setCancelable(false).create().show();
    }

    private void clearData() {
        // Uses the application context, so the preference write does not depend on this activity.
        Context c = getApplicationContext();
        AppSharedPreferences.saveNotificationData(c, new HashMap<>());
    }
}
