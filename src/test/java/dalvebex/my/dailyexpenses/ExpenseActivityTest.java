/*
 * Checks the main screen's expense and income forms under Robolectric: validation alerts, success
 * toasts, and the "last five" list of the newest expenses. It also covers the edit and delete
 * actions on that list's cards and the upgrade of a version 3 database to the schema with
 * categories. Input goes through the real views, including the date picker dialog. Results are
 * read back both from the card texts and straight from the DAOs.
 */
package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import dalvebex.my.dailyexpenses.activities.ExpenseDetailsActivity;
import dalvebex.my.dailyexpenses.activities.StartUpActivity;
import dalvebex.my.dailyexpenses.application.AppApplication;
import dalvebex.my.dailyexpenses.db.AppDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpenseActivityTest {

    private final Host host = new Host();
    private Activity main;

    @Before
    public void openMainScreen() {
        main = host.launch(StartUpActivity.class);
    }

    /**
     * With a date, the picker opened from etDate is set to it; DatePicker months count from 0, so
     * March is passed as 2. Without one, the screen's default is kept, which the assertions treat
     * as today.
     */
    private void addExpense(String title, String amount, LocalDate pickedDate) {
        host.type(main, R.id.etExp, title);
        host.type(main, R.id.etAmount, amount);
        host.type(main, R.id.etDesc, title + " note");
        if (pickedDate != null) {
            host.click(main.findViewById(R.id.etDate));
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(
                    pickedDate.getYear(), pickedDate.getMonthValue() - 1, pickedDate.getDayOfMonth());
            host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        host.click(main.findViewById(R.id.btnSave));
    }

    /**
     * Title, amount, date-time and category of each card in "last five", top first.
     */
    private List<String> lastFive() {
        RecyclerView list = main.findViewById(R.id.rvLastFiveExp);
        List<String> cards = new ArrayList<>();
        // A hidden list counts as empty, so tests get an empty list rather than leftover cards.
        if (list.getVisibility() != View.VISIBLE) {
            return cards;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // A card reads like "Lunch 12.50 <date> 12:34:56 DEFAULT".
            cards.add(text(card, R.id.tvTitle) + " " + text(card, R.id.tvAmount) + " "
                    + text(card, R.id.tvExpDtm) + " " + text(card, R.id.tvCategory));
        }
        return cards;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void addedExpensesShowNewestFirstInLastFive() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoData).getVisibility());
        assertEquals("DEFAULT", ((Spinner) main.findViewById(R.id.spCategory)).getSelectedItem());
        // Three days back, so the picked expense sorts below today's.
        LocalDate earlier = LocalDate.now().minusDays(3);

        addExpense("Lunch", "12.50", null);
        assertEquals(main.getString(R.string.exp_added_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main.getWindow().getDecorView(), R.id.etExp));
        addExpense("Taxi", "30", earlier);

        List<String> cards = lastFive();
        assertEquals(2, cards.size());
        // The time part is matched by pattern because it is the moment of saving; the amount keeps
        // its typed text "12.50".
        assertTrue(cards.get(0), cards.get(0).matches("Lunch 12\\.50 " + LocalDate.now() + " \\d\\d:\\d\\d:\\d\\d DEFAULT"));
        assertTrue(cards.get(1), cards.get(1).matches("Taxi 30 " + earlier + " \\d\\d:\\d\\d:\\d\\d DEFAULT"));
        assertEquals(View.GONE, main.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void lastFiveHoldsTheFiveNewest() {
        for (int day = 1; day <= 6; day++) {
            // Day 1 is dated six days back and day 6 one day back, so E6 is newest. Only five
            // cards remain: E6 first, E2 last, and the oldest, E1, is dropped.
            addExpense("E" + day, String.valueOf(day), LocalDate.now().minusDays(7 - day));
        }
        List<String> cards = lastFive();
        assertEquals(5, cards.size());
        assertTrue(cards.get(0).startsWith("E6 "));
        assertTrue(cards.get(4).startsWith("E2 "));
    }

    @Test
    public void expenseWithoutTitleOrAmountIsRefused() {
        // A missing amount gives amount_hint even with a title, and a missing title gives
        // expense_hint even with an amount; neither attempt stores anything.
        addExpense("Lunch", "", null);
        assertEquals(main.getString(R.string.amount_hint), Host.alertMessage());
        addExpense("", "12", null);
        assertEquals(main.getString(R.string.expense_hint), Host.alertMessage());
        assertTrue(AppDB.dailyExpenseDao.getAllExpenses(10).isEmpty());
        assertTrue(lastFive().isEmpty());
    }

    @Test
    public void incomeIsStoredAndEmptyFieldsAreRefused() {
        host.type(main, R.id.etIncome, "Salary");
        host.click(main.findViewById(R.id.btnSaveIncome));
        assertEquals(main.getString(R.string.income_amount_hint), Host.alertMessage());
        // The title is cleared so that only the amount is filled, which must give income_hint.
        host.type(main, R.id.etIncome, "");
        host.type(main, R.id.etAmountIncome, "1000");
        host.click(main.findViewById(R.id.btnSaveIncome));
        assertEquals(main.getString(R.string.income_hint), Host.alertMessage());

        host.type(main, R.id.etIncome, "Salary");
        host.type(main, R.id.etDescIncome, "December");
        host.click(main.findViewById(R.id.btnSaveIncome));

        assertEquals(main.getString(R.string.income_added_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main.getWindow().getDecorView(), R.id.etIncome));
        // The stored row is read straight from daily_income: the amount is the text "1000" and
        // income_dtm starts with today's date.
        Cursor cursor = AppDB.dailyIncomeDao.rawQuery("SELECT title, amount, description, income_dtm FROM daily_income", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Salary", cursor.getString(0));
        assertEquals("1000", cursor.getString(1));
        assertEquals("December", cursor.getString(2));
        assertTrue(cursor.getString(3).startsWith(LocalDate.now().toString()));
        cursor.close();
    }

    @Test
    public void cardDeleteRemovesTheExpense() {
        addExpense("Lunch", "12.50", null);
        addExpense("Taxi", "30", LocalDate.now().minusDays(3));
        RecyclerView list = main.findViewById(R.id.rvLastFiveExp);

        // Child 0 is Lunch, the newest card; delete needs the dialog's confirmation before it
        // takes effect.
        host.click(list.getChildAt(0).findViewById(R.id.cvExpAdapter));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(main.getString(R.string.del_suc_msg), ShadowToast.getTextOfLatestToast());
        List<String> cards = lastFive();
        assertEquals(1, cards.size());
        assertTrue(cards.get(0).startsWith("Taxi "));
    }

    @Test
    public void cardEditUpdatesTheExpense() {
        addExpense("Taxi", "30", LocalDate.now().minusDays(3));
        RecyclerView list = main.findViewById(R.id.rvLastFiveExp);
        host.click(list.getChildAt(0).findViewById(R.id.cvExpAdapter));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvEdit));
        Activity details = host.follow();
        assertTrue(details instanceof ExpenseDetailsActivity);
        assertEquals("Taxi", text(details.getWindow().getDecorView(), R.id.etExp));
        assertEquals(LocalDate.now().minusDays(3).toString(), text(details.getWindow().getDecorView(), R.id.etExpDate));
        assertEquals("DEFAULT", ((Spinner) details.findViewById(R.id.spCategory)).getSelectedItem());

        // An empty date is refused: the screen stays open and the stored amount is still "30".
        host.type(details, R.id.etExpDate, "");
        host.click(details.findViewById(R.id.btnUpdate));
        assertFalse(details.isFinishing());
        assertEquals("30", AppDB.dailyExpenseDao.getAllExpenses(1).get(0).getAmount());

        LocalDate other = LocalDate.now().minusDays(10);
        host.type(details, R.id.etAmount, "35");
        // A date typed without a time is stored as midnight, so the card shows "00:00:00".
        host.type(details, R.id.etExpDate, other.toString());
        host.click(details.findViewById(R.id.btnUpdate));

        assertTrue(details.isFinishing());
        assertEquals(main.getString(R.string.exp_updated_success_msg), ShadowToast.getTextOfLatestToast());
        // Once details finishes, follow returns the main screen, whose list already shows the
        // update.
        assertEquals(main, host.follow());
        assertEquals(List.of("Taxi 35 " + other + " 00:00:00 DEFAULT"), lastFive());
    }

    @Test
    public void versionThreeDatabaseIsUpgradedToDefaultCategory() {
        // Builds a version 3 database by hand: the app's copy is closed and deleted, then the old
        // tables without categories are created, two expenses inserted and the version set to 3.
        // Rerunning onCreate reopens the database at version 4, and both rows must show DEFAULT,
        // newest exp_dtm first.
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        app.getAppDBInstance().close();
        app.deleteDatabase("dalvebex01_daily_expenses.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dalvebex01_daily_expenses.db"), null);
        old.execSQL("CREATE TABLE daily_expenses( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,title TEXT,amount TEXT,description TEXT,exp_dtm TEXT,exp_dtm_millis INTEGER )");
        old.execSQL("CREATE TABLE daily_income( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,title TEXT,amount TEXT,description TEXT,income_dtm TEXT )");
        for (String[] row : new String[][]{{"Bus", "2", "2019-05-01 08:00:00"}, {"Tea", "1", "2019-05-02 09:00:00"}}) {
            ContentValues values = new ContentValues();
            values.put("title", row[0]);
            values.put("amount", row[1]);
            values.put("exp_dtm", row[2]);
            old.insert("daily_expenses", null, values);
        }
        old.setVersion(3);
        old.close();

        app.onCreate();
        main = host.launch(StartUpActivity.class);

        assertEquals(4, AppDB.categoryDao.sqLiteDb.getVersion());
        assertEquals(List.of("Tea 1 2019-05-02 09:00:00 DEFAULT", "Bus 2 2019-05-01 08:00:00 DEFAULT"), lastFive());
    }
}
