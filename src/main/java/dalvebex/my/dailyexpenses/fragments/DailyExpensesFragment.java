/*
 * Shows the expenses for one day, limited to the expense categories the user picks, and lets the
 * user move between days. When the view is created it wires up the views and loads the expense
 * categories in the background. It then selects every category, and that selection runs the first
 * expense query. Each later change of day, change of categories, or matching local broadcast runs
 * the same query again. The query reads its state from setDate and selectedCatIds. A local
 * broadcast receiver is registered with the view and unregistered when the view is destroyed.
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
import dalvebex.my.dailyexpenses.utils.MultiSpinner;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyExpensesFragment extends Fragment implements DbOperationNotifyListener {
    private TextView tvNoData, tvNext, tvPrevious, tvCalendar, tvSelectedItems;
    private RecyclerView rvAllExpense;
    private Context context;
    /**
     * The day being shown, in the same year-month-day text as tvCalendar. Each way of changing the
     * day copies it from tvCalendar before querying.
     */
    private String setDate;
    private MultiSpinner spCategory;
    /**
     * Category titles and ids kept at matching positions, so flag i from the spinner maps to
     * catIds.get(i). Both lists are rebuilt together each time the categories load.
     */
    private List<String> catTitles = new ArrayList<>();
    private List<Integer> catIds = new ArrayList<>();
    /**
     * The chosen category ids joined with commas, or "-1" when none is chosen. It stays null until
     * the category list first loads and getData runs.
     */
    private String selectedCatIds;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_expenses, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
        // Must run after initialize, because the background task it starts uses the context set
        // there.
        setData();
        initListeners();

        // Listens on action "400", the same number this fragment passes to ExpenseAdapter. It is
        // paired with the unregister in onDestroyView, so the receiver lives only as long as the
        // view.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                myBroadcastReceiver, new IntentFilter(String.valueOf(400)));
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
        // Defaults to today's date stamp. The text is later split on "-" into year, month and day,
        // so it must keep that form.
        setDate = Util.getCurrentDateStamp();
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
                // Moves the shown date forward one day and queries again. The previous-day handler
                // below does the same with -1.
                String currentDate = Util.getModifiedDateByDay(
                        tvCalendar.getText().toString(), 1);
                tvCalendar.setText(currentDate);
                setDate = tvCalendar.getText().toString();
                fetchAndSetData();
            }
        });
        tvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentDate = Util.getModifiedDateByDay(
                        tvCalendar.getText().toString(), -1);
                tvCalendar.setText(currentDate);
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
        // Start from the shown date, or today's date when none is shown
        Calendar c;
        int mYear;
        int mDay;
        int mMonth;
        // Parses the shown text as year-month-day. The month is lowered by one because
        // DatePickerDialog takes months counted from zero, so a month part of "03" opens on index
        // 2.
        String currentDate = selectedDate.getText().toString();
        if (TextUtils.isEmpty(currentDate)) {
            c = Calendar.getInstance();
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mMonth = Calendar.getInstance().get(Calendar.MONTH);
            mYear = Calendar.getInstance().get(Calendar.YEAR);
        } else {
            String[] arr = currentDate.split("-");
            mDay = Integer.parseInt(arr[2]);
            mMonth = Integer.parseInt(arr[1]) - 1;
            mYear = Integer.parseInt(arr[0]);
        }

        // Create a new DatePickerDialog instance and show it
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String dayStr;
                // Pads the day and month to two digits, so day 7 becomes "07". This keeps the text
                // in the year-month-day form that the parser above and the day arrows read back.
                if (day < 10)
                    dayStr = "0" + Integer.toString(day);
                else
                    dayStr = Integer.toString(day);
                // DatePicker reports months counted from zero, so index 0 is written as "01".
                month = month + 1;
                String monthStr;
                if (month < 10)
                    monthStr = "0" + String.valueOf(month);
                else
                    monthStr = String.valueOf(month);
                selectedDate.setText(Integer.toString(year) + "-"
                        + monthStr + "-" + dayStr);
                // Reads tvCalendar rather than selectedDate. They are the same view, because the
                // only caller passes tvCalendar.
                setDate = tvCalendar.getText().toString();
                fetchAndSetData();
            }
        }, mYear, mMonth, mDay);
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
                // The dialog is created on the UI thread here and closed in onPostExecute once the
                // categories arrive.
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
                // Clears both lists before refilling them, so repeated loads leave no duplicates
                // and the lists stay aligned by index.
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
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, catTitles);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(itemsAdapter, false, onSelectedListener);
        // Starts with every category selected, so the first query covers all expense categories.
        // getData then runs that first query.
        boolean[] selectedItems = new boolean[catTitles.size()];
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i] = true;
        }
        spCategory.setSelected(selectedItems);
        tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));
        getData(selectedItems);
    }

    /**
     * MultiSpinner calls this with one flag per category position whenever the user changes the
     * selection.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {
            getData(selected);
        }
    };

    private void getData(boolean[] selected) {
        // Puts a comma before each chosen id, then drops the first comma. For example, flags
        // {true,false,true} with ids {3,5,8} give ",3,8" and count 2, which becomes "3,8".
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
            // When nothing is chosen, the query gets "-1" instead of an empty string, and the
            // label says none.
            selectedCatIds = "-1";
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.none)));
        } else if (count == 1) {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, ""));
            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        } else {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));
            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        }
        // When there is only one category in total, the label names it. When one category is
        // chosen among several, the label gets an empty string.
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
            // Runs off the UI thread and reads selectedCatIds and setDate as they stand at that
            // moment.
            return AppDB.dailyExpenseDao.getAllDailyExpenses(selectedCatIds, setDate);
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
                        400, DailyExpensesFragment.this));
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
