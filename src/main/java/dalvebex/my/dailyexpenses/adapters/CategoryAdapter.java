/*
 * Shows categories in a RecyclerView and lets the user rename or delete any entry except the
 * default one through a chain of dialogs. A tap opens an options pop-up, which leads to an edit
 * form or to a delete confirmation, and a confirmed choice runs an AsyncTask against AppDB off the
 * main thread. Each task then patches categoryList in memory and calls back the context, which
 * must implement DbOperationNotifyListener. The constructor keeps the caller's list reference, so
 * these changes land in the caller's list.
 */
package dalvebex.my.dailyexpenses.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.activities.DbOperationNotifyListener;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.db.category.CategoryDao;
import dalvebex.my.dailyexpenses.models.Category;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Used to build every dialog and to read strings; both tasks cast it to
     * DbOperationNotifyListener, so a context that does not implement it throws ClassCastException
     * after a database operation.
     */
    private Context context;
    private int code;
    /**
     * Stored as given, not copied: the edit task renames entries in place and the delete task
     * removes them from this same list.
     */
    private List<Category> categoryList;

    public CategoryAdapter(Context context, List<Category> categoryList, int code) {
        this.context = context;
        this.categoryList = categoryList;
        this.code = code;
    }


    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        // Captured as final so the click listener and the later dialogs keep working on this exact
        // list object.
        final Category category = categoryList.get(position);
        Log.w("CATEGORY_ADAPTER",category.getTitle());
        holder.tvTitle.setText("" + category.getTitle());
        holder.cvCatAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default category can't be edited or deleted
                if(category.getTitle().equals(CategoryDao.DefaultCategory.DEFAULT.name())){
                    Util.showRequestAlert(context.getString(R.string.cant_delete_all_cat),context);
                    return;
                }
                // The position is read from the holder at click time rather than the bound
                // position, so it follows moves that happened after binding.
                showCategoryOptionsPopUp(category,holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // size() is never negative, so both branches return the list size; an empty list shows no
        // rows.
        if (categoryList.size() > 0) {
            return categoryList.size();
        } else {
            return 0;
        }
    }
    /**
     * Fonts are applied once when a holder is created, not on each bind, because holders are
     * reused.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCatTitle;
        CardView cvCatAdapter;
        CategoryViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCatTitle = itemView.findViewById(R.id.tvCatTitle);
            cvCatAdapter = itemView.findViewById(R.id.cvCatAdapter);
            Typeface sourceSansProBoldFont = Util.getSourceSansProBoldFont(context);
            tvTitle.setTypeface(sourceSansProBoldFont);
            tvCatTitle.setTypeface(sourceSansProBoldFont);

        }
    }

    /**
     * The dialog is created before the listeners are attached so each option can cancel this
     * pop-up before opening the next dialog.
     */
    private void showCategoryOptionsPopUp(final Category category, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog;
        View view;
        // Inflated with no parent because the AlertDialog hosts the view.
        view = LayoutInflater.from(context).inflate(R.layout.pop_up_expense_operation, null);
        builder.setCancelable(true).setView(view);
        dialog = builder.create();
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvEdit = view.findViewById(R.id.tvEdit);
        TextView tvDelete = view.findViewById(R.id.tvDelete);
        Typeface sourceSansProBoldFont = Util.getSourceSansProBoldFont(context);
        tvTitle.setTypeface(sourceSansProBoldFont);
        tvEdit.setTypeface(sourceSansProBoldFont);
        tvDelete.setTypeface(sourceSansProBoldFont);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                showCategoryEditOptionsPopUp(category, position);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                deleteConfirmation(category, position);
            }
        });
        dialog.show();
    }

    /**
     * Opens a form pre-filled with the current title; a confirmed new title goes on to
     * editConfirmation.
     */
    private void showCategoryEditOptionsPopUp(final Category category, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view;
        final AlertDialog dialog;
        view = LayoutInflater.from(context).inflate(R.layout.pop_edit_category, null);
        builder.setCancelable(true).setView(view);
        dialog = builder.create();
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        final EditText etCategory = view.findViewById(R.id.etCategory);
        final Button btnUpdate = view.findViewById(R.id.btnUpdate);
        Typeface sourceSansProBoldFont = Util.getSourceSansProBoldFont(context);
        tvTitle.setTypeface(sourceSansProBoldFont);
        etCategory.setTypeface(sourceSansProBoldFont);
        btnUpdate.setTypeface(sourceSansProBoldFont);
        etCategory.setText(category.getTitle());

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form closes before validation, so a rejected entry shows an alert and the
                // user has to start again from the list.
                dialog.cancel();
                if (etCategory.getText().toString().isEmpty()) {
                    Util.showRequestAlert(context.getString(R.string.req_cat_add), context);
                    return;
                }
                // A title equal to the old one apart from case is rejected, e.g. "food" for
                // "Food"; both checks show the same req_cat_add message.
                if (etCategory.getText().toString().equalsIgnoreCase(category.getTitle())) {
                    Util.showRequestAlert(context.getString(R.string.req_cat_add), context);
                    return;
                }
                // The list entry keeps its title until the update has run.
                Category edited = new Category(etCategory.getText().toString(), category.getType());
                // Copying the id makes updateCategory target the existing row rather than a new
                // one.
                edited.setCatId(category.getCatId());
                editConfirmation(edited, position);
            }
        });
        dialog.show();
    }

    private void editConfirmation(final Category category, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.del_confirmation_title))
                .setMessage(context.getResources().getString(R.string.edit_confirmation_msg))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The position travels with the task so onPostExecute knows which list
                        // entry to rename.
                        new CategoryEditAsyncTask(position).execute(category);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    private void deleteConfirmation(final Category category, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.del_confirmation_title))
                .setMessage(context.getResources().getString(R.string.cat_del_confirmation_msg))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new CategoryDeleteAsyncTask(position).execute(category);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which runs on a
     * worker thread; the progress dialog therefore opens before and closes after the database
     * call.
     */
    private class CategoryEditAsyncTask extends AsyncTask<Category, Void, String> {
        private Category cat;
        private ProgressDialog pd;
        private int position;

        CategoryEditAsyncTask(int position) {
            this.position = position;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd, context.getResources().getString(R.string.del_msg), false);
        }

        /**
         * Only params[0] is used; the boolean from updateCategory picks the success or failure
         * message returned to onPostExecute.
         */
        protected String doInBackground(Category... params) {
            this.cat = params[0];
            String msg = "";
            if (AppDB.categoryDao.updateCategory(cat)) {
                msg = context.getString(R.string.cat_upd_msg_suc);
            } else {
                msg = context.getString(R.string.cat_upd_msg_fai);
            }
            return msg;
        }

        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            Util.closeProgressDialog(pd);
            Util.showCustomizeToast(context, msg, Toast.LENGTH_LONG);
            // The in-memory title is taken from cat in both outcomes, and then the context is told
            // a record changed.
            categoryList.get(position).setTitle(cat.getTitle());
            ((DbOperationNotifyListener) context).onRecordModified();
        }
    }

    /**
     * Works like the edit task but removes the category; the task keeps the list object itself,
     * not a copy.
     */
    private class CategoryDeleteAsyncTask extends AsyncTask<Category, Void, String> {
        private Category cat;
        private ProgressDialog pd;
        private int position;

        CategoryDeleteAsyncTask(int position) {
            this.position = position;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            Util.openProgressDialog(pd, context.getResources().getString(R.string.del_msg), false);
        }

        protected String doInBackground(Category... params) {
            this.cat = params[0];
            String msg = "";
            // After a successful delete, dailyExpenseDao.updateExpenseCategory(-1, 1) runs in the
            // same background call before the success message is chosen; on failure only the
            // failure message is set.
            if (AppDB.categoryDao.deleteCategory(cat.getCatId())) {
                AppDB.dailyExpenseDao.updateExpenseCategory(-1, 1);
                msg = context.getString(R.string.cat_del_msg_suc);
            } else {
                msg = context.getString(R.string.cat_del_msg_fai);
            }
            return msg;
        }

        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            Util.closeProgressDialog(pd);
            Util.showCustomizeToast(context, msg, Toast.LENGTH_LONG);
            // cat is the object bound from categoryList, so remove(Object) drops that entry
            // instead of going by position; this happens in either outcome, and no notify method
            // of the adapter is called here.
            categoryList.remove(cat);
            ((DbOperationNotifyListener) context).onRecordModified();
        }
    }

}
