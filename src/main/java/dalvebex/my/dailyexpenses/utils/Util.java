/*
 * Static helpers the screens share. Dates travel as text: "yyyy-MM-dd" for days and "yyyy-MM-dd
 * HH:mm:ss" for stamps, always formatted and parsed with Locale.US, so the text does not change
 * with the device language. toCalendar parses, and shift moves a parsed date with Calendar.add and
 * formats it again; the public date methods are thin wrappers on these two. The alert, toast and
 * progress helpers wrap the platform dialogs.
 */
package dalvebex.my.dailyexpenses.utils;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date stamps, alerts, dialogs and paths shared by the screens.
 */
public class Util {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Typeface getSourceSansProBoldFont(Context context) {
        // Loads the font from assets on every call, with nothing cached.
        return Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf");
    }

    public static String getCurrentDateStamp() {
        return format(DATE_FORMAT, new Date());
    }

    public static String getCurrentDateTimeStamp() {
        return format(DATE_TIME_FORMAT, new Date());
    }

    /**
     * Millis of a "yyyy-MM-dd HH:mm:ss" stamp, or 0 when it can't be read.
     */
    public static long getCurrentDateTimeStampInMIllis(String dateTimeStamp) {
        if (TextUtils.isEmpty(dateTimeStamp)) {
            return 0;
        }
        try {
            // Parsed in the device's default time zone. For example, "2020-01-15 09:00:00" gives
            // the millis of 09:00 local time on that day.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTimeStamp).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * These three methods throw IllegalArgumentException, through toCalendar, when the text is not
     * a "yyyy-MM-dd" date.
     */
    public static int getDateYear(String date) {
        return toCalendar(DATE_FORMAT, date).get(Calendar.YEAR);
    }

    /**
     * Zero-based, as Calendar counts months: "2020-01-15" gives 0.
     */
    public static int getDateMonth(String date) {
        return toCalendar(DATE_FORMAT, date).get(Calendar.MONTH);
    }

    public static int getDateDay(String date) {
        return toCalendar(DATE_FORMAT, date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Moves a "yyyy-MM-dd" date by days, across month and year ends.
     */
    public static String getModifiedDateByDay(String date, int days) {
        // For example, ("2020-01-01", -1) gives "2019-12-31".
        return shift(DATE_FORMAT, DATE_FORMAT, date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Moves a "yyyy-M" month (one-based) by months and gives it as "yyyy-MM".
     */
    public static String getModifiedDateByMonth(String yearMonth, int months) {
        // The month goes through Calendar.add, so the year carries over. For example, ("2020-1",
        // -1) gives "2019-12", and ("2020-12", 1) gives "2021-01".
        return shift("yyyy-M", "yyyy-MM", yearMonth, Calendar.MONTH, months);
    }

    public static String getModifiedDateByYear(String year, int years) {
        return shift("yyyy", "yyyy", year, Calendar.YEAR, years);
    }

    /**
     * A stamp that is safe in a file name, e.g. "20200115_093000".
     */
    public static String getFileDateTimeStamp() {
        return format("yyyyMMdd_HHmmss", new Date());
    }

    /**
     * Makes external storage /DailyExpenses/Graph when missing and gives its path.
     */
    public static String getAppGraphDirPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/Graph");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Returns null, not an empty array, for null or empty text, so callers need a null check
     * before indexing.
     */
    public static String[] safeSplit(String text, String regex) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return text.split(regex);
    }

    /**
     * Opens a date picker on the date the view shows, or today, and writes the pick as
     * "yyyy-MM-dd".
     */
    public static void openCalender(Context context, final TextView selectedDate, String maxDate) {
        String shown = selectedDate.getText().toString();
        // An empty view opens on today. A non-empty view must hold a "yyyy-MM-dd" date, or
        // toCalendar throws.
        Calendar c = TextUtils.isEmpty(shown) ? Calendar.getInstance() : toCalendar(DATE_FORMAT, shown);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1. For example, picking March 20
                // in 2020 writes "2020-03-20".
                selectedDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showCustomizeToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showErrorAlert(String message, Context context) {
        showAlert("Error", message, context);
    }

    public static void showRequestAlert(String message, Context context) {
        showAlert("Request", message, context);
    }

    public static void showSuccessAlert(String message, Context context) {
        showAlert("Success", message, context);
    }

    public static void openProgressDialog(ProgressDialog pd, String message, boolean cancelable) {
        pd.setMessage(message);
        pd.setCancelable(cancelable);
        pd.show();
    }

    public static void closeProgressDialog(ProgressDialog pd) {
        // Does nothing for null or for a dialog that is not showing.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private static void showAlert(String title, String message, Context context) {
        // OK still closes the dialog with a null listener, because AlertDialog buttons dismiss it
        // on click.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Calendar toCalendar(String pattern, String text) {
        // Starts from the current moment in the default zone, which setTime then replaces with the
        // parsed instant.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
        } catch (ParseException e) {
            // Wraps the checked ParseException, so callers see an unchecked exception that names
            // the pattern and the text.
            throw new IllegalArgumentException("Not a " + pattern + " date: " + text, e);
        }
        return c;
    }

    private static String shift(String inPattern, String outPattern, String text, int field, int amount) {
        Calendar c = toCalendar(inPattern, text);
        // Calendar.add carries into larger fields and clamps the day. For example, January 31 plus
        // one month gives the last day of February.
        c.add(field, amount);
        return format(outPattern, c.getTime());
    }
}
