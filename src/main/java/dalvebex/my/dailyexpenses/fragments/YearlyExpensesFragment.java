/*
 * Shows one year's expenses in a RecyclerView, filtered by a multi-select category list, and
 * reloads them whenever the year or the selection changes. On view creation it sets the current
 * year, starts loading expense categories in the background, and registers a local broadcast
 * receiver. Once the categories arrive, setUpCategory selects them all and getData builds the id
 * string and starts the first query. Every reload goes through fetchAndSetData. Its AsyncTask
 * reads the shared fields setDate and selectedCatIds on a background thread, then shows a new
 * ExpenseAdapter or the empty-state label. The year arrows, the year picker, the adapter callback
 * and a successful broadcast all lead to that same reload.
 */
package dalvebex.my.dailyexpenses.fragments;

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

public class YearlyExpensesFragment extends Fragment implements DbOperationNotifyListener {

    private TextView tvNext, tvPrevious, tvCalendar, tvSelectedItems;
    private MultiSpinner spCategory;
    private RecyclerView rvAllExpense;
    private TextView tvNoData;
    private Context context;
    /**
     * setDate holds the displayed year as text and is the year argument of the query;
     * selectedCatIds is the comma-separated id list built by getData, or "-1" when nothing is
     * selected.
     */
    private String setDate, selectedCatIds;
    /**
     * catTitles and catIds are parallel lists filled in the same loop, so index i of the spinner
     * selection maps to catIds.get(i).
     */
    private List<String> catTitles = new ArrayList<>();
    private List<Integer> catIds = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yearly_expenses, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvAllExpense = view.findViewById(R.id.rvAllExpense);
        tvNoData = view.findViewById(R.id.tvNoData);
        tvNext = view.findViewById(R.id.tvNext);
        tvPrevious = view.findViewById(R.id.tvPrevious);
        tvCalendar = view.findViewById(R.id.tvCalendar);
        tvSelectedItems = view.findViewById(R.id.tvSelectedItems);
        spCategory = view.findViewById(R.id.spCategory);

        // Fonts are applied only when the fragment is attached to an activity; the layout manager,
        // receiver registration and progress dialogs below use this same context.
        context = getActivity();

        if (context != null){
            Typeface typeface = Util.getSourceSansProBoldFont(context);
            tvNoData.setTypeface(typeface);
            tvNext.setTypeface(typeface);
            tvPrevious.setTypeface(typeface);
            tvCalendar.setTypeface(typeface);
            tvSelectedItems.setTypeface(typeface);
        }

        rvAllExpense.setLayoutManager(new LinearLayoutManager(context));
        // Starts on the current year; the label text doubles as state and is read back by the
        // arrows and the picker.
        setDate = String.valueOf(Util.getDateYear(Util.getCurrentDateStamp()));
        tvCalendar.setText(setDate);

        // No expenses are requested here: the first query runs only after categories load and
        // getData fills selectedCatIds.
        fetchCategories();

        initListeners();

        // The receiver's action string is built from the same value 500 that is handed to
        // ExpenseAdapter; onDestroyView unregisters it through the same context.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(myBroadcastReceiver,
                        new IntentFilter(String.valueOf(500)));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onRecordModified() {
        // Called by ExpenseAdapter through DbOperationNotifyListener and by the broadcast
        // receiver; it reruns the query with the current year and category filter.
        fetchAndSetData();
    }

    private void initListeners(){

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The year passed to Util comes from the label text, and setDate is read back from
                // the label so the query and the display stay equal.
                String newDate = Util.getModifiedDateByYear(tvCalendar.getText().toString(), 1);
                tvCalendar.setText(newDate);
                setDate = tvCalendar.getText().toString();
                fetchAndSetData();
            }
        });

        tvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newDate = Util.getModifiedDateByYear(tvCalendar.getText().toString(), -1);
                tvCalendar.setText(newDate);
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

    private void openCalender(Context context, final TextView textView, String type) {

        String oldDate = textView.getText().toString();

        int mYear;

        // An empty label falls back to the current year; otherwise the label must hold a plain
        // integer year or parseInt throws.
        if (TextUtils.isEmpty(oldDate))
            mYear = Calendar.getInstance().get(Calendar.YEAR);
        else
            mYear = Integer.parseInt(oldDate);

        // Only the chosen year is used; the dialog opens on January 1st
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Month and day are ignored; only the chosen year becomes the label and
                        // the query year.
                        textView.setText(Integer.toString(year));
                        setDate = tvCalendar.getText().toString();
                        fetchAndSetData();
                    }
                }, mYear, 0, 1);
        datePickerDialog.show();
    }

    private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent ) {
            if (intent != null){
                // Only intents whose result_status extra is true trigger a reload; a missing extra
                // counts as false.
                boolean resultSuccess = intent.getBooleanExtra("result_status", false);
                if (resultSuccess)
                    onRecordModified();
            }
        }
    };

    private void fetchAndSetData() {
        new GetDataAsyncTask().execute();
    }

    /**
     * Each call creates a new task, so rapid arrow clicks can start several queries, each opening
     * and closing its own progress dialog.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, ArrayList<Object>>{

        private ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd,
                    context.getResources().getString(R.string.refresh), false);
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {
            // Reads the fields on the worker thread when it runs, so it sees whatever year and id
            // list are set at that moment.
            return AppDB.dailyExpenseDao.getAllYearlyExpenses(
                    selectedCatIds, setDate);
        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            super.onPostExecute(objects);
            Util.closeProgressDialog(pd);
            // An empty result hides the list and shows the no-data label; otherwise a fresh
            // adapter replaces the old one instead of updating it.
            if (objects.size() <= 0) {
                rvAllExpense.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                rvAllExpense.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                rvAllExpense.setAdapter(new ExpenseAdapter(context, objects,
                        500, YearlyExpensesFragment.this));
            }
        }
    }

    //region Category Methods
    private void fetchCategories() {
        new AsyncTask<Void, Void, List<Category>>() {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(context);
                Util.openProgressDialog(pd, context.getString(R.string.loading_data_msg), false);
            }

            @Override
            protected List<Category> doInBackground(Void... args) {
                return AppDB.categoryDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name());
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                super.onPostExecute(categories);
                Util.closeProgressDialog(pd);
                // Both lists are cleared before refilling so a repeated load does not duplicate
                // entries and the indices stay aligned.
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

    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {

        @Override
        public void onItemsSelected(boolean[] selected) {
            // Each change in the spinner's checked items rebuilds the filter and reloads the
            // year's data.
            getData(selected);
        }
    };

    private void setUpCategory() {

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, catTitles);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(categoryAdapter, false, onSelectedListener);

        // All categories start selected, so the first query covers every expense category; for
        // example 3 categories give {true, true, true}.
        boolean selection[] = new boolean[catTitles.size()];
        for (int i = 0; i< selection.length; i++) {
            selection[i] = true;
        }
        spCategory.setSelected(selection);

        tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));

        getData(selection);
    }

    /**
     * Builds selectedCatIds from the checked flags, whose length must not exceed catIds. Each
     * checked index appends a comma and its id, and the first comma is then cut off: with catIds
     * [4, 7, 9] and selected {true, false, true} the builder holds ",4,9", count is 2 and the
     * result is "4,9". With nothing checked the string becomes "-1" and the label shows the none
     * text.
     */
    private void getData(boolean[] selected){
        int count = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                count = count + 1;
                stringBuilder.append(",");
                stringBuilder.append(catIds.get(i));
            }
        }

        selectedCatIds = stringBuilder.toString();
        if (count == 0){
            selectedCatIds = "-1";
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.none)));
        }
        else if (count == 1) {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, ""));

            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        }
        else {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));
            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        }
        // With exactly one category available and it checked, the label shows that category's
        // title instead of the text set above.
        if (selected.length == 1 && count > 0)
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, catTitles.get(0)));

        fetchAndSetData();
    }
    //endregion
}
