/*
 * Passes insert, delete, update and query calls straight to the SQLiteDatabase given at
 * construction, so that subclasses such as DailyIncomeDao never call the database object directly.
 */
package dalvebex.my.dailyexpenses.db.di;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DailyIncomeDbHandler {
    public SQLiteDatabase sqLiteDb;

    public DailyIncomeDbHandler(SQLiteDatabase db) {
        this.sqLiteDb = db;
    }

    public long insert(String table, ContentValues contentValues) {
        // With a null column hack, an empty ContentValues makes the platform insert fail instead
        // of adding an all-null row. The result is the new row id or -1.
        return sqLiteDb.insert(table, null, contentValues);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return sqLiteDb.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return sqLiteDb.update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // groupBy and having are always passed as null, so queries made through this method cannot
        // group rows.
        return sqLiteDb.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public Cursor rawQuery(String sqlQuery, String[] args) {
        return sqLiteDb.rawQuery(sqlQuery, args);
    }

}
