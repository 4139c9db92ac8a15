/*
 * Shows a mixed list of expense rows (year headings, month headings, expense cards, totals and
 * dividers) in a RecyclerView and lets the user edit or delete an expense from a popup.
 * getItemViewType maps each element's runtime class to a type constant. onCreateViewHolder
 * inflates the layout and holder for that type, and onBindViewHolder casts both back by the same
 * instanceof checks. Tapping a card opens an Edit/Delete popup. Edit starts
 * ExpenseDetailsActivity; Delete asks for confirmation and then runs a background task that
 * deletes the row, removes it from the shared list and tells the owning fragment to refresh.
 */
package dalvebex.my.dailyexpenses.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.activities.DbOperationNotifyListener;
import dalvebex.my.dailyexpenses.activities.ExpenseDetailsActivity;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.models.DailyExpense;
import dalvebex.my.dailyexpenses.models.ExpenseTotal;
import dalvebex.my.dailyexpenses.models.MonthData;
import dalvebex.my.dailyexpenses.models.YearData;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;

/**
 * Implement expense view in table and card format
 *
 */
public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.AllExpenseViewHolder>
{
    /**
     * Used for inflating the popups, loading fonts and strings, and starting the edit screen.
     */
    private Context context;
    /**
     * The caller's own list, not a copy, so the delete task's removal changes the caller's data
     * too. Every element must be a YearData, MonthData, DailyExpense, ExpenseTotal or String.
     */
    private ArrayList<Object> expenseList;
    /**
     * Forwarded unchanged to ExpenseDetailsActivity as the "from_page" extra when an expense is
     * edited.
     */
    private int code;
    /**
     * Notified after a delete; it must implement DbOperationNotifyListener or the cast in
     * onPostExecute throws ClassCastException.
     */
    private Fragment fragment;

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; the five values
     * must stay distinct for RecyclerView to recycle holders correctly.
     */
    private static final int YEAR_DATA = 1;                     //checking of Expense List item type is Year
    private static final int MONTH_DATA = 2;                    //checking of Expense List item type is Month
    private static final int DAILY_EXPENSE = 3;                 //checking of Expense List item type is Daily expense data object
    private static final int EXPENSE_TOTAL = 4;                 //checking of Expense List item type is Total object
    private static final int DIVIDER = 5;                       //checking of Expense List item type is divider

    public ExpenseAdapter(Context context, ArrayList<Object> expenseList, int code, Fragment frg)
    {
        this.context = context;
        this.expenseList = expenseList;
        this.code = code;
        this.fragment = frg;
    }

    /**
     * Year and month rows share the title layout but get different holder classes, so the holder
     * cast in onBindViewHolder matches the element type.
     */
    @Override
    public AllExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == YEAR_DATA) {
            v = inflater.inflate(R.layout.layout_expense_title, parent, false);
            return new YearViewHolder(v);
        }
        else if (viewType == MONTH_DATA) {
            v = inflater.inflate(R.layout.layout_expense_title, parent, false);
            return new MonthViewHolder(v);
        }
        else if (viewType == DAILY_EXPENSE) {
            v = inflater.inflate(R.layout.all_expense_adapter, parent, false);
            return new DailyExpenseViewHolder(v);
        }
        else if (viewType == EXPENSE_TOTAL) {
            v = inflater.inflate(R.layout.layout_expense_total, parent, false);
            return new ExpenseTotalViewHolder(v);
        }
        else if (viewType == DIVIDER) {
            v = inflater.inflate(R.layout.layout_divider, parent, false);
            return new DividerViewHolder(v);
        }
        else
            return null;
    }

    @Override
    public void onBindViewHolder(final AllExpenseViewHolder holder, int position)
    {
        // Dispatches on the element class in the same order as getItemViewType, so the holder was
        // created for this element's type and the downcast holds.
        Object obj = expenseList.get(position);

        if (obj instanceof YearData) {
            YearData yd = (YearData)obj;
            YearViewHolder y_holder = (YearViewHolder)holder;
            y_holder.tvTitle.setText(yd.getYear());
        }
        else if (obj instanceof MonthData) {
            MonthData md = (MonthData)obj;
            MonthViewHolder m_holder = (MonthViewHolder)holder;
            m_holder.tvTitle.setText(md.getMonth());
        }
        else if (obj instanceof DailyExpense) {
            final DailyExpense dailyExpense = (DailyExpense)obj;

            DailyExpenseViewHolder d_holder = (DailyExpenseViewHolder)holder;

            d_holder.tvTitle.setText(dailyExpense.getTitle());
            d_holder.tvAmount.setText(dailyExpense.getAmount());
            d_holder.tvDesc.setText(dailyExpense.getDescription());
            d_holder.tvExpDtm.setText(dailyExpense.getExp_dtm());
            d_holder.tvCategory.setText(dailyExpense.getCategoryTitle());

            // The listener is replaced on every bind. It reads getAdapterPosition at click time
            // rather than the bind-time position, which may be stale after earlier items are
            // removed.
            d_holder.cvExpAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExpensePopUp(dailyExpense, holder.getAdapterPosition());
                }
            });
        }
        else if (obj instanceof ExpenseTotal) {
            ExpenseTotal total = (ExpenseTotal)obj;
            ExpenseTotalViewHolder t_holder = (ExpenseTotalViewHolder)holder;
            t_holder.tvTitle.setText(total.getTotalTitle());
            t_holder.tvTotal.setText(total.getTotal());
        }
        else if (obj instanceof String) {
        }
    }

    /**
     * Example: a MonthData at index 3 yields 2 (MONTH_DATA), so that row is built from
     * layout_expense_title with a MonthViewHolder. Any other class maps to -1, which matches none
     * of the inflating branches.
     */
    @Override
    public int getItemViewType(int position)
    {
        Object obj = expenseList.get(position);

        if (obj instanceof YearData)
            return YEAR_DATA;
        else if (obj instanceof MonthData)
            return MONTH_DATA;
        else if (obj instanceof DailyExpense)
            return DAILY_EXPENSE;
        else if (obj instanceof ExpenseTotal)
            return EXPENSE_TOTAL;
        else if (obj instanceof String)
            return DIVIDER;
        else
            return -1;
    }

    /**
     * Returns the list size, so an empty list shows no rows.
     */
    @Override
    public int getItemCount()
    {
        if (expenseList.size() > 0)
            return expenseList.size();
        else
            return 0;
    }

    /**
     * Display Popup dialog when item clicked
     *
     * @param de
     * @param position
     */
    private void showExpensePopUp(final DailyExpense de, final int position)
    {
        // Builds the action popup from a custom layout. Both actions cancel the popup before
        // acting, so only one dialog is on screen at a time.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View popupView = inflater.inflate(R.layout.pop_up_expense_operation, null);
        builder.setCancelable(true)
                .setView(popupView);

        final AlertDialog dialog = builder.create();

        // view initialize
        TextView tvTitle = popupView.findViewById(R.id.tvTitle);
        TextView tvEdit = popupView.findViewById(R.id.tvEdit);
        TextView tvDelete = popupView.findViewById(R.id.tvDelete);

        Typeface tf = Util.getSourceSansProBoldFont(context);
        tvTitle.setTypeface(tf);
        tvEdit.setTypeface(tf);
        tvDelete.setTypeface(tf);

        // Edit operation listener
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

                // Display Expense activity in edit mode
                Intent in = new Intent(context, ExpenseDetailsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                // Activity.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the tapped expense to the details screen so it opens with that record for
                // editing.
                in.putExtra("daily_expense_obj", de);
                in.putExtra("from_page", code);
                context.startActivity(in);
            }
        });

        // Delete operation listener
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                deleteConfirmation(de, position);
            }
        });

        dialog.show();
    }

    /**
     * Dislay Confirmation to delete
     *
     * @param de
     */
    private void deleteConfirmation(final DailyExpense de, final int position)
    {
        // Only "Yes" starts the deletion; "No" or a cancel just closes the dialog and leaves the
        // list untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.del_confirmation_title));
        builder.setMessage(context.getResources().getString(R.string.del_confirmation_msg));

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();

                // An AsyncTask can execute only once, so each confirmed delete creates a new task.
                new ExpenseDeleteAsyncTask(position).execute(de);
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * onPreExecute shows a non-cancellable progress dialog on the UI thread. doInBackground
     * deletes the row by id off the UI thread. onPostExecute runs on the UI thread again to close
     * the dialog, report the result and update the list.
     */
    private class ExpenseDeleteAsyncTask extends AsyncTask<DailyExpense, Void, String>
    {
        /**
         * de is set in doInBackground and read in onPostExecute to remove the same object from the
         * list.
         */
        private ProgressDialog pd;
        private DailyExpense de;
        private int position;

        ExpenseDeleteAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd, context.getResources().getString(R.string.del_msg), false);
        }

        @Override
        protected String doInBackground(DailyExpense... params)
        {
            de = params[0];

            // The DAO's boolean result chooses the success or failure message that onPostExecute
            // shows.
            if (AppDB.dailyExpenseDao.deleteExpense(de.getId()))
                return context.getString(R.string.del_suc_msg);
            else
                return context.getString(R.string.del_fail_msg);
        }

        @Override
        protected void onPostExecute(String msg)
        {
            super.onPostExecute(msg);

            Util.closeProgressDialog(pd);

            Util.showCustomizeToast(context, msg, Toast.LENGTH_LONG);

            // remove deleted item from list and notify listener of fragment
            expenseList.remove(de);

            // calling to update list
            ((DbOperationNotifyListener) fragment).onRecordModified();
        }
    }


    /**
     * View Holder class to handle year view
     */
    public class YearViewHolder extends AllExpenseViewHolder
    {
        /**
         * Shows the year text in the shared title layout.
         */
        TextView tvTitle;

        YearViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);

            // The bold font is set once when the holder is created, so binding only changes the
            // text.
            Typeface tf = Util.getSourceSansProBoldFont(context);
            tvTitle.setTypeface(tf);
        }
    }

    /**
     * View Holder class to handle month view
     */
    public class MonthViewHolder extends AllExpenseViewHolder
    {
        /**
         * Shows the month text in the same title layout as the year row.
         */
        TextView tvTitle;

        MonthViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);

            Typeface tf = Util.getSourceSansProBoldFont(context);
            tvTitle.setTypeface(tf);
        }
    }

    /**
     * View Holder class to handle expense card view
     */
    public class DailyExpenseViewHolder extends AllExpenseViewHolder
    {
        /**
         * The label views (…Title) are never written by onBindViewHolder and only receive the font
         * here.
         */
        TextView tvTitle, tvAmount, tvDesc, tvExpDtm, tvCategoryTitle, tvCategory;
        TextView tvExpTitle, tvAmountTitle, tvDescTitle;
        CardView cvExpAdapter;

        DailyExpenseViewHolder(View itemView)
        {
            super(itemView);

            tvExpTitle = itemView.findViewById(R.id.tvExpTitle);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvAmountTitle = itemView.findViewById(R.id.tvAmountTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvDescTitle = itemView.findViewById(R.id.tvDescTitle);
            tvExpDtm = itemView.findViewById(R.id.tvExpDtm);
            cvExpAdapter = itemView.findViewById(R.id.cvExpAdapter);
            tvCategoryTitle = itemView.findViewById(R.id.tvCategoryTitle);
            tvCategory = itemView.findViewById(R.id.tvCategory);

            Typeface tf = Util.getSourceSansProBoldFont(context);
            tvTitle.setTypeface(tf);
            tvAmount.setTypeface(tf);
            tvDesc.setTypeface(tf);
            tvExpTitle.setTypeface(tf);
            tvAmountTitle.setTypeface(tf);
            tvDescTitle.setTypeface(tf);
            tvExpDtm.setTypeface(tf);
            tvCategoryTitle.setTypeface(tf);
            tvCategory.setTypeface(tf);
        }
    }

    /**
     * View Holder class to total view
     */
    public class ExpenseTotalViewHolder extends AllExpenseViewHolder
    {
        /**
         * Shows a total row: its label and its amount.
         */
        TextView tvTitle, tvTotal;

        ExpenseTotalViewHolder(View itemView)
        {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTotal = itemView.findViewById(R.id.tvTotal);

            Typeface tf = Util.getSourceSansProBoldFont(context);
            tvTitle.setTypeface(tf);
            tvTotal.setTypeface(tf);
        }
    }

    /**
     * View Holder class to divider view
     */
    public class DividerViewHolder extends AllExpenseViewHolder
    {
        /**
         * Holder for String entries, which onBindViewHolder leaves as inflated.
         */
        TextView tv;

        DividerViewHolder(View itemView)
        {
            super(itemView);

            tv = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Common base class, so one adapter generic type covers all five holders; onBindViewHolder
     * downcasts to the concrete one.
     */
    public class AllExpenseViewHolder extends RecyclerView.ViewHolder
    {
        AllExpenseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
