/*
 * Thin base class passing insert, delete, update and query calls straight to the SQLiteDatabase it
 * holds, returning the platform results unchanged: the new row id or -1, the number of rows
 * affected, or a Cursor that the caller must close.
 */
package dalvebex.my.dailyexpenses.db.category;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class CategoryDbHandler {

    public SQLiteDatabase sqLiteDb;

    public CategoryDbHandler(SQLiteDatabase sqLiteDb) {
        this.sqLiteDb = sqLiteDb;
    }

    public long insert(String table, ContentValues contentValues) {
        return sqLiteDb.insert(table, null, contentValues);
    }

    public int delete(String table, String whereClause, String[] whereArgs){
        return sqLiteDb.delete(table, whereClause, whereArgs);
    }

    public int update( String table, ContentValues contentValues, String whereClause, String[] whereArgs){
        return sqLiteDb.update(table,contentValues,whereClause,whereArgs);
    }

    public Cursor query( String table,
                         String[] colList,
                         String whereClause,
                         String[] whereArgs,
                         String orderBy)
    {
        // Grouping and having are fixed to null, so only plain filtered and ordered reads are
        // offered.
        return sqLiteDb.query(table, colList, whereClause, whereArgs, null, null, orderBy);
    }

    public Cursor rawQuery(String query,String[] whereArgs){
        return sqLiteDb.rawQuery(query,whereArgs);
    }
}
