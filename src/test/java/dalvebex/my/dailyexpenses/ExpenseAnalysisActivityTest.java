/*
 * Drives the app through Robolectric from its start screen to the expense analysis screen and the
 * export menu, with expenses added beforehand through AllExpenseActivityTest.addExpense, and
 * checks what a user would see: the year spinner, the monthly bar chart, the saved chart picture
 * and the exported spreadsheet. Each test gets its own Host, because JUnit makes a new instance
 * per test, and that Host launches activities, follows the ones they start and runs their
 * background work, so assertions read the state after settle or follow. Permission answers are fed
 * straight to onRequestPermissionsResult, and granting through the shadow application lets later
 * actions go ahead without asking.
 */
package dalvebex.my.dailyexpenses;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import dalvebex.my.dailyexpenses.activities.ExpenseAnalysisActivity;
import dalvebex.my.dailyexpenses.activities.StartUpActivity;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpenseAnalysisActivityTest {

    /**
     * Dates are built in the current year so that it is the newest year in the spinner; the Old
     * expense sits two years back, and the year between, which has no expense, must not appear.
     */
    private static final int Y = LocalDate.now().getYear();
    /**
     * Used both as the permission list handed back to onRequestPermissionsResult and as the list
     * granted to the application.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Host host = new Host();

    /**
     * Reaches the analysis screen as a user does: launch follows the start-up activity to the
     * screen it ends on, the button there is clicked, and follow brings the newly started activity
     * to the top.
     */
    private Activity openAnalysis() {
        Activity main = host.launch(StartUpActivity.class);
        host.click(main.findViewById(R.id.btnExpenseAnalysis));
        Activity analysis = host.follow();
        assertTrue(analysis instanceof ExpenseAnalysisActivity);
        return analysis;
    }

    private static void addMarchAndMay() {
        AllExpenseActivityTest.addExpense("Books", "10", Y + "-03-02 10:00:00", 1);
        AllExpenseActivityTest.addExpense("Shoes", "20", Y + "-03-09 10:00:00", 1);
        AllExpenseActivityTest.addExpense("Cake", "5", Y + "-05-04 10:00:00", 1);
    }

    /**
     * listFiles gives null when the folder does not exist, which counts as no files; only plain
     * files are listed, so the Graph subfolder is not counted as an export under DailyExpenses.
     */
    private static File[] files(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    @Test
    public void chartShowsTheNewestYearsMonthlyTotals() {
        addMarchAndMay();
        AllExpenseActivityTest.addExpense("Old", "7", (Y - 2) + "-01-04 10:00:00", 1);
        Activity analysis = openAnalysis();

        Spinner years = analysis.findViewById(R.id.spYear);
        assertEquals(2, years.getCount());
        assertEquals(String.valueOf(Y), years.getItemAtPosition(0));
        assertEquals(String.valueOf(Y - 2), years.getItemAtPosition(1));
        BarChart chart = analysis.findViewById(R.id.barChart);
        BarDataSet bars = chart.getBarData().getDataSets().get(0);
        assertEquals(Y + " : Monthly Expense Analysis", bars.getLabel());
        assertEquals(List.of("MAR", "MAY"), chart.getBarData().getXVals());
        List<Float> values = new ArrayList<>();
        for (BarEntry entry : bars.getEntries()) {
            values.add(entry.getVal());
        }
        // 30 is Books plus Shoes in March and 5 is Cake in May, in month order, with no bars for
        // months that have no expense.
        assertEquals(List.of(30f, 5f), values);
    }

    @Test
    public void savedChartIsAPictureOfTheBars() throws Exception {
        addMarchAndMay();
        Activity analysis = openAnalysis();

        // Saving first asks for the write permission; the denial is passed straight back, so the
        // screen must show the refusal and write no file.
        shadowOf(analysis).clickMenuItem(R.id.action_save_chart);
        assertEquals(WRITE[0], shadowOf(analysis).getLastRequestedPermission().requestedPermissions[0]);
        analysis.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals(analysis.getString(R.string.req_write_den), Host.alertMessage());
        assertEquals(0, files("DailyExpenses/Graph").length);

        // Once the permission is granted, the second save goes ahead without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        shadowOf(analysis).clickMenuItem(R.id.action_save_chart);
        host.settle();

        assertEquals(analysis.getString(R.string.saved_file), Host.alertMessage());
        File[] saved = files("DailyExpenses/Graph");
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        View chart = analysis.findViewById(R.id.barChart);
        assertEquals(chart.getWidth(), picture.getWidth());
        // Counts, down the centre column of each of the two month slots (a quarter and three
        // quarters of the width), the pixels that have exactly that bar's colour; both bars stand
        // on one baseline with heights in proportion to their values, so 30 / 5 gives a ratio of
        // 6, with 0.2 allowed for rounding at the bar edges.
        int tallBar = 0, shortBar = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            if (picture.getPixel(picture.getWidth() / 4, y) == ColorTemplate.COLORFUL_COLORS[0]) tallBar++;
            if (picture.getPixel(picture.getWidth() * 3 / 4, y) == ColorTemplate.COLORFUL_COLORS[1]) shortBar++;
        }
        assertTrue(tallBar > 0 && shortBar > 0);
        assertEquals(6.0, tallBar / (double) shortBar, 0.2);
    }

    @Test
    public void withoutExpensesThereIsNoChartToSave() {
        // Built directly without the start-up activity and with no expenses added, so there is
        // nothing to chart; settle runs the queued background and main-thread work before the
        // alert is read.
        Activity analysis = Robolectric.buildActivity(ExpenseAnalysisActivity.class).setup().get();
        host.settle();
        assertEquals(analysis.getString(R.string.n_exp), Host.alertMessage());
        assertEquals(View.GONE, analysis.findViewById(R.id.spYear).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // The permission is already granted, so the empty chart is turned down with its own
        // message rather than a permission request.
        shadowOf(analysis).clickMenuItem(R.id.action_save_chart);
        assertEquals("Please add some expenses before saving graph", Host.alertMessage());
    }

    @Test
    public void exportWritesEveryExpenseToAnExcelFile() throws Exception {
        addMarchAndMay();
        Activity main = host.launch(StartUpActivity.class);
        // The second item of the popup that btnOthers opens starts the export, which asks for the
        // write permission first.
        host.click(main.findViewById(R.id.btnOthers));
        host.clickPopupItem(1);
        assertEquals(WRITE[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();

        File[] exported = files("DailyExpenses");
        assertEquals(1, exported.length);
        assertEquals(main.getString(R.string.export_done, exported[0].getAbsolutePath()), Host.alertMessage());
        Sheet sheet = Workbook.getWorkbook(exported[0]).getSheet(0);
        // One header row plus the three expenses; the loop below joins the first five columns of
        // each expense row, newest expense first, with the third column empty and DEFAULT in the
        // fifth.
        assertEquals(4, sheet.getRows());
        List<String> rows = new ArrayList<>();
        for (int row = 1; row < sheet.getRows(); row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 0; col < 5; col++) {
                line.append(col > 0 ? "|" : "").append(sheet.getCell(col, row).getContents());
            }
            rows.add(line.toString());
        }
        assertEquals(List.of("Cake|5||" + Y + "-05-04 10:00:00|DEFAULT", "Shoes|20||" + Y + "-03-09 10:00:00|DEFAULT",
                "Books|10||" + Y + "-03-02 10:00:00|DEFAULT"), rows);
    }

    @Test
    public void exportRefusedOrEmptyWritesNothing() {
        Activity main = host.launch(StartUpActivity.class);
        host.click(main.findViewById(R.id.btnOthers));
        host.clickPopupItem(1);
        main.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals(main.getString(R.string.req_write_den), Host.alertMessage());

        // Robolectric gives each test a fresh application, so with no expenses added the granted
        // export finds nothing, shows its message and leaves the folder without files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        host.click(main.findViewById(R.id.btnOthers));
        host.clickPopupItem(1);
        assertEquals("No data found to export", Host.alertMessage());
        assertEquals(0, files("DailyExpenses").length);
    }
}
