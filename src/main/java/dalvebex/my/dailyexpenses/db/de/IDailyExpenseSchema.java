/*
 * Table and column names plus DDL for the daily_expenses table, where amount and exp_dtm are
 * stored as TEXT and id auto-increments; the DAO inherits these constants by implementing the
 * interface.
 */
package dalvebex.my.dailyexpenses.db.de;

public interface IDailyExpenseSchema {
    String DAILY_EXPENSE_TABLE="daily_expenses";
    String COL_ID = "id";
    String COL_TITLE = "title";
    String COL_AMOUNT = "amount";
    String COL_DESC = "description";
    String COL_EXP_DTM = "exp_dtm";
    String COL_EXP_DTM_MILLIS = "exp_dtm_millis";
    String COL_CATEGORY_ID = "category_id";

    /**
     * Adds category_id to a table created without it; running it on a table that already has the
     * column makes SQLite report a duplicate column error.
     */
    String ADD_CAT_ID_IN_DAILY_EXPENSE_TABLE = "ALTER TABLE "+DAILY_EXPENSE_TABLE+" ADD COLUMN "+COL_CATEGORY_ID +" INTEGER";

    //creating table query
    String DAILY_EXPENSE_TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + DAILY_EXPENSE_TABLE + "( " + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + COL_TITLE + " TEXT," + COL_AMOUNT + " TEXT," + COL_DESC + " TEXT,"+ COL_EXP_DTM + " TEXT,"+ COL_EXP_DTM_MILLIS + " INTEGER,"+ COL_CATEGORY_ID + " INTEGER )";

    //table columns
    String[] DAILY_EXPENSE_TABLE_COLUMNS = new String[]{COL_ID, COL_TITLE, COL_AMOUNT, COL_DESC , COL_EXP_DTM , COL_EXP_DTM_MILLIS , COL_CATEGORY_ID};

    //delete table
    public static final String DAILY_EXPENSE_TABLE_DROP_QUERY = "DROP TABLE IF EXISTS "+DAILY_EXPENSE_TABLE;
}
