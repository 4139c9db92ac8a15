/*
 * Edits one expense passed in the intent and returns the outcome by local broadcast. init fills
 * the fields from the "daily_expense_obj" extra and starts a background load of expense
 * categories; when they arrive the spinner is built with the expense's own category preselected.
 * Pressing Update checks the title, amount and date, writes the changes through the DAO, and on
 * success broadcasts true and finishes. The Up button broadcasts the current result and finishes
 * as well. The broadcast action is the "from_page" extra turned into a string.
 */
package dalvebex.my.dailyexpenses.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.db.category.CategoryDao;
import dalvebex.my.dailyexpenses.models.Category;
import dalvebex.my.dailyexpenses.models.DailyExpense;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ExpenseDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvTitleNewExp, tvTitleExp, tvTitleAmount, tvTitleDesc, tvTitleExpDate, tvTitleCategory;
    private EditText etExp, etAmount, etDesc, etExpDate;
    private Button btnUpdate;
    private Spinner spCategory;

    /**
     * catTitles and catIds are parallel lists: index i of each describes the same category and
     * matches spinner position i.
     */
    private List<String> catTitles = new ArrayList<>();
    private List<Integer> catIds = new ArrayList<>();
    /**
     * Set from catIds by the spinner listener. It stays 0 until the categories have loaded and a
     * selection has been reported.
     */
    private int selectedCatId;

    private Context context;
    /**
     * Outcome of the last update attempt, which the Up button sends to the listener.
     */
    private boolean result;
    private DailyExpense dailyExpense;
    /**
     * Defaults to -1 when the extra is missing, which makes the broadcast action "-1".
     */
    private int fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_details);
        init();
    }

    private void init() {
        context = ExpenseDetailsActivity.this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // The setText calls below dereference this object, so the extra has to be present.
        dailyExpense = (DailyExpense) intent.getSerializableExtra("daily_expense_obj");
        fromPage = intent.getIntExtra("from_page", -1);

        tvTitleNewExp = findViewById(R.id.tvTitleNewExp);
        tvTitleExp = findViewById(R.id.tvTitleExp);
        tvTitleAmount = findViewById(R.id.tvTitleAmount);
        tvTitleDesc = findViewById(R.id.tvTitleDesc);
        tvTitleExpDate = findViewById(R.id.tvTitleExpDate);
        tvTitleCategory = findViewById(R.id.tvTitleCategory);
        etExp = findViewById(R.id.etExp);
        etAmount = findViewById(R.id.etAmount);
        etDesc = findViewById(R.id.etDesc);
        etExpDate = findViewById(R.id.etExpDate);
        btnUpdate = findViewById(R.id.btnUpdate);
        spCategory = findViewById(R.id.spCategory);

        Typeface tf = Util.getSourceSansProBoldFont(context);
        tvTitleNewExp.setTypeface(tf);
        tvTitleExp.setTypeface(tf);
        tvTitleAmount.setTypeface(tf);
        tvTitleDesc.setTypeface(tf);
        tvTitleExpDate.setTypeface(tf);
        tvTitleCategory.setTypeface(tf);
        etExp.setTypeface(tf);
        etAmount.setTypeface(tf);
        etDesc.setTypeface(tf);
        etExpDate.setTypeface(tf);
        btnUpdate.setTypeface(tf);

        btnUpdate.setOnClickListener(this);

        etExp.setText(dailyExpense.getTitle());
        etAmount.setText(dailyExpense.getAmount());
        etDesc.setText(dailyExpense.getDescription());
        // Only the part before the space (the date) is shown. Saving puts back a midnight time; a
        // null split leaves the field empty.
        String dt[] = Util.safeSplit(dailyExpense.getExp_dtm(), " ");
        if (dt != null) {
            String date = dt[0];
            etExpDate.setText(date);
        } else {
            etExpDate.setText(null);
        }

        etExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a date picker that writes the chosen date into etExpDate.
                Util.openCalender(context, etExpDate, getResources().getString(R.string.et_from_date));
            }
        });

        fetchCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Only the Up button broadcasts here; the system back key keeps AppCompatActivity's
            // default finish with no broadcast.
            sendResultBroadcast(result);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpdate:
                // Checks title, then amount, then date; the first empty field shows its hint alert
                // and takes focus. Description may be left empty.
                if (!etExp.getText().toString().isEmpty() && !etExp.getText().toString().equals(null)) {
                    if (!etAmount.getText().toString().isEmpty() && !etAmount.getText().toString().equals(null)) {
                        if (!etExpDate.getText().toString().isEmpty() && !etExpDate.getText().toString().equals(null)) {
                            dailyExpense.setTitle(etExp.getText().toString());
                            dailyExpense.setAmount(etAmount.getText().toString());
                            dailyExpense.setDescription(etDesc.getText().toString());
                            // Restores the time part, so a picked date D is stored as "D
                            // 00:00:00", in the same shape that init splits.
                            String right_dt = etExpDate.getText().toString() + " 00:00:00";
                            dailyExpense.setExp_dtm(right_dt);
                            dailyExpense.setCatId(selectedCatId);
                            // The DAO update runs synchronously on the main thread, and its
                            // boolean decides the branch below.
                            boolean checkStatus = AppDB.dailyExpenseDao.updateExpense(dailyExpense);
                            etExp.clearFocus();
                            etAmount.clearFocus();
                            etDesc.clearFocus();
                            etExpDate.clearFocus();

                            hideSoftInputKeypad();
                            // On success the fields are cleared, true is broadcast and the
                            // activity finishes. On failure the fields are kept so the user can
                            // retry.
                            if (checkStatus) {
                                etExp.setText(null);
                                etAmount.setText(null);
                                etDesc.setText(null);
                                etExpDate.setText(null);
                                Util.showCustomizeToast(context, getResources().getString(R.string.exp_updated_success_msg), 100);
                                result = true;
                                sendResultBroadcast(result);
                            } else {
                                result = false;
                                Util.showCustomizeToast(context, getResources().getString(R.string.exp_updated_failed_msg), 100);
                            }

                        } else {
                            Util.showErrorAlert(getResources().getString(R.string.date_hint), context);
                            etExpDate.clearFocus();
                            etExpDate.requestFocus();
                        }
                    } else {
                        Util.showErrorAlert(getResources().getString(R.string.amount_hint), context);
                        etExp.clearFocus();
                        etAmount.requestFocus();
                    }
                } else {
                    Util.showErrorAlert(getResources().getString(R.string.expense_hint), context);
                    etExp.requestFocus();
                }
                break;
        }
    }

    public void hideSoftInputKeypad() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // After the fields clear their focus no view may hold it, and then there is nothing to hide.
        if (inputManager != null && this.getCurrentFocus() != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void fetchCategories() {
        new AsyncTask<Void, Void, List<Category>>() {
            // Local to this task, so it is separate from any other dialog and is closed in
            // onPostExecute.
            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(context);
                Util.openProgressDialog(pd, context.getString(R.string.loading_data_msg), false);
            }

            @Override
            protected List<Category> doInBackground(Void... voids) {
                // Only categories of the EXPENSE type are offered.
                return AppDB.categoryDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name());
            }

            @Override
            protected void onPostExecute(List<Category> list) {
                super.onPostExecute(list);
                Util.closeProgressDialog(pd);
                // Clearing first keeps the parallel lists aligned and free of duplicates if
                // categories are fetched again.
                catTitles.clear();
                catIds.clear();
                for (Category category : list) {
                    catTitles.add(category.getTitle());
                    catIds.add(category.getCatId());
                }
                // The adapter is built only after both lists are filled, so positions line up with
                // catIds.
                setUpCategory();
            }
        }.execute();
    }

    private void setUpCategory() {
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catTitles);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(categoryAdapter);
        // Matches titles without regard to case. If several match, the last one wins; if none
        // match, the spinner stays at position 0.
        for (int i = 0; i < catTitles.size(); i++) {
            if (dailyExpense.getCategoryTitle().equalsIgnoreCase(catTitles.get(i))) {
                spCategory.setSelection(i);
            }
        }

        // The spinner reports its current selection to this listener once laid out, so
        // selectedCatId picks up the preselected category's id.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCatId = catIds.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void sendResultBroadcast(boolean result) {
        String pageName = String.valueOf(fromPage);
        // The action is the page number as text, for example from_page 2 gives action "2", so the
        // receiver must register for that action.
        Intent dataIntent = new Intent(pageName);
        dataIntent.putExtra("result_status", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dataIntent);
        finish();
    }
}
