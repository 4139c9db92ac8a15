/*
 * Opens the app's SQLite database through a nested SQLiteOpenHelper and publishes one DAO per
 * table in static fields that share the single writable connection. A new install runs onCreate,
 * which makes the expense, income and category tables and inserts a DEFAULT expense category; a
 * file at schema version 1 to 3 is upgraded by adding the category column to expenses, creating
 * the category table and pointing existing expenses at a category. open must run before the static
 * DAOs are used, and close releases the helper.
 */
package dalvebex.my.dailyexpenses.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import dalvebex.my.dailyexpenses.db.category.CategoryDao;
import dalvebex.my.dailyexpenses.db.de.DailyExpenseDao;
import dalvebex.my.dailyexpenses.db.di.DailyIncomeDao;
import dalvebex.my.dailyexpenses.models.Category;

import java.util.ArrayList;
import java.util.List;

public class AppDB {

    private static final String TAG = "AppDB";


    private static final String DB_NAME = "dalvebex01_daily_expenses.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, so each
     * increase needs a matching branch there.
     */
    private static final int DB_VERSION = 4;

    private Context mContext;
    private DatabaseHelper mDbHelper;

    /**
     * Static so any class can reach them; each call to open replaces all three with DAOs on the
     * new connection.
     */
    public static DailyExpenseDao dailyExpenseDao;
    public static DailyIncomeDao dailyIncomeDao;
    public static CategoryDao categoryDao;

    public AppDB(Context context)
    {
        this.mContext = context;
    }

    public AppDB open() throws SQLException
    {
        mDbHelper = new DatabaseHelper(mContext);
        // getWritableDatabase is what triggers onCreate or onUpgrade, so the schema is current
        // before the DAOs are built.
        SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
        dailyExpenseDao = new DailyExpenseDao(mDb);
        dailyIncomeDao = new DailyIncomeDao(mDb);
        categoryDao = new CategoryDao(mDb);
        Log.d(TAG, "DB_Version:" + mDb.getVersion());
        return this;
    }

    public void close() throws SQLException {
        mDbHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context ){
            super(context, DB_NAME,null, DB_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate called");
            db.execSQL(DailyExpenseDao.DAILY_EXPENSE_TABLE_CREATE_QUERY);
            db.execSQL(DailyIncomeDao.DAILY_INCOME_TABLE_CREATE_QUERY);
            db.execSQL(CategoryDao.CATEGORY_TABLE_CREATE_QUERY);
            insertDefaultCategory(db);
            Log.d(TAG, "onCreate Success");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG,"onUpgrade called");
            // Only files at version 1, 2 or 3 are migrated; the create query uses IF NOT EXISTS,
            // so it does not fail if the category table is already there.
            if(oldVersion >= 1 && oldVersion <= 3) {
                Log.d(TAG, "upgrading db for oldVersion" + oldVersion + " to newVersion " + newVersion);
                db.execSQL(DailyExpenseDao.ADD_CAT_ID_IN_DAILY_EXPENSE_TABLE);

                db.execSQL(CategoryDao.CATEGORY_TABLE_CREATE_QUERY);
                CategoryDao categorySupportDao = insertDefaultCategory(db);

                //now assign category default to existing daily_expense table data
                DailyExpenseDao dailyExpenseSupportDao = new DailyExpenseDao(db);
                List<Category> expenseCatList = categorySupportDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name());
                // Existing expenses get the id of the last expense category in the list; when the
                // table was just created, that list holds only the DEFAULT row added above.
                if(expenseCatList.size() > 0) {
                    Log.d(TAG, "dailyexpense category set to default result " +
                            dailyExpenseSupportDao.updateExpenseCategory(-1, expenseCatList.get(expenseCatList.size() - 1).getCatId()));
                }
                List allDailyExpense = dailyExpenseSupportDao.getAllExpenses(1844674409);
                //verify
                Log.d(TAG, "expenses after upgartion"+new Gson().toJson(allDailyExpense));
            }

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);

            Log.d(TAG,"onDowngrade called");
        }




        private void dropAndRecreate(SQLiteDatabase db) {
            onCreate(db);
        }

        /**
         * Adds one DEFAULT row of type EXPENSE, logs the insert result and the resulting rows, and
         * returns the DAO so callers can keep querying on the same connection.
         */
        private CategoryDao insertDefaultCategory(SQLiteDatabase db){
            CategoryDao categoryDao = new CategoryDao(db);
            Gson gson = new Gson();
            List<Category> categoryList = new ArrayList<>();
            categoryList.add(new Category(CategoryDao.DefaultCategory.DEFAULT.name(),CategoryDao.CategoryType.EXPENSE.name()));
            Log.d(TAG, "data default category:" + gson.toJson(categoryList));
            Log.i(TAG,"default category data added :"+categoryDao.addCategory(categoryList));
            Log.d(TAG,"added default category:"+gson.toJson(categoryDao.getAllCategories(CategoryDao.CategoryType.EXPENSE.name())));
            return categoryDao;
        }


    }


}
