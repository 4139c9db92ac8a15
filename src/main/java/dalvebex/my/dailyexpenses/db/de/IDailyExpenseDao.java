/*
 * Declares the expense storage operations that DailyExpenseDao implements: single-row writes
 * returning success flags, list and text-sum reads, and grouped report builders returning
 * mixed-type lists for display.
 */
package dalvebex.my.dailyexpenses.db.de;

import android.database.Cursor;

import dalvebex.my.dailyexpenses.models.DailyExpense;
import dalvebex.my.dailyexpenses.models.ExpenseTotal;
import dalvebex.my.dailyexpenses.models.YearData;

import java.util.ArrayList;
import java.util.List;

public interface IDailyExpenseDao{
    boolean addExpense(List<DailyExpense> dailyExpenses);
    boolean deleteExpense(int expense_id);
    boolean updateExpense(DailyExpense dailyExpense);
    List<DailyExpense> getExpense(int expense_id);
    /**
     * Returns a flat list mixing YearData, MonthData, DailyExpense, ExpenseTotal and divider
     * strings rather than expenses alone.
     */
    ArrayList<Object> getAllExpenses(String cat_ids);
    List<DailyExpense> getAllExpenses(int limit);
    List<DailyExpense> getAllExpenses(int limit, String cat_ids, String fromDate, String toDate);
    List<DailyExpense> getExpenseBySearch(String title);
    String getExpenseSum(String fromThisDate,String toThisDate);

    /**
     * DailyExpenseDao hands back an open cursor that the caller must close.
     */
    Cursor getAllDistinctYears();

    List<YearData> getAllDistinctYearList();

    List<ExpenseTotal> getExpenseByYear(String year);

    ArrayList<Object> getAllYearlyExpenses(String cat_ids,String year);

    ArrayList<Object> getAllDailyExpenses(String catIds, String date);

    ArrayList<Object> getAllMonthlyExpenses(String catIds, String date);

    boolean updateExpenseCategory(int expense_id,int cat_id);

    void deleteSelectedExpenses(List<String> ids);
}
