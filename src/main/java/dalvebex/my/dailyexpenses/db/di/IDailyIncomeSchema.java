/*
 * Holds the table name, column names, and create and drop SQL for the daily income table, which
 * DailyIncomeDao reads directly as inherited constants.
 */
package dalvebex.my.dailyexpenses.db.di;

/**
 * Provides daily income table details
 */
public interface IDailyIncomeSchema {

    //Daily Income Table
    String DAILY_INCOME_TABLE = "daily_income";
    String COL_ID = "id";
    String COL_TITLE = "title";
    String COL_AMOUNT = "amount";
    String COL_DESC = "description";
    String COL_INCOME_DTM = "income_dtm";

    /**
     * Same order as the columns in the create statement below.
     */
    String[] DAILY_INCOME_TABLE_COLUMNS = {COL_ID, COL_TITLE, COL_AMOUNT, COL_DESC, COL_INCOME_DTM};

    /**
     * Amount and income time are TEXT columns, so SQL ordering or comparison on them works on
     * strings.
     */
    String DAILY_INCOME_TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS daily_income( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,title TEXT,amount TEXT,description TEXT,income_dtm TEXT )";
    String DAILY_INCOME_TABLE_DROP_QUERY = "DROP TABLE IF EXISTS daily_income";

}
