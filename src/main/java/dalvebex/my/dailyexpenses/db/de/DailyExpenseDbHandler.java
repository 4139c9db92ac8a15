/*
 * Thin base class that forwards insert, delete, update, query and raw SQL calls straight to the
 * SQLiteDatabase held in the public sqLiteDb field, returning the database's own results.
 */
package dalvebex.my.dailyexpenses.db.de;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DailyExpenseDbHandler{

    public SQLiteDatabase sqLiteDb;
    public DailyExpenseDbHandler(SQLiteDatabase sqLiteDb){
        this.sqLiteDb = sqLiteDb;
    }

    /**
     * Passes null as nullColumnHack, so inserting empty values fails and yields -1.
     */
    public long insert(String tableName,ContentValues cv){
        return sqLiteDb.insert(tableName,null,cv);
    }

    public int delete(String tableName,String whereClause, String[] whereArgs){
        return sqLiteDb.delete(tableName,whereClause,whereArgs);
    }

    public int update(String tableName,ContentValues cv,String whereClause, String[] whereArgs){
        return sqLiteDb.update(tableName,cv,whereClause,whereArgs);
    }

    /**
     * Group-by and having are always passed as null.
     */
    public Cursor query(String tableName,String[] columns,String selection, String[] selectionArgs,String orderBy){
        return  sqLiteDb.query(tableName,columns,selection,selectionArgs,null,null,orderBy);
    }

    public Cursor rawQuery(String query,String[] selectionArgs){
        return sqLiteDb.rawQuery(query,selectionArgs);
    }
}
