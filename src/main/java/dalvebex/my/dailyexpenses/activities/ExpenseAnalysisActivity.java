/*
 * Charts one year's expense totals as a bar chart and can save the chart as an image. On create,
 * GetYearsData loads the distinct expense years in the background and fills the year spinner. Each
 * spinner selection starts a PrepareChartAsyncTask, which queries that year's totals and hands
 * them to prepareChart to draw. The save menu item goes through the storage-permission flow before
 * saveGraph writes the image. The pd and chartPd dialog fields are shared between the tasks and
 * the lifecycle methods that close them. The ad view is resumed, paused and destroyed along with
 * the activity.
 */
package dalvebex.my.dailyexpenses.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.models.ExpenseTotal;
import dalvebex.my.dailyexpenses.models.YearData;
import dalvebex.my.dailyexpenses.utils.AppAdRequest;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ExpenseAnalysisActivity extends AppCompatActivity {
    /**
     * Filled by prepareChart and read by saveGraph; it holds no BarData until a year with expenses
     * has been charted.
     */
    private BarChart chart;
    private Spinner spYear;
    private Context context;

    private AdView adView;
    /**
     * Shown by GetYearsData while years load; onPause and onDestroy also close it so it does not
     * outlive the screen.
     */
    private ProgressDialog pd;
    /**
     * Replaced with a new dialog each time a year is selected, so only the latest chart load's
     * dialog is tracked here.
     */
    private ProgressDialog chartPd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_analysis);
        // init starts the year query, so the data load begins before the ad request is made.
        init();
        setupAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is assigned in setupAd during onCreate, so it is normally set by the time
        // onResume runs.
        if (adView != null) {
            adView.resume();
        }
    }

    private void setupAd() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = AppAdRequest.initAdRequest(this);
        adView.loadAd(adRequest);
    }

    private void init() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        context = ExpenseAnalysisActivity.this;
        chart = findViewById(R.id.barChart);
        spYear = findViewById(R.id.spYear);
        // The query runs on a background thread, and the spinner is built in onPostExecute on the
        // main thread.
        new GetYearsData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expense_analysis, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save_chart) {
            permissionOperation();
        }
        // Returns true for every item, so all menu selections are treated as consumed.
        return true;
    }

    /**
     * Takes one of three paths: if permission is already granted it saves at once; after an
     * earlier denial it shows a rationale dialog first; otherwise it asks the system directly.
     * Both request paths use request code 1, which onRequestPermissionsResult matches.
     */
    private void permissionOperation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(ExpenseAnalysisActivity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Util.showRequestAlert(getResources().
                                getString(R.string.req_write_den), context);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(ExpenseAnalysisActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            saveGraph();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled. An empty grantResults array, as for an interrupted
            // request, counts as a denial.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveGraph();
                } else {
                    Util.showRequestAlert(getResources().
                            getString(R.string.req_write_den), context);
                }
            }

        }
    }

    private void saveGraph() {
        BarData currentData = chart.getBarData();
        // Before any year has been charted getBarData is null, so the count is 0 and the user is
        // asked to add expenses instead.
        int dataSetCount = currentData != null ? currentData.getDataSetCount() : 0;
        Log.w("Chart_Count=",""+dataSetCount);
        if(dataSetCount > 0) {
            Util.getAppGraphDirPath();
            boolean saved = false;
            // A chart with no size yet has not been laid out, so saving is skipped and saved stays
            // false, which shows the failure alert.
            if (chart.getHeight() > 0 && chart.getWidth() > 0) {
                // MPAndroidChart's saveToPath writes the image under the given folder on external
                // storage, using the timestamp as the file name, and reports success as a boolean.
                saved = chart.saveToPath(Util.getFileDateTimeStamp(), "/DailyExpenses/Graph");
            }
            if (saved) {
                Util.showSuccessAlert(getResources().getString(R.string.saved_file), context);
            } else {
                Util.showErrorAlert(getResources().getString(R.string.saved_file_f), context);
            }
        }else{
            Util.showRequestAlert("Please add some expenses before saving graph",context);
        }
    }

    /*Init Year Spinner*/
    private void initYearSpinner(List<YearData> yearData) {
        // Built in the same order as yearData, so a spinner position indexes straight into this
        // list. It is final because the listener below reads it.
        final List<String> yearList = new ArrayList<String>();
        for (YearData year : yearData) {
            yearList.add(year.getYear());
        }
        ArrayAdapter<String> yearListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList);
        yearListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spYear.setAdapter(yearListAdapter);
        // Once the adapter is set, the spinner reports its initial selection to this listener, so
        // the first year is charted without any user action.
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new PrepareChartAsyncTask().execute(yearList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*Prepare Bar Chart*/
    private void prepareChart(List<ExpenseTotal> dailyExpenseList, String year) {
        List<String> xMonths = new ArrayList<>();
        List<BarEntry> dataObjects = new ArrayList<>();
        Log.w("de_size=", "" + dailyExpenseList.size());
        // The x index i matches the label's position in xMonths, so label i sits under bar i. For
        // example, a total "120.5" titled "JAN" at index 0 becomes BarEntry(120.5f, 0). A total
        // that is not numeric makes Float.parseFloat throw NumberFormatException.
        for (int i = 0; i < dailyExpenseList.size(); i++) {
            ExpenseTotal expenseTotal = dailyExpenseList.get(i);
            dataObjects.add(new BarEntry(Float.parseFloat(expenseTotal.getTotal()), i));
            xMonths.add(expenseTotal.getTotalTitle());
        }

        // The label appears in the legend, for example "2020 : Monthly Expense Analysis" for year
        // "2020".
        BarDataSet barDataSet = new BarDataSet(dataObjects, year + " : Monthly Expense Analysis");
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        List<BarDataSet> dataSetList = new ArrayList<>();
        dataSetList.add(barDataSet);

        BarData barData = new BarData(xMonths, dataSetList);
        barData.setValueTypeface(Util.getSourceSansProBoldFont(context));
        chart.setData(barData);
        chart.setDescription("");
        chart.setDescriptionTextSize(16);
        chart.setDescriptionTypeface(Util.getSourceSansProBoldFont(context));
        // Both axes animate over 2000 ms, and invalidate forces a redraw with the new data.
        chart.animateXY(2000, 2000);
        chart.invalidate();
    }

    /*Get X Axis Values*/
    private List<String> getXAxisValues() {
        List<String> xMonths = new ArrayList<String>();
        xMonths.add("JAN");
        xMonths.add("FEB");
        xMonths.add("MAR");
        xMonths.add("APR");
        xMonths.add("MAY");
        xMonths.add("JUN");
        xMonths.add("JUL");
        xMonths.add("AUG");
        xMonths.add("SEP");
        xMonths.add("OCT");
        xMonths.add("NOV");
        xMonths.add("DEC");
        return xMonths;

    }

    private class PrepareChartAsyncTask extends AsyncTask<String, Void, List<ExpenseTotal>> {
        /**
         * Set in doInBackground so that onPostExecute can label the data set. AsyncTask runs
         * onPostExecute only after doInBackground returns, so the value is in place when it is
         * read.
         */
        private String year = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            chartPd = new ProgressDialog(context);
            Util.openProgressDialog(chartPd, context.getResources().getString(R.string.loading_data_msg), true);
        }

        @Override
        protected List<ExpenseTotal> doInBackground(String... strings) {
            year = strings[0];
            return AppDB.dailyExpenseDao.getExpenseByYear(year);
        }

        @Override
        protected void onPostExecute(List<ExpenseTotal> dailyExpenses) {
            super.onPostExecute(dailyExpenses);
            Util.closeProgressDialog(chartPd);
            // An empty result leaves the previous chart data unchanged and only shows the
            // no-expenses alert.
            if (dailyExpenses.size() > 0) {
                prepareChart(dailyExpenses, year);
            } else {
                Util.showErrorAlert(context.getResources().getString(R.string.n_exp), context);
            }
        }
    }

    private class GetYearsData extends AsyncTask<Void, Void, List<YearData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd, context.getResources().getString(R.string.loading_data_msg), false);
        }

        @Override
        protected List<YearData> doInBackground(Void... voids) {
            return AppDB.dailyExpenseDao.getAllDistinctYearList();
        }

        @Override
        protected void onPostExecute(List<YearData> yearList) {
            super.onPostExecute(yearList);
            Util.closeProgressDialog(pd);

            // With no years the spinner is hidden, so no chart task runs and saveGraph later finds
            // no data.
            if (yearList.size() > 0) {
                spYear.setVisibility(View.VISIBLE);
                initYearSpinner(yearList);
            } else {
                spYear.setVisibility(View.GONE);
                Util.showErrorAlert(context.getResources().getString(R.string.n_exp), context);
            }
        }
    }

    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        if (pd != null) {
            Util.closeProgressDialog(pd);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (pd != null) {
            Util.closeProgressDialog(pd);
        }
        // chartPd is closed only here, not in onPause.
        Util.closeProgressDialog(chartPd);
        super.onDestroy();
    }
}
