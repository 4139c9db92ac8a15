/*
 * Reads and writes rows of the daily_expenses table through the insert, update, delete and
 * rawQuery wrappers it inherits, joining the category table so each listed expense carries its
 * category title. Writes fill the shared contentValues field and pass it on, while reads bind
 * category ids, years, months and days as ? arguments and turn each row into a DailyExpense with
 * cursorToEntity. The report methods return one flat ArrayList<Object> in display order, mixing
 * YearData, MonthData, DailyExpense, ExpenseTotal and the string "divider", and sum amounts as
 * they walk the rows. The all-years report starts from the distinct-year cursor and runs one
 * category query per month for each year. Dates are matched by comparing year, month and day text
 * against strftime over exp_dtm.
 */
package dalvebex.my.dailyexpenses.db.de;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dalvebex.my.dailyexpenses.models.DailyExpense;
import dalvebex.my.dailyexpenses.models.ExpenseTotal;
import dalvebex.my.dailyexpenses.models.MonthData;
import dalvebex.my.dailyexpenses.models.YearData;
import dalvebex.my.dailyexpenses.utils.AppConstants;
import dalvebex.my.dailyexpenses.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the database wrappers over the SQLiteDatabase given to the constructor, and takes table
 * and column names from IDailyExpenseSchema as inherited constants.
 */
public class DailyExpenseDao extends DailyExpenseDbHandler implements IDailyExpenseDao,IDailyExpenseSchema{

    /**
     * Staging buffer shared by addExpense, updateExpense and updateExpenseCategory; each rebuilds
     * it before use, so it holds only the values of the most recent write.
     */
    private ContentValues contentValues;
    /**
     * Cursor used by the two getAllExpenses list overloads, which close it after reading;
     * getExpense(String) and the other readers use local cursors instead.
     */
    private Cursor cur;

    public DailyExpenseDao(SQLiteDatabase sqLiteDb) {
        super(sqLiteDb);
    }

    private ContentValues getContentValues(){
        return contentValues;
    }

    /**
     * Copies all six writable columns from the expense, including exp_dtm_millis, into a fresh
     * buffer; id is left out so the database assigns it on insert.
     */
    private void setContentValues(DailyExpense expense){
        contentValues = new ContentValues();
        contentValues.put(COL_TITLE,expense.getTitle());
        contentValues.put(COL_AMOUNT,expense.getAmount());
        contentValues.put(COL_DESC,expense.getDescription());
        contentValues.put(COL_EXP_DTM,expense.getExp_dtm());
        contentValues.put(COL_EXP_DTM_MILLIS,expense.getExp_dtm_millis());
        contentValues.put(COL_CATEGORY_ID,expense.getCatId());
    }



    /**
     * An empty list throws IndexOutOfBoundsException, because element 0 is read before any
     * database call. Returns true when the new row id is positive; SQLiteDatabase.insert returns
     * -1 when the insert fails, which gives false.
     */
    @Override
    public boolean addExpense(List<DailyExpense> dailyExpenses) {
        // only the first expense of the list is inserted

        setContentValues(dailyExpenses.get(0));
        try{
            long insertId = super.insert(DAILY_EXPENSE_TABLE,getContentValues());
            if(insertId > 0)
                return true;
            else
                return  false;
        }catch (SQLiteConstraintException ex){
            // a constraint violation is reported as a failed insert
        }

        return  false;
    }

    /**
     * Binds the id as a text argument to the id = ? clause and reports true when at least one row
     * was removed, so an unknown id gives false.
     */
    @Override
    public boolean deleteExpense(int expense_id) {
        int isAffected = super.delete(
                DAILY_EXPENSE_TABLE,
                COL_ID + " = ?",
                new String[]{Integer.toString(expense_id)}
        );
        if(isAffected > 0)
            return true;
        else
            return  false;
    }

    /**
     * Rewrites title, amount, description, exp_dtm and category_id of the row whose id matches,
     * leaving exp_dtm_millis as stored; returns true when a row changed.
     */
    @Override
    public boolean updateExpense(DailyExpense dailyExpense) {
        contentValues = new ContentValues();
        contentValues.put(COL_TITLE,dailyExpense.getTitle());
        contentValues.put(COL_AMOUNT,dailyExpense.getAmount());
        contentValues.put(COL_DESC,dailyExpense.getDescription());
        contentValues.put(COL_EXP_DTM,dailyExpense.getExp_dtm());
        contentValues.put(COL_CATEGORY_ID,dailyExpense.getCatId());

        int uAffected = super.update(
                DAILY_EXPENSE_TABLE
                ,contentValues
                ,COL_ID +" = ?"
                ,new String[] {Integer.toString(dailyExpense.getId())}
        );

        if(uAffected>0)
            return true;
        else
            return  false;
    }


    @Override
    public List<DailyExpense> getExpense(int expense_id) {
        return null;
    }
    /**
     * Overload resolution by argument type sends this to the private getExpense(String) report
     * builder, not to getExpense(int).
     */
    @Override
    public ArrayList<Object> getAllExpenses(String cat_ids) {
        return getExpense(cat_ids);
    }


    /**
     * Splits a comma-separated id list and trims each piece, e.g. "3, 7" gives ["3","7"]; an empty
     * string still gives one empty element, so callers always bind at least one id.
     */
    private static String[] splitIds(String cat_ids) {
        String[] ids = cat_ids.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    /**
     * Builds the IN list with one ? per id, e.g. count 3 gives "?,?,?"; the ids are then bound as
     * arguments instead of being pasted into the SQL.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i > 0 ? ",?" : "?");
        }
        return sb.toString();
    }

    /**
     * Joins the ids and the trailing arguments into one array whose order matches the SQL:
     * category ids first, then year, month and, where used, day values.
     */
    private static String[] concat(String[] first, String... rest) {
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    /**
     * Builds the all-years report: for each year it adds a YearData, then for each month with
     * matching rows a MonthData, that month's expenses, a month ExpenseTotal and "divider"; each
     * year ends with its total and "divider", and the list ends with "divider" and the grand
     * total. A null distinct-year cursor yields an empty list.
     */
    private ArrayList<Object>  getExpense(String cat_ids) {
        ArrayList<Object>  expenses = new ArrayList<>();
        String month_title;
        String query;
        double year_sum =0;
        double total_sum =0;
        Cursor linkedCategoryCursor;
        String[] ids = splitIds(cat_ids);

        int columnIndex;

        // Local cursor that shadows the cur field; it is closed below once every year has been
        // read.
        Cursor cur = getAllDistinctYears();
        if(cur != null){
            cur.moveToFirst();
            // looping through all rows and group by year(s)
            while (cur.isAfterLast() == false){
                // Reset per year so each year's total covers only its own months, while total_sum
                // keeps accumulating across years.
                year_sum =0;
                String selected_year="";
                columnIndex = cur.getColumnIndex("exp_yr");
                // When exp_yr is missing, selected_year stays empty and no months are queried, yet
                // the year total below is still added with 0.0.
                if(columnIndex != -1){
                    selected_year = cur.getString(columnIndex);
                    //add year to list
                    expenses.add(new YearData(selected_year));
                    // month number counts down from 12 alongside MONTH.values()
                    int monthNumber = 12;
                    //add the expenses of the selected categories, grouped by month
                    for(AppConstants.MONTH month : AppConstants.MONTH.values()){
                        query = "SELECT id,title,amount,description,exp_dtm,category_title FROM daily_expenses INNER JOIN category ON daily_expenses.category_id=category.category_id" +
                                " WHERE category.category_id IN ("+placeholders(ids.length) +")"+" AND strftime('%Y',Datetime(exp_dtm))=? AND  strftime('%m',Datetime(exp_dtm))=? ORDER BY exp_dtm DESC";

                        // Months below 10 get a leading zero because strftime('%m') yields two
                        // digits, e.g. monthNumber 3 binds "03" and 11 binds "11".
                        linkedCategoryCursor = super.rawQuery(query, concat(ids, selected_year, (monthNumber<=9?"0"+Integer.toString(monthNumber):Integer.toString(monthNumber))));
                        linkedCategoryCursor.moveToFirst();
                        // A month with no matching rows adds nothing, not even a heading, though
                        // its cursor is still closed below.
                        if(linkedCategoryCursor.getCount() > 0){
                            double month_sum =0;
                            //add the month name
                            month_title = month.name();
                            expenses.add(new MonthData(month_title));
                            //add every expense of the month to the list
                            while(linkedCategoryCursor.isAfterLast() == false){
                                DailyExpense exp= cursorToEntity(linkedCategoryCursor);
                                expenses.add(exp);
                                // Amounts are stored as text and parsed here; a null amount throws
                                // NullPointerException and non-numeric text throws
                                // NumberFormatException. Example: rows of 10.5 and 4.5 make
                                // month_sum 15.0, shown as "15.0".
                                month_sum = month_sum+Double.parseDouble(exp.getAmount());
                                linkedCategoryCursor.moveToNext();
                            }
                            //total of the month
                            ExpenseTotal total = new ExpenseTotal(month.name()+" Expenses",Double.toString(month_sum));
                            //add to List
                            expenses.add(total);
                            expenses.add("divider");
                            //count the total sum of the year
                            year_sum = year_sum + month_sum;
                        }
                        //close cursor
                        linkedCategoryCursor.close();
                        monthNumber--;
                    }
                }

                //total of the year
                ExpenseTotal total = new ExpenseTotal(selected_year+" Expenses",Double.toString(year_sum));
                total_sum = total_sum+year_sum;
                //add all to List
                expenses.add(total);
                expenses.add("divider");
                cur.moveToNext();
            }
            //total of all years
            ExpenseTotal etotal = new ExpenseTotal("Total Expenses",Double.toString(total_sum));
            cur.close();
            //add to List
            expenses.add("divider");
            expenses.add(etotal);
        }
        return expenses;
    }

    /**
     * The limit is an int concatenated into the SQL, so it always reaches the query as a plain
     * number; rows come back in descending exp_dtm order.
     */
    @Override
    public List<DailyExpense> getAllExpenses(int limit) {

        String query = "SELECT id,title,amount,description,exp_dtm,category_title  FROM daily_expenses INNER JOIN category ON daily_expenses.category_id=category.category_id" +
                " ORDER BY exp_dtm DESC LIMIT "+limit;
        List<DailyExpense> expenses = new ArrayList<DailyExpense>();
        cur = super.rawQuery(query, null);

        if (cur != null) {
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                DailyExpense expense = cursorToEntity(cur);
                expenses.add(expense);
                cur.moveToNext();
            }
            cur.close();
        }

        return expenses;
    }

    /**
     * Both dates are split on "-" and need at least three parts each, otherwise reading index 2
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public List<DailyExpense> getAllExpenses(int limit, String cat_ids, String fromDate, String toDate) {
        List<DailyExpense> expenses = new ArrayList<DailyExpense>();
        String[] fromThisDate = fromDate.split("-");
        String[] toThisDate = toDate.split("-");
        String[] ids = splitIds(cat_ids);
        // Six date conditions are joined with AND and bound in the order from-year, from-month,
        // from-day, to-year, to-month, to-day, so a row must match the parts of both dates.
        String query = "SELECT id,title,amount,description,exp_dtm,category_title  FROM daily_expenses INNER JOIN category ON daily_expenses.category_id =category.category_id" +
                " WHERE category.category_id IN ("+placeholders(ids.length) +")"+" AND strftime('%Y',Datetime(exp_dtm))=? AND  strftime('%m',Datetime(exp_dtm))=? AND  strftime('%d',Datetime(exp_dtm))=? AND strftime('%Y',Datetime(exp_dtm))=? AND  strftime('%m',Datetime(exp_dtm))=? AND  strftime('%d',Datetime(exp_dtm))=?" +
                " ORDER BY exp_dtm DESC LIMIT "+limit;

        cur = super.rawQuery(query, concat(ids, fromThisDate[0], fromThisDate[1], fromThisDate[2], toThisDate[0], toThisDate[1], toThisDate[2]));

        if (cur != null) {
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                DailyExpense expense = cursorToEntity(cur);
                expenses.add(expense);
                cur.moveToNext();
            }
            cur.close();
        }

        return expenses;
    }

    /**
     * Returns the SUM as text, or an empty string when the sum is NULL, which SQLite gives when no
     * row matches.
     */
    @Override
    public String getExpenseSum(String fromThisDate, String toThisDate) {

        String query;
        String[] args;
        String sum = "";
        // Equal dates are matched by their year, month and day parts through strftime; different
        // dates use a text comparison of exp_dtm against Datetime() of each bound date, inclusive
        // at both ends.
        if(fromThisDate.equals(toThisDate)){
            String[] theDate = fromThisDate.split("-");
            query = "SELECT SUM(amount) AS sum FROM  daily_expenses WHERE strftime('%Y',Datetime(exp_dtm))=? and  strftime('%m',Datetime(exp_dtm" +
                    "))=? and  strftime('%d',Datetime(exp_dtm))=?";
            args = new String[]{theDate[0], theDate[1], theDate[2]};
        }
        else {
            query = "SELECT SUM(amount) AS sum FROM  daily_expenses WHERE exp_dtm >= Datetime(?" +
                    ") AND exp_dtm <= Datetime(?)";
            args = new String[]{fromThisDate, toThisDate};

        }
        Cursor cur = super.rawQuery(query,args);

        // An aggregate query returns one row even when nothing matches, so the null check below is
        // what turns an empty range into "".
        if(cur != null && cur.getCount() > 0){
            cur.moveToFirst();
            sum = cur.getString(cur.getColumnIndex("sum"));
            if(sum == null)
                sum = "";
            cur.close();
        }

        return sum;
    }

    /**
     * Returns an open cursor with one exp_yr row per distinct year; the caller must close it, as
     * getExpense(String) and getAllDistinctYearList do.
     */
    @Override
    public Cursor getAllDistinctYears() {

        Cursor cur;
        String query;

        query = "SELECT DISTINCT strftime('%Y',exp_dtm) AS exp_yr FROM daily_expenses ORDER BY exp_dtm DESC";

        cur = super.rawQuery(query,null);
        return cur;
    }

    /**
     * Reads every distinct year into a YearData and closes the cursor; rows whose exp_yr column
     * cannot be found are skipped.
     */
    @Override
    public ArrayList<YearData> getAllDistinctYearList() {

        Cursor cur = getAllDistinctYears();
        int columnIndex;
        ArrayList<YearData> yds = new ArrayList<>();

        if(cur != null){
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                String selected_year = "";

                columnIndex = cur.getColumnIndex("exp_yr");
                if(columnIndex != -1){
                    selected_year = cur.getString(columnIndex);
                    yds.add(new YearData(selected_year));
                }
                cur.moveToNext();
            }
            cur.close();
        }

        return yds;
    }

    /**
     * Runs one aggregate query per entry of AppConstants.MONTHS and keeps only months that have
     * expenses, in ascending month order.
     */
    @Override
    public List<ExpenseTotal> getExpenseByYear(String year) {
        List<ExpenseTotal> totals = new ArrayList<>();
        String query;
        Cursor cur;

        for(int index = 0;index<AppConstants.MONTHS.length;index++) {
            // Index 0 binds "01" and index 11 binds "12", matching the two-digit output of
            // strftime('%m').
            String theIndex = (index+1)<=9?"0"+Integer.toString((index+1)):Integer.toString((index+1));
            query = "SELECT sum(amount) AS amount_sum,strftime('%m',Datetime(exp_dtm)) AS mon FROM daily_expenses " +
                    "WHERE strftime('%Y',Datetime(exp_dtm))=? AND strftime('%m',Datetime(exp_dtm))=? " +
                    "ORDER BY exp_dtm DESC";
            cur = super.rawQuery(query,new String[]{year, theIndex});
            // Without GROUP BY the aggregate yields one row per month, with amount_sum and mon
            // NULL when nothing matches; the null checks below drop such months.
            if(cur != null && cur.getCount() > 0){
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {
                    int amount_col = cur.getColumnIndex("amount_sum");
                    int month_col = cur.getColumnIndex("mon");

                    ExpenseTotal et = new ExpenseTotal();
                    if(amount_col != -1){
                        if(cur.getString(amount_col) != null)
                            et.setTotal(cur.getString(amount_col));
                    }

                    if(month_col != -1){
                        if(cur.getString(month_col) != null) {
                            // Turns the two-digit month back into a zero-based MONTHS index, e.g.
                            // "03" becomes 3 and selects MONTHS[2].
                            int theIntMonth = Integer.parseInt(cur.getString(month_col));
                            et.setTotalTitle(AppConstants.MONTHS[theIntMonth-1]);
                        }
                    }

                    if(et.getTotal() != null && et.getTotalTitle() != null)
                        totals.add(et);

                    cur.moveToNext();
                }
                cur.close();
            }
        }

        return totals;
    }

    /**
     * Builds the same month-grouped layout as the all-years report for a single year, without a
     * leading YearData, then adds the year total, "divider", another "divider" and the overall
     * total.
     */
    @Override
    public ArrayList<Object> getAllYearlyExpenses(String cat_ids,String year) {
        ArrayList<Object>  expenses = new ArrayList<>();
        String month_title;
        String query;
        double year_sum =0;
        double total_sum =0;
        Cursor linkedCategoryCursor;

        String[] ids = splitIds(cat_ids);
        // month number counts down from 12 alongside MONTH.values()
        int monthNumber = 12;
        for(AppConstants.MONTH month : AppConstants.MONTH.values()){
            query = "SELECT id,title,amount,description,exp_dtm,category_title FROM daily_expenses INNER JOIN category ON daily_expenses.category_id=category.category_id" +
                    " WHERE category.category_id IN ("+placeholders(ids.length) +")"+" AND strftime('%Y',Datetime(exp_dtm))=? AND  strftime('%m',Datetime(exp_dtm))=? ORDER BY exp_dtm DESC";

            // Arguments follow the SQL order: the split ids, then the year, then the padded month.
            linkedCategoryCursor = super.rawQuery(query, concat(ids, year, (monthNumber<=9?"0"+Integer.toString(monthNumber):Integer.toString(monthNumber))));
            linkedCategoryCursor.moveToFirst();
            if(linkedCategoryCursor.getCount() > 0){
                double month_sum =0;

                //add the month name
                month_title = month.name();
                expenses.add(new MonthData(month_title));
                //add every expense of the month to the list
                while(linkedCategoryCursor.isAfterLast() == false){
                    DailyExpense exp= cursorToEntity(linkedCategoryCursor);
                    expenses.add(exp);
                    month_sum = month_sum+Double.parseDouble(exp.getAmount());
                    linkedCategoryCursor.moveToNext();
                }
                //total of the month
                ExpenseTotal total = new ExpenseTotal(month.name()+" Expenses",Double.toString(month_sum));
                //add to List
                expenses.add(total);
                expenses.add("divider");
                //count the total sum of the year
                year_sum = year_sum + month_sum;
                // With a single year both accumulators receive the same month sums, so the year
                // total and the overall total are equal.
                total_sum = total_sum + month_sum;
            }
            //close cursor
            linkedCategoryCursor.close();
            monthNumber--;
        }

        //total of the year

        ExpenseTotal total = new ExpenseTotal(year+" Expenses",Double.toString(year_sum));
        //add all to List
        expenses.add(total);
        expenses.add("divider");

        //overall total
        ExpenseTotal etotal = new ExpenseTotal("Total Expenses",Double.toString(total_sum));
        //add to List
        expenses.add("divider");
        expenses.add(etotal);

        return expenses;
    }

    /**
     * Lists one day's expenses for the given categories: a YearData, then, if any rows match, a
     * MonthData heading, the rows, their total and "divider", followed by the year total and
     * overall total, which both equal that day's sum.
     */
    @Override
    public ArrayList<Object> getAllDailyExpenses(String cat_ids,String dateString) {

        ArrayList<Object>  expenses = new ArrayList<>();
        String query;
        double year_sum =0;
        double total_sum =0;
        String selected_month , selected_year , selected_day;
        Cursor linkedCategoryCursor;

        Log.d("getAllDailyExpenses", dateString);
        int y = Util.getDateYear(dateString);
        int m = Util.getDateMonth(dateString);
        // The value from Util.getDateMonth is treated as a zero-based month: it indexes MONTHS for
        // the heading, then m + 1 goes to the query, e.g. 4 selects MONTHS[4] and binds "05".
        selected_month = AppConstants.MONTHS[m];
        m=m+1;
        int d = Util.getDateDay(dateString);

        selected_year = String.valueOf(y);
        String mn = String.valueOf(m);
        selected_day=String.valueOf(d);

        Log.w("getAllDailyExpenses","year="+selected_year+ "mn="+mn +"mnName="+selected_month+"date="+d);

        double month_sum =0;

        expenses.add(new YearData(selected_year));

        // Month and day are zero-padded to match the two-digit strftime output, e.g. day 7 binds
        // "07".
        mn = (m<=9?"0"+mn:mn);
        selected_day = (d<=9?"0"+selected_day:selected_day);

        Log.d("getAllDE","catIds-"+cat_ids);
        String[] ids = splitIds(cat_ids);
        query = "SELECT id,title,amount,description,exp_dtm,category_title FROM daily_expenses INNER JOIN category ON daily_expenses.category_id=category.category_id" +
                " WHERE category.category_id IN ("+placeholders(ids.length) +")"+"  AND strftime('%Y',Datetime(exp_dtm))=? AND  strftime('%m',Datetime(exp_dtm))=? AND  strftime('%d',Datetime(exp_dtm))=? ORDER BY exp_dtm DESC";

        // Arguments bind in the SQL order: ids, year, padded month, padded day.
        linkedCategoryCursor = super.rawQuery(query, concat(ids, selected_year, mn, selected_day));
        Log.w("getAllDailyExpenses=", +linkedCategoryCursor.getCount() + " \n " + query);

        linkedCategoryCursor.moveToFirst();
        if(linkedCategoryCursor.getCount() > 0){

            //add the month name
            expenses.add(new MonthData(selected_month));

            //add every expense of the day to the list
            while(linkedCategoryCursor.isAfterLast() == false){
                DailyExpense exp= cursorToEntity(linkedCategoryCursor);
                expenses.add(exp);
                month_sum = month_sum+Double.parseDouble(exp.getAmount());
                linkedCategoryCursor.moveToNext();
            }
            //total of the month
            ExpenseTotal total = new ExpenseTotal(selected_month+" Expenses",Double.toString(month_sum));
            //add to List
            expenses.add(total);
            expenses.add("divider");
            //count the total sum of the year
            year_sum = year_sum + month_sum;
            total_sum = total_sum + month_sum;
        }
        //close cursor
        linkedCategoryCursor.close();

        //total of the year

        ExpenseTotal total = new ExpenseTotal(selected_year+" Expenses",Double.toString(year_sum));
        //add all to List
        expenses.add(total);
        expenses.add("divider");

        //overall total
        ExpenseTotal etotal = new ExpenseTotal("Total Expenses",Double.toString(total_sum));
        //add to List
        expenses.add("divider");
        expenses.add(etotal);

        return expenses;
    }

    /**
     * Same layout as getAllDailyExpenses but filtered by year and month only; dateString is split
     * on "-" and needs at least two numeric parts, or the index read or parseInt throws.
     */
    @Override
    public ArrayList<Object> getAllMonthlyExpenses(String cat_ids,String dateString) {

        ArrayList<Object>  expenses = new ArrayList<>();
        String query;
        double year_sum =0;
        double total_sum =0;
        String selected_month , selected_year ;
        Cursor linkedCategoryCursor;

        Log.d("getAllDailyExpenses", dateString);
        String date[] = dateString.split("-");

        int y = Integer.parseInt(date[0]);
        int m = Integer.parseInt(date[1]);
        // The month part is taken as zero-based: it indexes MONTHS for the heading and is
        // incremented for the query, so a part of 4 shows MONTHS[4] and matches month "05".
        selected_month = AppConstants.MONTHS[m];
        m=m+1;
        selected_year = String.valueOf(y);
        String mn = String.valueOf(m);

        Log.w("getAllDailyExpenses","year="+selected_year+ "mn="+mn +"mnName="+selected_month);

        double month_sum =0;

        expenses.add(new YearData(selected_year));

        String[] ids = splitIds(cat_ids);
        query = "SELECT id,title,amount,description,exp_dtm,category_title FROM daily_expenses INNER JOIN category ON daily_expenses.category_id=category.category_id" +
                " WHERE category.category_id IN ("+placeholders(ids.length) +")"+" AND strftime('%Y',Datetime(exp_dtm))=? AND  strftime('%m',Datetime(exp_dtm))=? ORDER BY exp_dtm DESC";

        linkedCategoryCursor = super.rawQuery(query, concat(ids, selected_year, (m<=9?"0"+mn:mn)));
        Log.w("getAllDailyExpenses=",+linkedCategoryCursor.getCount()+" \n "+query );

        linkedCategoryCursor.moveToFirst();
        if(linkedCategoryCursor.getCount() > 0){

            //add the month name
            expenses.add(new MonthData(selected_month));

            //add every expense of the month to the list
            while(linkedCategoryCursor.isAfterLast() == false){
                DailyExpense exp= cursorToEntity(linkedCategoryCursor);
                expenses.add(exp);
                month_sum = month_sum+Double.parseDouble(exp.getAmount());
                linkedCategoryCursor.moveToNext();
            }
            //total of the month
            ExpenseTotal total = new ExpenseTotal(selected_month+" Expenses",Double.toString(month_sum));
            //add to List
            expenses.add(total);
            expenses.add("divider");
            //count the total sum of the year
            year_sum = year_sum + month_sum;
            total_sum = total_sum + month_sum;
        }
        //close cursor
        linkedCategoryCursor.close();

        //total of the year

        ExpenseTotal total = new ExpenseTotal(selected_year+" Expenses",Double.toString(year_sum));
        //add all to List
        expenses.add(total);
        expenses.add("divider");

        //overall total
        ExpenseTotal etotal = new ExpenseTotal("Total Expenses",Double.toString(total_sum));
        //add to List
        expenses.add("divider");
        expenses.add(etotal);

        return expenses;
    }

    /**
     * Copies each column only when the cursor contains it, so the join queries, which select no
     * category_id or exp_dtm_millis, leave those fields as the constructor set them; a null cursor
     * yields a bare DailyExpense.
     */
    private DailyExpense cursorToEntity(Cursor cursor) {
        DailyExpense dailyExpense = new DailyExpense();
        if (cursor != null) {
            if(cursor.getColumnIndex(COL_ID) != -1)
                dailyExpense.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID)));
            if(cursor.getColumnIndex(COL_TITLE) != -1)
                dailyExpense.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE)));
            if(cursor.getColumnIndex(COL_AMOUNT) != -1)
                dailyExpense.setAmount(cursor.getString(cursor.getColumnIndexOrThrow(COL_AMOUNT)));
            if(cursor.getColumnIndex(COL_DESC) != -1)
                dailyExpense.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(COL_DESC)));
            if(cursor.getColumnIndex(COL_EXP_DTM) != -1)
                dailyExpense.setExp_dtm(cursor.getString(cursor.getColumnIndexOrThrow(COL_EXP_DTM)));
            if(cursor.getColumnIndex("category_title") != -1)
                dailyExpense.setCategoryTitle(cursor.getString(cursor.getColumnIndexOrThrow("category_title")));
        }
        return dailyExpense;
    }

    /**
     * Returns true only when at least one row changed, so the all-rows branch on an empty table
     * gives false.
     */
    @Override
    public boolean updateExpenseCategory(int expense_id,int cat_id) {

        boolean status=false;

        contentValues = new ContentValues();
        contentValues.put(COL_CATEGORY_ID,cat_id);
        int affectedRow=0;

        // a non-positive id updates the category of every expense
        if(expense_id>0) {

            affectedRow = super.update(
                    DAILY_EXPENSE_TABLE,
                    contentValues
                    , COL_ID + " = ?"
                    , new String[]{Integer.toString(expense_id)}
            );
        }else{

            // A null where clause makes SQLiteDatabase.update apply to every row of the table.
            affectedRow = super.update(
                    DAILY_EXPENSE_TABLE,
                    contentValues
                    , null
                    , null
            );
        }


        if(affectedRow>0)
            status=true;

        return status;
    }

    @Override
    public void deleteSelectedExpenses(List<String> ids){

    }


    @Override
    public List<DailyExpense> getExpenseBySearch(String title) {
        return null;
    }
}
