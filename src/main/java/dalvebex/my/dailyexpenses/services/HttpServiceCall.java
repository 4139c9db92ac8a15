/*
 * Sends one blocking JSON POST to the server_url address and turns the outcome into a boolean.
 * Android forbids network calls on the main thread, so callers run it in the background, as
 * APIService does.
 */
package dalvebex.my.dailyexpenses.services;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.application.AppApplication;
import dalvebex.my.dailyexpenses.services.entities.AppDetails;

/**
 * Calls to the app's server, whose URL is the server_url setting.
 */
public class HttpServiceCall {

    private static final String TAG = "HttpServiceCall";

    /**
     * POSTs the details as JSON; true when the server answers with success.
     */
    public static boolean sendAppDetails(AppDetails appDetails) {
        HttpURLConnection connection = null;
        try {
            String url = AppApplication.getApplicationInstance().getString(R.string.server_url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 5 seconds to connect and 10 seconds for each read. A timeout is an
            // IOException and so yields false.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The stream is closed before the response code is read; reading that code finishes
            // the request and gets the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(appDetails).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any 2xx code counts as success. For example, 201 gives true, while 500 gives false
            // without any exception.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Log.w(TAG, "sending app details failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
