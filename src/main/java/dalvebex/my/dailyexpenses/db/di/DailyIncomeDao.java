/*
 * Inserts daily income records into the daily_income table through the inherited insert wrapper.
 * Each model's title, amount, description and income time are first copied into the contentValues
 * field, and addIncome then hands that field to insert. The copy must happen before the insert
 * because the insert reads the field, not the model.
 */
package dalvebex.my.dailyexpenses.db.di;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dalvebex.my.dailyexpenses.models.DailyIncome;

import java.util.List;

/**
 * Provides all db operations such as add/update/delete related to daily income table
 */
public class DailyIncomeDao extends DailyIncomeDbHandler implements IDailyIncomeSchema, IDailyIncomeDao {
    private ContentValues contentValues;
    private Cursor cursor;

    private ContentValues getContentValues() {
        return contentValues;
    }

    /**
     * Builds a fresh ContentValues on every call and leaves out the id column, so SQLite's
     * AUTOINCREMENT assigns the key.
     */
    private void setContentValues(DailyIncome dailyIncome) {
        contentValues = new ContentValues();
        contentValues.put(COL_TITLE, dailyIncome.getTitle());
        contentValues.put(COL_AMOUNT, dailyIncome.getAmount());
        contentValues.put(COL_DESC, dailyIncome.getDescription());
        contentValues.put(COL_INCOME_DTM, dailyIncome.getIncomeDtm());
    }

    public DailyIncomeDao(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public boolean addIncome(List<DailyIncome> incomeList) {
        boolean isSuccess = false;
        // Only the first element of the list is written. An empty list makes get(0) throw
        // IndexOutOfBoundsException before any database call.
        setContentValues(incomeList.get(0));
        try {
            long rowId = insert(DAILY_INCOME_TABLE, getContentValues());
            // The platform insert returns -1 when it fails, and AUTOINCREMENT ids start at 1, so
            // any positive row id counts as success.
            if (rowId > 0)
                isSuccess = true;
        } catch (SQLiteConstraintException e) {
            isSuccess = false;
            Log.w("DailyIncomeDao", e.getMessage());
        }
        return isSuccess;
    }
}
