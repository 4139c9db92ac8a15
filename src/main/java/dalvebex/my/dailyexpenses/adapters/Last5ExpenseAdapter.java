/*
 * Shows a plain list of expense cards with a single layout and lets the user edit or delete an
 * entry from a popup. Binding copies each expense's fields into the card as text and attaches a
 * click listener that opens the Edit/Delete popup. Edit starts ExpenseDetailsActivity with the
 * expense. Delete asks for confirmation, then an AsyncTask removes the row by id, shows the
 * result, drops the object from the shared list and calls onRecordModified on the context.
 */
package dalvebex.my.dailyexpenses.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.List;

/**
 * Implement expense view in card format
 *
 */
public class Last5ExpenseAdapter extends RecyclerView.Adapter<Last5ExpenseAdapter.AllExpenseViewHolder>
{
    private Context context;
    /**
     * The caller's list itself; a successful or failed delete both end with the element removed
     * from it.
     */
    private List<DailyExpense> expenseList;
    private int code;

    public Last5ExpenseAdapter(Context context, List<DailyExpense> expenseList, int code)
    {
        this.context = context;
        this.expenseList = expenseList;
        this.code = code;
    }

    @Override
    public AllExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same card layout, so viewType is not consulted.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_5_expense, parent, false);
        return new AllExpenseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AllExpenseViewHolder holder, int position)
    {
        final DailyExpense dailyExpense = expenseList.get(position);

        // Logs each bound title at warning level on every bind.
        Log.w("ALL_EXPENSE_FRAGMENT", dailyExpense.getTitle());

        // Appending "" turns a null field into the text "null" and any non-String value into its
        // string form before it reaches setText.
        holder.tvTitle.setText(dailyExpense.getTitle()+"");
        holder.tvAmount.setText(dailyExpense.getAmount()+"");
        holder.tvDesc.setText(dailyExpense.getDescription()+"");
        holder.tvExpDtm.setText(dailyExpense.getExp_dtm()+"");
        holder.tvCategory.setText(dailyExpense.getCategoryTitle()+"");

        holder.cvExpAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position when the card is tapped, not when it was bound, so it
                // reflects rows shifted by earlier deletions.
                showExpensePopUp(dailyExpense, holder.getAdapterPosition());
            }
        });
    }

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
        // Same Edit/Delete popup as the card layout elsewhere. Each action cancels the popup first
        // so the next dialog replaces it.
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
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // Activity.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only the expense is sent as an extra; no "from_page" value is added here.
                in.putExtra("daily_expense_obj", de);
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
        // The delete task starts only on "Yes"; "No" or a cancel closes the dialog and changes
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.del_confirmation_title));
        builder.setMessage(context.getResources().getString(R.string.del_confirmation_msg));

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();

                // A fresh task is needed per delete because an AsyncTask instance can execute only
                // once.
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
     * Shows a progress dialog on the UI thread, deletes by id on a background thread, then returns
     * to the UI thread to close the dialog, toast the message and update the list.
     */
    private class ExpenseDeleteAsyncTask extends AsyncTask<DailyExpense, Void, String>
    {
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

            // The DAO's boolean picks which localized message is shown.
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

            // remove deleted item from list and notify listener of activity
            expenseList.remove(de);

            // calling to update list
            ((DbOperationNotifyListener) context).onRecordModified();
        }
    }

    /**
     * View Holder class to handle expense card view
     */
    public class AllExpenseViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The label views (…Title) only receive the font; onBindViewHolder fills the value views
         * and the card's click listener.
         */
        TextView tvTitle, tvAmount, tvDesc, tvExpDtm, tvCategoryTitle, tvCategory;
        TextView tvExpTitle, tvAmountTitle, tvDescTitle;
        CardView cvExpAdapter;

        AllExpenseViewHolder(View itemView)
        {
            super(itemView);

            tvExpTitle = itemView.findViewById(R.id.tvExpTitle);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvAmountTitle = itemView.findViewById(R.id.tvAmountTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvDescTitle = itemView.findViewById(R.id.tvDescTitle);
            tvExpDtm = itemView.findViewById(R.id.tvExpDtm);
            tvCategoryTitle = itemView.findViewById(R.id.tvCategoryTitle);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            cvExpAdapter = itemView.findViewById(R.id.cvExpAdapter);

            // Fonts are applied once per created holder, so recycled holders keep them across
            // binds.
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
}
