/*
 * Shows recorded expenses filtered by a multi-select category spinner. Once the view exists,
 * expense categories load on a background task into parallel title and id lists, and all of them
 * are preselected. Every selection change turns the chosen ids into a comma-separated string in
 * selectedCatIds. GetDataAsyncTask passes that string to the expense DAO and switches between the
 * list and a no-data label. A local broadcast with action "300" and a true result_status reloads
 * with the current filter, and so does the adapter's onRecordModified callback.
 */
package dalvebex.my.dailyexpenses.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import java.util.List;

/**
 * It displays list of recorded expenses
 */
public class AllExpensesFragment extends Fragment implements DbOperationNotifyListener {

    private RecyclerView rvAllExpense;
    private TextView tvNoData;
    private TextView tvSelectedItems;
    private Context context;
    private MultiSpinner spCategory;
    /**
     * catTitles and catIds are parallel lists. Index i in each describes the same category and
     * also matches index i of the spinner's selection array.
     */
    private List<String> catTitles = new ArrayList<>();
    private List<Integer> catIds = new ArrayList<>();
    /**
     * Holds the comma-separated ids for the current filter, or "-1" when nothing is selected.
     * GetDataAsyncTask reads it on a background thread.
     */
    private String selectedCatIds;

    /**
     * Re-filters whenever the user changes the spinner selection.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected) {
            getData(selected);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because there is no parent, the root layout parameters of fragment_all_expenses are not
        // applied.
        return inflater.inflate(R.layout.fragment_all_expenses, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvAllExpense = view.findViewById(R.id.rvAllExpense);
        tvNoData = view.findViewById(R.id.tvNoData);
        tvSelectedItems = view.findViewById(R.id.tvSelectedItems);
        spCategory = view.findViewById(R.id.spCategory);

        context = getActivity();
        // The typeface step is skipped when the fragment has no activity.
        if (context != null) {
            Typeface typeface = Util.getSourceSansProBoldFont(context);
            tvNoData.setTypeface(typeface);
            tvSelectedItems.setTypeface(typeface);

        }
        rvAllExpense.setLayoutManager(new LinearLayoutManager(context));

        fetchCategories();

        // The action string "300" is the same value this fragment passes to ExpenseAdapter. The
        // receiver is registered here and unregistered in onDestroyView, which ties it to the
        // view's lifetime.
        LocalBroadcastManager.getInstance(context).registerReceiver(myBroadcastReceiver, new IntentFilter(String.valueOf(300)));
    }

    private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so broadcasts without a true result_status are
            // ignored.
            if (intent != null && intent.getBooleanExtra("result_status", false)) {
                onRecordModified(); // records have been modified, so the data set needs refreshing
            }

        }
    };

    @Override
    public void onDestroyView() {
        // Unregisters the same receiver instance, using the context stored in onViewCreated.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * It is used as callback method when an expense record has been modified
     */
    @Override
    public void onRecordModified() {
        fetchAndSetData();
    }

    private void fetchAndSetData() {
        // A new task is created on each call because an AsyncTask instance can execute only once.
        new GetDataAsyncTask().execute();
    }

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
            protected List<Category> doInBackground(Void... voids) {
                // Only EXPENSE-type categories are offered for filtering.
                return AppDB.categoryDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name());
            }

            @Override
            protected void onPostExecute(List<Category> list) {
                super.onPostExecute(list);
                Util.closeProgressDialog(pd);
                // Both lists are cleared before refilling, so that repeated loads do not duplicate
                // entries and the indices stay aligned.
                catTitles.clear();
                catIds.clear();
                for (Category c : list) {
                    catTitles.add(c.getTitle());
                    catIds.add(c.getCatId());
                }
                setUpCategory();
            }
        }.execute();

    }

    private void setUpCategory() {

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, catTitles);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(categoryAdapter, false, onSelectedListener);

        //select all items
        boolean selected[] = new boolean[catTitles.size()];
        // Every category starts selected, so the first load shows expenses from all categories.
        for (int i = 0; i < selected.length; i++) {
            selected[i] = true;
        }

        spCategory.setSelected(selected);
        tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));
        getData(selected);
    }

    private void getData(boolean[] selected) {
        int count = 0;
        StringBuilder builder = new StringBuilder();

        // Each selected index adds a comma and then its id. For example, ids [4,7,9] with
        // selection [true,false,true] build ",4,9" with count 2, and the branches below trim that
        // to "4,9".
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                count++;
                builder.append(",");
                builder.append(catIds.get(i));
            }
        }
        selectedCatIds = builder.toString();

        // With nothing selected, the empty result is replaced by "-1".
        if (count == 0) {
            selectedCatIds = "-1";
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.none)));
        } else if (count == 1) {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, ""));
            // drop the leading comma
            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        } else {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, getString(R.string.multiple)));
            // drop the leading comma
            selectedCatIds = selectedCatIds.substring(1, selectedCatIds.length());
        }

        // When only one category exists and it is selected, the label names that category,
        // overriding the text set above.
        if (selected.length == 1 && count > 0) {
            tvSelectedItems.setText(getString(R.string.sel_cat_msg, catTitles.get(0)));
        }
        // Runs on every selection change, including the initial select-all from setUpCategory.
        fetchAndSetData();
    }

    private class GetDataAsyncTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread here and closed in onPostExecute.
            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd, context.getResources().getString(R.string.refresh), false);
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {
            // Uses whatever value selectedCatIds holds when the background work starts.
            return AppDB.dailyExpenseDao.getAllExpenses(selectedCatIds);
        }

        @Override
        protected void onPostExecute(ArrayList<Object> list) {
            super.onPostExecute(list);
            Util.closeProgressDialog(pd);
            // An empty result hides the list and shows the no-data label.
            if (list.size() <= 0) {
                rvAllExpense.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);

            } else {
                rvAllExpense.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                // Builds a new adapter on each reload. The value 300 matches the broadcast action
                // registered in onViewCreated, and the fragment is passed as the listener so the
                // adapter can trigger onRecordModified.
                rvAllExpense.setAdapter(new ExpenseAdapter(context, list, 300, AllExpensesFragment.this));
            }
        }
    }
}
