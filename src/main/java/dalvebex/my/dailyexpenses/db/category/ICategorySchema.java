/*
 * Table and column names for categories, plus the SQL to create and drop the table; IF NOT EXISTS
 * lets the create query run again without error during an upgrade.
 */
package dalvebex.my.dailyexpenses.db.category;

public interface ICategorySchema {

    String CATEGORY_TABLE = "category";

    String COL_ID = "category_id";
    String COL_TITLE = "category_title";
    String COL_TYPE = "category_type";
    String[] CATEGORY_TABLE_COLUMNS = {COL_ID, COL_TITLE, COL_TYPE};

    String CATEGORY_TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " +
            CATEGORY_TABLE+"(" +
            " "+COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COL_TITLE +" TEXT," +
            COL_TYPE+" TEXT )";

    String CATEGORY_TABLE_DROP_QUERY = "DROP TABLE IF EXISTS "+CATEGORY_TABLE;
}
