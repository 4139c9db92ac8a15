/*
 * Reads and writes app settings in one private SharedPreferences file: a token string, a flag for
 * whether that token reached the server, and the fields of a received notification. Setters use
 * commit, which blocks until the write finishes, while clearSharedPreference uses apply. Each
 * getter reads straight from the file, so values persist across restarts until cleared.
 */
package dalvebex.my.dailyexpenses.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AppSharedPreferences {

    private static final String APP_PREFERENCE = "daily-expenses-shared-preference";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String TOKEN_SAVED_ON_SERVER = "token_saved_on_server";
    /**
     * These public keys name both the entries in the incoming notification map and the preference
     * keys they are stored under, so renaming one changes both.
     */
    public static final String NOTIFICATION_TYPE = "notiType";
    public static final String UPDATE_VERSION = "version";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String  NOTIFICATION_DETAILS = "details";
    public static final String APP_URL = "appUrl";
    public static final String IMAGE_URL = "imageUrl";
    public static final String NOTIFICATION_TIMESTAMP = "timestamp";
    public static final String IS_FORCE_UPDATE = "forceUpdate";

    /**
     * Every call asks the Context for the same file by name, so all methods share the one store.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static void clearSharedPreference(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        //this will remove all saved data
        editor.clear();
        //writes the changes asynchronously
        editor.apply();
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public static void setFcmToken(Context context, String token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(FCM_TOKEN, token);
        editor.commit();
    }

    /**
     * Returns null when no token has been stored, including after clearSharedPreference.
     */
    public static String getFcmToken(Context context) {
        return getSharedPreferences(context).getString(FCM_TOKEN, null);
    }

    public static void setTokenSavedOnServer(Context context, boolean isSavedOnServer){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(TOKEN_SAVED_ON_SERVER, isSavedOnServer);
        editor.commit();
    }

    public static boolean getTokenSavedOnServer(Context context){
        return getSharedPreferences(context).getBoolean(TOKEN_SAVED_ON_SERVER, false);
    }

    /**
     * Copies each known key from the map; a key missing from the map yields null, and putString
     * with null removes any earlier stored value, so one notification does not keep string fields
     * of a previous one.
     */
    public static void saveNotificationData(Context context, Map<String,String> notificationData){
        SharedPreferences.Editor editor = getEditor(context);

        String notificationType = notificationData.get(NOTIFICATION_TYPE);
        editor.putString(NOTIFICATION_TYPE, notificationType);

        String version = notificationData.get(UPDATE_VERSION);
        editor.putString(UPDATE_VERSION, version);

        String title = notificationData.get(NOTIFICATION_TITLE);
        editor.putString(NOTIFICATION_TITLE, title);

        String details = notificationData.get(NOTIFICATION_DETAILS);
        editor.putString(NOTIFICATION_DETAILS, details);

        String appUrl = notificationData.get(APP_URL);
        editor.putString(APP_URL, appUrl);

        String imageUrl = notificationData.get(IMAGE_URL);
        editor.putString(IMAGE_URL, imageUrl);

        String timestamp = notificationData.get(NOTIFICATION_TIMESTAMP);
        editor.putString(NOTIFICATION_TIMESTAMP, timestamp);

        // Unlike the string fields, a missing forceUpdate leaves the earlier flag in place;
        // Boolean.parseBoolean ignores case, so "TRUE" gives true while "yes" gives false.
        String isForceUpdate = notificationData.get(IS_FORCE_UPDATE);
        if (isForceUpdate != null) {
            editor.putBoolean(IS_FORCE_UPDATE, Boolean.parseBoolean(isForceUpdate));
        }

        editor.commit();
    }

    public static String getNotificationType(Context context){
        return getSharedPreferences(context).getString(NOTIFICATION_TYPE, null);
    }

    public static String getUpdateVersion(Context context){
        return getSharedPreferences(context).getString(UPDATE_VERSION, null);
    }

    public static String getNotificationTitle(Context context){
        return getSharedPreferences(context).getString(NOTIFICATION_TITLE, null);
    }

    public static String getAppUpdateDetails(Context context){
        return getSharedPreferences(context).getString(NOTIFICATION_DETAILS, null);
    }

    public static String getAppUrl(Context context){
        return getSharedPreferences(context).getString(APP_URL, null);
    }

    public static String getImageUrl(Context context){
        return getSharedPreferences(context).getString(IMAGE_URL, null);
    }

    public static String getNotificationTimestamp(Context context){
        return getSharedPreferences(context).getString(NOTIFICATION_TIMESTAMP, null);
    }

    /**
     * Defaults to false when nothing was stored; the primitive result is boxed to Boolean.
     */
    public static Boolean getIsForceUpdate(Context context){
        return getSharedPreferences(context).getBoolean(IS_FORCE_UPDATE, false);
    }



}
