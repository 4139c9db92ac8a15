/*
 * Manages the list of expense categories. onCreate wires the views and starts the first load.
 * addCategory saves a typed title and reloads on success. onRecordModified reads every EXPENSE
 * category on a background thread and puts a fresh CategoryAdapter, given this activity, into
 * rvCategory; the adapter's own edits therefore lead back to the same reload.
 */
package dalvebex.my.dailyexpenses.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.adapters.CategoryAdapter;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.db.category.CategoryDao;
import dalvebex.my.dailyexpenses.models.Category;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the expense categories and adds new ones; CategoryAdapter edits and deletes them and calls
 * back here to reload the list.
 */
public class CategoryActivity extends AppCompatActivity implements DbOperationNotifyListener {

    private EditText etCategory;
    private RecyclerView rvCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etCategory = findViewById(R.id.etCategory);
        rvCategory = findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(this));
        etCategory.setTypeface(Util.getSourceSansProBoldFont(this));
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCategory();
            }
        });
        // The initial load comes after rvCategory is found because the task's result is put
        // straight into that list.
        onRecordModified();
    }

    private void addCategory() {
        // The title is trimmed, so one made only of spaces counts as empty and brings up the
        // request alert instead of a save.
        String title = etCategory.getText().toString().trim();
        if (title.isEmpty()) {
            Util.showRequestAlert(getString(R.string.req_cat_add), this);
            return;
        }
        // The DAO takes a list, so the single new category is wrapped in one. New categories
        // always get the EXPENSE type name, which is the same type the reload asks for.
        List<Category> categories = new ArrayList<>();
        categories.add(new Category(title, CategoryDao.CategoryType.EXPENSE.name()));
        if (AppDB.categoryDao.addCategory(categories)) {
            // The field is cleared only after a successful save, so on failure the typed title
            // stays for another try.
            etCategory.setText(null);
            Util.showCustomizeToast(this, getString(R.string.cat_add_msg_suc), 100);
            onRecordModified();
        } else {
            Util.showCustomizeToast(this, getString(R.string.cat_add_msg_fai), 100);
        }
    }

    /**
     * Reloads the category list.
     */
    @Override
    public void onRecordModified() {
        // Runs the query off the main thread. onPostExecute builds a new adapter on each reload
        // rather than updating the old one.
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... voids) {
                return AppDB.categoryDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name());
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                rvCategory.setAdapter(new CategoryAdapter(CategoryActivity.this, categories, 0));
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
