/*
 * Main entry screen: it takes new expense and income entries, saves them through the AppDB DAOs,
 * lists the latest five expenses, and offers a category spinner, an export of all expenses, and
 * links to other screens. onCreate inflates the layout and calls init, which binds views, fonts
 * and click listeners. Each onResume reloads the expense list and the expense categories on
 * AsyncTasks, registers a local broadcast receiver and acts on any notification data kept in
 * AppSharedPreferences. onPause undoes the registration and closes the list's progress dialog. The
 * category spinner and the expense save path share the parallel catTitles/catIds lists and
 * selectedCatId.
 */
package dalvebex.my.dailyexpenses.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.adapters.Last5ExpenseAdapter;
import dalvebex.my.dailyexpenses.application.AppApplication;
import dalvebex.my.dailyexpenses.application.AppSharedPreferences;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.db.category.CategoryDao;
import dalvebex.my.dailyexpenses.models.Category;
import dalvebex.my.dailyexpenses.models.DailyExpense;
import dalvebex.my.dailyexpenses.models.DailyIncome;
import dalvebex.my.dailyexpenses.utils.AppAdRequest;
import dalvebex.my.dailyexpenses.utils.AppConstants;
import dalvebex.my.dailyexpenses.utils.ExportExcel;
import dalvebex.my.dailyexpenses.utils.NotificationUtils;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every clickable view uses this one listener, and onClick picks the action by view id. The
 * DbOperationNotifyListener callback onRecordModified reloads the five-item list.
 */
public class ExpenseActivity extends AppCompatActivity implements View.OnClickListener, DbOperationNotifyListener {

    private TextView tvTitleNewExp;
    private TextView tvTitleExp;
    private TextView tvTitleAmount;
    private TextView tvTitleDesc;
    private TextView tvTitleDate;
    private EditText etExp;
    private EditText etAmount;
    private EditText etDesc;
    private EditText etDate;
    private Button btnSave;
    private RecyclerView rvLastFiveExp;
    private TextView tvLast5;
    private TextView tvNoData;
    private  Button btnViewAll;
    private  Context context;
    /**
     * Only fetchAndSetData stores its dialog here, so onPause can close it. The category and
     * export tasks keep their own dialog in a field of the same name, and onPause does not reach
     * those.
     */
    private ProgressDialog pd=null;
    private Button btnOthers;
    private Button btnExpenseAnalysis;
    private Spinner spCategory;
    /**
     * catTitles and catIds are parallel lists. The spinner shows catTitles, and position i in the
     * spinner maps to catIds.get(i). Both are filled together, in one pass, in fetchCategories.
     */
    private List<String> catTitles = new ArrayList<>();
    private List<Integer> catIds = new ArrayList<>();
    /**
     * Stays 0 until the spinner reports a selection. Each saved expense takes whatever value it
     * holds at that moment.
     */
    private int selectedCatId;
    private AdView adView;

    //New Income
    private TextView tvTitleNewIncome;
    private TextView tvTitleIncome;
    private TextView tvTitleAmountIncome;
    private TextView tvTitleDescIncome;
    private EditText etIncome;
    private EditText etAmountIncome;
    private EditText etDescIncome;
    private Button btnSaveIncome;
    private TextView tvTitleCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        // init has to run after setContentView, because every findViewById in it needs the
        // inflated layout.
        init();
    }

    private void init(){
        context = this;

        setupAd();

        tvTitleNewExp = findViewById(R.id.tvTitleNewExp);
        tvTitleExp = findViewById(R.id.tvTitleExp);
        tvTitleAmount = findViewById(R.id.tvTitleAmount);
        tvTitleDesc = findViewById(R.id.tvTitleDesc);
        tvTitleDate = findViewById(R.id.tvTitleDate);
        tvLast5 = findViewById(R.id.tvLast5);
        tvNoData = findViewById(R.id.tvNoData);

        tvTitleNewIncome = findViewById(R.id.tvTitleNewIncome);
        tvTitleIncome = findViewById(R.id.tvTitleIncome);
        tvTitleAmountIncome = findViewById(R.id.tvTitleAmountIncome);
        tvTitleDescIncome = findViewById(R.id.tvTitleDescIncome);
        tvTitleCategory = findViewById(R.id.tvTitleCategory);

        etExp = findViewById(R.id.etExp);
        etAmount = findViewById(R.id.etAmount);
        etDesc = findViewById(R.id.etDesc);
        etDate = findViewById(R.id.etDate);
        etIncome = findViewById(R.id.etIncome);
        etAmountIncome = findViewById(R.id.etAmountIncome);
        etDescIncome = findViewById(R.id.etDescIncome);

        btnSave = findViewById(R.id.btnSave);
        btnSaveIncome = findViewById(R.id.btnSaveIncome);

        rvLastFiveExp = findViewById(R.id.rvLastFiveExp);
        // The RecyclerView needs a layout manager before it can lay out the adapter's rows.
        rvLastFiveExp.setLayoutManager(new LinearLayoutManager(this));
        btnViewAll = findViewById(R.id.btnViewAll);
        btnExpenseAnalysis = findViewById(R.id.btnExpenseAnalysis);
        btnOthers = findViewById(R.id.btnOthers);

        spCategory = findViewById(R.id.spCategory);

        Typeface sourceSansProBoldFont = Util.getSourceSansProBoldFont(context);
        tvTitleNewExp.setTypeface(sourceSansProBoldFont);
        tvTitleExp.setTypeface(sourceSansProBoldFont);
        tvTitleAmount.setTypeface(sourceSansProBoldFont);
        tvTitleDesc.setTypeface(sourceSansProBoldFont);
        tvTitleDate.setTypeface(sourceSansProBoldFont);
        tvNoData.setTypeface(sourceSansProBoldFont);
        tvLast5.setTypeface(sourceSansProBoldFont);
        tvTitleNewIncome.setTypeface(sourceSansProBoldFont);
        tvTitleIncome.setTypeface(sourceSansProBoldFont);
        tvTitleAmountIncome.setTypeface(sourceSansProBoldFont);
        tvTitleDescIncome.setTypeface(sourceSansProBoldFont);
        tvTitleCategory.setTypeface(sourceSansProBoldFont);

        etExp.setTypeface(sourceSansProBoldFont);
        etAmount.setTypeface(sourceSansProBoldFont);
        etDesc.setTypeface(sourceSansProBoldFont);
        etDate.setTypeface(sourceSansProBoldFont);
        etIncome.setTypeface(sourceSansProBoldFont);
        etAmountIncome.setTypeface(sourceSansProBoldFont);
        etDescIncome.setTypeface(sourceSansProBoldFont);

        btnSave.setTypeface(sourceSansProBoldFont);
        btnSaveIncome.setTypeface(sourceSansProBoldFont);
        btnViewAll.setTypeface(sourceSansProBoldFont);
        btnExpenseAnalysis.setTypeface(sourceSansProBoldFont);
        btnOthers.setTypeface(sourceSansProBoldFont);

        // All these views, etDate included, send clicks to onClick. Tapping the date field opens a
        // calendar rather than relying on typed text.
        btnSave.setOnClickListener(this);
        btnSaveIncome.setOnClickListener(this);
        btnViewAll.setOnClickListener(this);
        btnExpenseAnalysis.setOnClickListener(this);
        btnOthers.setOnClickListener(this);
        etDate.setOnClickListener(this);

    }

    private void setupAd(){
        adView = findViewById(R.id.adView);
        AdRequest adRequest = AppAdRequest.initAdRequest(this);
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView!=null){
            adView.resume();
        }
        // The list and the categories are reloaded on each resume, so records or categories
        // changed in other screens appear when the user returns.
        fetchAndSetData(5);
        fetchCategories();
        // Registered here and unregistered in onPause, so broadcasts are only handled while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
        // This reads the stored notification type directly, so a notification that arrived while
        // the screen was not showing is still acted on at resume, with no broadcast needed.
        handleNotificationEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.etDate:
                // etDate is handed to the calendar helper. Whatever text the field holds at save
                // time becomes the date part of the expense timestamp.
                Util.openCalender(context,etDate,"");
                break;
            case R.id.btnSave:
                List<DailyExpense> dailyExpenses = new ArrayList<>();
                DailyExpense dailyExpense = new DailyExpense();
                // Title and amount are required, checked in that order. Description and date may
                // be empty.
                if(!etExp.getText().toString().isEmpty() && !etExp.getText().toString().equals(null)){
                    if(!etAmount.getText().toString().isEmpty() && !etAmount.getText().toString().equals(null)){
                        dailyExpense.setTitle(etExp.getText().toString());
                        dailyExpense.setAmount(etAmount.getText().toString());
                        dailyExpense.setDescription(etDesc.getText().toString());

                        // The timestamp string must contain a space, because the next step takes
                        // the part after the first space as the time.
                        String currentDateTimeStamp = Util.getCurrentDateTimeStamp();

                        // Change user added date time stamp
                        if(!etDate.getText().toString().isEmpty()){
                            // The typed date replaces only the date part. For example, if the
                            // current stamp is "D T" and etDate holds "E", the saved stamp is "E
                            // T", which keeps the current time of day.
                            currentDateTimeStamp=etDate.getText().toString()+" "+currentDateTimeStamp.split(" ")[1];
                        }

                        dailyExpense.setExp_dtm(currentDateTimeStamp);
                        // Millis are derived from the final stamp, so a user-chosen date changes
                        // both the stored text and the numeric value.
                        dailyExpense.setExp_dtm_millis(Util.getCurrentDateTimeStampInMIllis(currentDateTimeStamp));
                        dailyExpense.setCatId(selectedCatId);
                        dailyExpenses.add(dailyExpense);
                        // addExpense takes a list, so the single record goes in a one-element
                        // list. The boolean it returns decides which toast is shown.
                        boolean isSaved = AppDB.dailyExpenseDao.addExpense(dailyExpenses);
                        // Focus is cleared and the keyboard hidden whether or not the save worked.
                        etExp.clearFocus();
                        etAmount.clearFocus();
                        etDesc.clearFocus();
                        etDate.clearFocus();
                        hideSoftInputKeypad();
                        // The list is reloaded and the inputs cleared only on success, so a failed
                        // entry stays in the fields for another try.
                        if(isSaved){
                            fetchAndSetData(5);
                            etExp.setText(null);
                            etAmount.setText(null);
                            etDesc.setText(null);
                            etDate.setText(null);

                            Util.showCustomizeToast(context, getResources().getString(R.string.exp_added_success_msg), 100);
                        }else {
                            Util.showCustomizeToast(context, getResources().getString(R.string.exp_added_failed_msg), 100);
                        }
                    }else {
                        // A missing amount shows the amount hint as the error and moves focus to
                        // the amount field.
                        Util.showErrorAlert(getResources().getString(R.string.amount_hint), context);
                        etExp.clearFocus();
                        etAmount.requestFocus();
                    }
                }else {
                    Util.showErrorAlert(getResources().getString(R.string.expense_hint),context);
                    etExp.requestFocus();
                }
                break;
            case R.id.btnSaveIncome:
                List<DailyIncome> dailyIncomes = new ArrayList<>();
                DailyIncome dailyIncome = new DailyIncome();
                if(!etIncome.getText().toString().isEmpty() && !etIncome.getText().toString().equals(null)){
                    if(!etAmountIncome.getText().toString().isEmpty() && !etAmountIncome.getText().toString().equals(null)){
                        dailyIncome.setTitle(etIncome.getText().toString());
                        dailyIncome.setAmount(etAmountIncome.getText().toString());
                        dailyIncome.setDescription(etDescIncome.getText().toString());

                        // Incomes carry no category or chosen date. The stamp is always the
                        // current time.
                        String currentDateTimeStamp = Util.getCurrentDateTimeStamp();
                        dailyIncome.setIncomeDtm(currentDateTimeStamp);
                        dailyIncomes.add(dailyIncome);
                        boolean isSaved = AppDB.dailyIncomeDao.addIncome(dailyIncomes);
                        etIncome.clearFocus();
                        etAmountIncome.clearFocus();
                        etDescIncome.clearFocus();
                        hideSoftInputKeypad();
                        // The list is not reloaded here, because the list shows expenses only.
                        if(isSaved){
                            etIncome.setText(null);
                            etAmountIncome.setText(null);
                            etDescIncome.setText(null);

                            Util.showCustomizeToast(context, getResources().getString(R.string.income_added_success_msg), 100);
                        }else {
                            Util.showCustomizeToast(context, getResources().getString(R.string.income_added_failed_msg), 100);
                        }
                    }else {
                        Util.showErrorAlert(getResources().getString(R.string.income_amount_hint), context);
                        etIncome.clearFocus();
                        etAmountIncome.requestFocus();
                    }
                }else {
                    Util.showErrorAlert(getResources().getString(R.string.income_hint),context);
                    etIncome.requestFocus();
                }
                break;
            case R.id.btnViewAll:
                // The child count is zero when the first load found no expenses, since no adapter
                // is set in that case. That zero is taken to mean there is nothing to view.
                if(rvLastFiveExp.getChildCount()>0){
                    startActivity(new Intent(this,AllExpenseActivity.class));
                }else {
                    Util.showRequestAlert("Please add some expenses before checking all expenses",context);
                }
                break;
            case R.id.btnExpenseAnalysis:
                // Uses the same row-count test as View All before opening the analysis screen.
                if(rvLastFiveExp.getChildCount()>0){
                    startActivity(new Intent(this,ExpenseAnalysisActivity.class));
                }else {
                    Util.showRequestAlert("Please add some expenses before analysing expenses",context);
                }
                break;
            case R.id.btnOthers:
                openHelpMenu();
                break;
        }
    }

    /**
     * The popup is anchored under btnOthers. Its handler returns true for every item, so any click
     * counts as handled, including ids not matched by a case.
     */
    private void openHelpMenu(){
        PopupMenu popup = new PopupMenu(ExpenseActivity.this, btnOthers);
        popup.getMenuInflater().inflate(R.menu.popup_others_expense_activity_,
                popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.action_add_category:
                        startActivity(new Intent(ExpenseActivity.this, CategoryActivity.class));
                        break;
                    case R.id.action_export:
                        permissionOperation();
                        break;
                    case R.id.action_contact_us:
                        startActivity(new Intent(ExpenseActivity.this, ContactUsActivity.class));
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * If the storage write permission is already granted, the export runs at once. If not, a
     * rationale dialog is shown when the system asks for one, and otherwise the permission is
     * requested directly. Both requests use request code 1, which onRequestPermissionsResult
     * handles.
     */
    private void permissionOperation(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Uses the same request code as the direct request, so both paths end in
                        // the same case of the result handler.
                        ActivityCompat.requestPermissions(ExpenseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Util.showRequestAlert(getResources().getString(R.string.req_write_den),context);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }else {
            new ExportDataAsyncTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        // Only request code 1 is handled. An empty grantResults array, or a denial, shows the
        // denial message and does not export.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new ExportDataAsyncTask().execute();
                } else {
                    Util.showRequestAlert(getResources().getString(R.string.req_write_den), context);
                }
                return;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expense_activity, menu);
        // Returning false keeps the inflated menu from being shown. onOptionsItemSelected then
        // consumes any item without acting on it.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * The window token comes from whichever view holds focus. If no view is focused, nothing
     * happens, and any exception is shown in an error alert instead of being thrown.
     */
    public void hideSoftInputKeypad() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            try {
                if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                Util.showErrorAlert(e.getMessage(), this);
            }
        }
    }

    /**
     * limit goes straight to getAllExpenses. Each run builds a new Last5ExpenseAdapter from the
     * result instead of updating the old one.
     */
    private void fetchAndSetData(final int limit){
        new AsyncTask<Void,Void,List<DailyExpense>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // This replaces the shared field, which is what lets onPause close this dialog.
                pd = new ProgressDialog(context);
                Util.openProgressDialog(pd, context.getString(R.string.loading_data_msg), false);

            }

            @Override
            protected List<DailyExpense> doInBackground(Void... voids) {
                return AppDB.dailyExpenseDao.getAllExpenses(limit);
            }

            @Override
            protected void onPostExecute(List<DailyExpense> dailyExpenses) {
                super.onPostExecute(dailyExpenses);

                Util.closeProgressDialog(pd);
                // On an empty result, the list and its header are hidden and the no-data text is
                // shown, and the previous adapter is left in place.
                if(dailyExpenses.size()<=0){
                    rvLastFiveExp.setVisibility(View.GONE);
                    tvLast5.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }else {
                    rvLastFiveExp.setVisibility(View.VISIBLE);
                    tvLast5.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                    rvLastFiveExp.setAdapter(new Last5ExpenseAdapter(context,dailyExpenses,100));
                }
            }
        }.execute();
    }

    private void fetchCategories(){
        new AsyncTask<Void, Void, List<Category>>(){

            // This shadows the activity's pd field, so this dialog is closed only by
            // onPostExecute, not by onPause.
            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(context);
                Util.openProgressDialog(pd, context.getString(R.string.loading_data_msg), false);
            }

            @Override
            protected List<Category> doInBackground(Void... voids) {
                // Only expense-type categories are loaded. Income entries use no category.
                return AppDB.categoryDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name());
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                super.onPostExecute(categories);

                Util.closeProgressDialog(pd);

                // Both lists are cleared before refilling, so repeated resumes do not duplicate
                // entries and the two lists stay index-aligned.
                catTitles.clear();
                catIds.clear();

                for(Category category:categories){
                    catTitles.add(category.getTitle());
                    catIds.add(category.getCatId());
                }
                // The spinner gets a new adapter each time the categories load.
                setUpCategory();
            }
        }.execute();

    }

    /**
     * Builds an ArrayAdapter over catTitles with the platform's simple spinner layouts and wires
     * selection to selectedCatId.
     */
    private void setUpCategory() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, catTitles);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spCategory.setAdapter(adapter);
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes catIds directly, which relies on both lists having been
                // filled in the same order.
                selectedCatId = catIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads every expense off the main thread, then writes them out through ExportExcel on the
     * main thread. It runs only after the storage permission is confirmed.
     */
    private class ExportDataAsyncTask extends AsyncTask<Void, Void, List<DailyExpense>> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd, context.getResources().getString(R.string.export_wait), false);
        }

        @Override
        protected List<DailyExpense> doInBackground(Void... voids) {
            // Passes a fixed limit far larger than the five used for the on-screen list.
            return AppDB.dailyExpenseDao.getAllExpenses(1844674409);
        }

        @Override
        protected void onPostExecute(List<DailyExpense> dailyExpenses) {
            super.onPostExecute(dailyExpenses);
            Util.closeProgressDialog(pd);

            // With no expenses, an error alert is shown and ExportExcel is not called.
            if (dailyExpenses.size() > 0) {
                new ExportExcel().exportExcel(context, dailyExpenses);
            } else {
                Util.showErrorAlert("No data found to export", context);
            }
        }
    }

    @Override
    public void onRecordModified() {
        // A change reported from elsewhere reloads the same five-item list that onResume loads.
        fetchAndSetData(5);
    }

    @Override
    protected void onPause() {
        // Mirrors the registration in onResume, so the receiver is never left registered while
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
        if(adView!=null){
            adView.pause();
        }
        // Only the list-loading dialog is reachable from here. The category and export dialogs are
        // not.
        if(pd!=null){
            Util.closeProgressDialog(pd);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the activity is torn down.
        if(adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    // Handles push notification broadcasts while the activity is in the foreground
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        // The action is checked again before handling. The notification details themselves come
        // from shared preferences, not from the intent.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("pushNotification")) {
                handleNotificationEvent();
            }
        }
    };

    /**
     * A null type does nothing. The APP_UPDATE name shows the update dialog, and any other
     * non-null type opens OtherNotificationActivity. The type is not cleared here, so a stored
     * type is acted on again at every resume until it changes.
     */
    private void handleNotificationEvent(){
        String notificationType = AppSharedPreferences.getNotificationType(context);
        if(notificationType!=null){
            if(notificationType.equals(AppConstants.NOTIFICATION.APP_UPDATE.name())){
                showAppUpdateAlert();
            }else {
                startActivity(new Intent(context,OtherNotificationActivity.class));
            }
        }
    }

    //AlertDialog to show update dialog//
    private void showAppUpdateAlert(){
        // A null stored version skips the version check and shows the dialog. A non-numeric one
        // makes Integer.parseInt throw a NumberFormatException.
        String updateVersion = AppSharedPreferences.getUpdateVersion(this);
        // Update notices whose stored version is not above this app's version code are not shown.
        // The stored notification data is replaced with an empty map instead, so the same notice
        // is not handled again.
        if(updateVersion!=null && Integer.parseInt(updateVersion)<=AppApplication.getApplicationInstance().appVersionCode()){
            //wipe notification
            HashMap<String,String> notification=new HashMap<>();
            AppSharedPreferences.saveNotificationData(this,notification);
            return;
        }
        String title = AppSharedPreferences.getNotificationTitle(context);
        String details = AppSharedPreferences.getAppUpdateDetails(context);
        // The force flag decides whether the dialog offers a Later button.
        boolean isForced = AppSharedPreferences.getIsForceUpdate(context);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(details);
        // A forced dialog has only the Update button and cannot be cancelled, so the store link is
        // the only way to close it.
        if(isForced){
            alertDialog.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goToPlayStore(AppSharedPreferences.getAppUrl(context));
                }
            })
                    .setCancelable(false)
                    .create()
                    .show();
        }else {
            alertDialog.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goToPlayStore(AppSharedPreferences.getAppUrl(context));
                }
            });
            // A non-forced dialog adds Later, which only dismisses. The dialog is still not
            // cancellable, so one of the two buttons has to be pressed.
            alertDialog.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Opens the URL with ACTION_VIEW and then finishes this activity. If starting the intent
     * throws, finish is skipped and the screen stays open.
     */
    private void goToPlayStore(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
            finish();
        } catch (Exception e) {
            //Ignore
        }
    }
}
