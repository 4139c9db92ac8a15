/*
 * Shows the expenses for one month, limited to the expense categories the user picks, with arrows
 * and a month picker to change the month. Categories load in the background and all of them are
 * selected, which runs the first expense query. Changes of month or categories, and matching local
 * broadcasts, run the query again. The month is held as the text "year-name", where the name must
 * be both an entry of AppConstants.MONTHS and a constant of AppConstants.MONTH_CODE. Each step
 * converts between that name, the enum's month code and a numeric month.
 */
package dalvebex.my.dailyexpenses.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.activities.DbOperationNotifyListener;
import dalvebex.my.dailyexpenses.adapters.ExpenseAdapter;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.db.category.CategoryDao;
import dalvebex.my.dailyexpenses.models.Category;
import dalvebex.my.dailyexpenses.utils.AppConstants;
import dalvebex.my.dailyexpenses.utils.MultiSpinner;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthlyExpensesFragment extends Fragment implements DbOperationNotifyListener {
    private TextView tvNoData, tvNext, tvPrevious, tvCalendar, tvSelectedItems;
    private RecyclerView rvAllExpense;
    private Context context;
    /**
     * The month being shown: the year, "-", then a month name. It is copied from tvCalendar after
     * each change and split again by the query task.
     */
    private String setDate;
    private MultiSpinner spCategory;
    /**
     * Category titles and ids kept at matching positions, so spinner flag i maps to catIds.get(i).
     * Both lists are refilled together on each load.
     */
    private List<String> catTitles = new ArrayList<>();
    private List<Integer> catIds = new ArrayList<>();
    /**
     * The chosen category ids joined with commas, or "-1" when none is chosen. It is null until
     * the categories first load and getData runs.
     */
    private String selectedCatIds;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates the same layout resource as the daily view, so the view ids looked up below are
        // shared with it.
        return inflater.inflate(R.layout.fragment_daily_expenses, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
        // Runs after initialize, because the category task uses the context set there.
        setData();
        initListeners();

        // Listens on action "600", the same number this fragment passes to ExpenseAdapter. It is
        // unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                myBroadcastReceiver, new IntentFilter(String.valueOf(600)));
    }

    private void initialize(View view) {
        rvAllExpense = view.findViewById(R.id.rvAllExpense);
        tvNoData = view.findViewById(R.id.tvNoData);
        tvNext = view.findViewById(R.id.tvNext);
        tvPrevious = view.findViewById(R.id.tvPrevious);
        tvCalendar = view.findViewById(R.id.tvCalendar);
        tvSelectedItems = view.findViewById(R.id.tvSelectedItems);
        spCategory = view.findViewById(R.id.spCategory);
        context = getActivity();
        if (context != null) {
            Typeface tfBold = Util.getSourceSansProBoldFont(context);
            tvNoData.setTypeface(tfBold);
            tvNext.setTypeface(tfBold);
            tvPrevious.setTypeface(tfBold);
            tvCalendar.setTypeface(tfBold);
            tvSelectedItems.setTypeface(tfBold);
        }
        rvAllExpense.setLayoutManager(new LinearLayoutManager(context));
        String dateStamp = Util.getCurrentDateStamp();
        // Turns today's stamp into the year plus a month name. The name comes from
        // AppConstants.MONTHS at the index that Util.getDateMonth returns.
        setDate = String.valueOf(Util.getDateYear(dateStamp) + "-"
                + AppConstants.MONTHS[Util.getDateMonth(dateStamp)]);
        tvCalendar.setText(setDate);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onRecordModified() {
        fetchAndSetData();
    }

    private void setData() {
        // get category list
        fetchCategories();
    }

    private void initListeners() {
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentDate = tvCalendar.getText().toString();
                String[] arr = currentDate.split("-");
                // The enum's code is the month counted from zero, since openCalender hands it
                // straight to the picker. Adding 1 gives the numeric month passed to
                // Util.getModifiedDateByMonth, so code 11 becomes 12. The month part of the
                // result, minus one, indexes MONTHS again. The previous-month handler repeats this
                // with -1.
                int monthCode = AppConstants.MONTH_CODE.valueOf(arr[1]).getMonthCode() + 1;
                String monthDate = Util.getModifiedDateByMonth(arr[0] + "-" + monthCode, 1);
                String[] modifyDate = monthDate.split("-");
                tvCalendar.setText(modifyDate[0] + "-" + AppConstants.MONTHS[Integer.parseInt(modifyDate[1]) - 1]);
                setDate = tvCalendar.getText().toString();
                fetchAndSetData();
            }
        });
        tvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentDate = tvCalendar.getText().toString();
                String[] arr = currentDate.split("-");
                int monthCode = AppConstants.MONTH_CODE.valueOf(arr[1]).getMonthCode() + 1;
                String monthDate = Util.getModifiedDateByMonth(arr[0] + "-" + monthCode, -1);
                String[] modifyDate = monthDate.split("-");
                tvCalendar.setText(modifyDate[0] + "-" + AppConstants.MONTHS[Integer.parseInt(modifyDate[1]) - 1]);
                setDate = tvCalendar.getText().toString();
                fetchAndSetData();
            }
        });
        tvCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalender(context, tvCalendar, "");
            }
        });
    }

    /**
     * show the calendar to pick date
     *
     * @param context
     * @param selectedDate
     * @param maxDate
     */
    @SuppressLint("SetTextI18n")
    private void openCalender(Context context, final TextView selectedDate, String maxDate) {
        // Start from the shown month, or the current month when none is shown
        int mYear;
        int mMonth;
        String currentDate = selectedDate.getText().toString();
        if (TextUtils.isEmpty(currentDate)) {
            mMonth = Calendar.getInstance().get(Calendar.MONTH);
            mYear = Calendar.getInstance().get(Calendar.YEAR);
        } else {
            String[] arr = currentDate.split("-");
            // The enum's code goes straight to DatePickerDialog as its zero-based month. The day
            // is fixed at 1 because only the year and month are kept.
            mMonth = AppConstants.MONTH_CODE.valueOf(arr[1]).getMonthCode();
            mYear = Integer.parseInt(arr[0]);
        }

        // Create a new DatePickerDialog instance and show it
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's zero-based month indexes MONTHS directly, and the chosen day is
                // dropped.
                selectedDate.setText(year + "-" + AppConstants.MONTHS[month]);
                setDate = tvCalendar.getText().toString();
                fetchAndSetData();
            }
        }, mYear, mMonth, 1);
        datePickerDialog.show();
    }

    private void fetchAndSetData() {
        // Creates a new task on every call, because an AsyncTask instance can be executed only
        // once.
        new GetDataAsyncTask().execute();
    }

    private void fetchCategories() {
        new AsyncTask<Void, Void, List<Category>>() {
            @SuppressLint("StaticFieldLeak")
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is created here on the UI thread and closed in onPostExecute.
                pd = new ProgressDialog(context);
                Util.openProgressDialog(pd, context.getString(R.string.loading_data_msg), false);
            }

            @Override
            protected List<Category> doInBackground(Void... voids) {
                return AppDB.categoryDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name());
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                super.onPostExecute(categories);
                Util.closeProgressDialog(pd);
                // Clears both lists before refilling them, so repeated loads do not duplicate
                // entries and the lists stay aligned by index.
                catTitles.clear();
                catIds.clear();
                for (Category category : categories) {
                    catTitles.add(category.getTitle());
                    catIds.add(category.getCatId());
                }
                setUpCategory();
            }
        }.execute();
    }

    private void setUpCategory() {
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, catTitles);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(itemsAdapter, false, onSelectedListener);
        // Selects every category at the start, so the first query covers all of them. getData then
        // runs that query.
        boolean[] selectedItems = new boolean[catTitles.size()];
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i] = true;
        }
        spCategory.setSelected(selectedItems);
        tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));
        getData(selectedItems);
    }

    /**
     * MultiSpinner calls this with one flag per category position each time the selection changes.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {
            getData(selected);
        }
    };

    private void getData(boolean[] selected) {
        // Puts a comma before each chosen id, then drops the first comma. For example, flags
        // {false,true,true} with ids {2,4,9} give ",4,9" and count 2, which becomes "4,9".
        StringBuilder ids = new StringBuilder();
        int count = 0;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                count += 1;
                ids.append(",");
                ids.append(catIds.get(i));
            }
        }
        selectedCatIds = ids.toString();
        if (count == 0) {
            // When nothing is chosen, "-1" is used instead of an empty string, and the label says
            // none.
            selectedCatIds = "-1";
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.none)));
        } else if (count == 1) {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, ""));
            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        } else {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));
            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        }
        // When only one category exists, the label names it. One chosen among several leaves the
        // label with an empty string.
        if (selected.length == 1 && count > 0) {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, catTitles.get(0)));
        }
        fetchAndSetData();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetDataAsyncTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd, context.getResources().getString(R.string.refresh), false);
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {
            // Turns the shown "year-name" back into "year-code", using the code exactly as
            // getMonthCode returns it, without the +1 that the arrow handlers add. This runs off
            // the UI thread with selectedCatIds as it stands at that moment.
            String[] arr = setDate.split("-");
            int monthCode = AppConstants.MONTH_CODE.valueOf(arr[1]).getMonthCode();
            String monthDate = arr[0] + "-" + monthCode;
            return AppDB.dailyExpenseDao.getAllMonthlyExpenses(selectedCatIds, monthDate);
        }

        @Override
        protected void onPostExecute(ArrayList<Object> list) {
            super.onPostExecute(list);
            Util.closeProgressDialog(pd);
            // A non-empty result gets a new ExpenseAdapter with this fragment as its listener. An
            // empty result hides the list and shows the no-data text.
            if (list.size() > 0) {
                rvAllExpense.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                rvAllExpense.setAdapter(new ExpenseAdapter(context, list,
                        600, MonthlyExpensesFragment.this));
            } else {
                rvAllExpense.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    // broadcast receiver to notify whether a record was modified
    private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean isModified = intent.getBooleanExtra("result_status", false);
                if (isModified) {
                    onRecordModified();
                }
            }
        }
    };

}
