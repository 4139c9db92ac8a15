/*
 * Shows the version text from the application instance. On the contact button, it hands an e-mail
 * draft to the mail app the user picks.
 */
package dalvebex.my.dailyexpenses.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.application.AppApplication;

/**
 * Shows the app version and writes an e-mail to the app's makers.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView tvVersion = findViewById(R.id.tvVersion);
        // The version string resource takes the version name as its format argument.
        tvVersion.setText(getString(R.string.version, AppApplication.getApplicationInstance().appVersionName()));
        findViewById(R.id.btnContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle e-mail.
                // The address comes from the contact_email string, and the subject is the app
                // name.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(mail, getString(R.string.send_mail)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back, and true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
