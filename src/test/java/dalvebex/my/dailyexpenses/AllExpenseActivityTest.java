/*
 * Robolectric tests of the expense browser. Setup stores a second category, Travel, and five
 * expenses across this year and the last, then opens the browser from the start screen. Each test
 * turns to a pager page and compares the page's list, flattened into rows, with the expected
 * headers, expenses and totals. Category 1 shows as DEFAULT and category 2 as Travel. Within a
 * group the newer expense comes first, so Train at 18:00 sits above Food at 12:00.
 */
package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalvebex.my.dailyexpenses.activities.AllExpenseActivity;
import dalvebex.my.dailyexpenses.activities.ExpenseDetailsActivity;
import dalvebex.my.dailyexpenses.activities.StartUpActivity;
import dalvebex.my.dailyexpenses.db.AppDB;
import dalvebex.my.dailyexpenses.models.Category;
import dalvebex.my.dailyexpenses.models.DailyExpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AllExpenseActivityTest {

    /**
     * The current year, so the data falls in the year the pages open on. Y - 1 holds the December
     * expense that the tests use to cross year ends.
     */
    private static final int Y = LocalDate.now().getYear();
    /**
     * Pager positions, in the same order as AllExpenseActivity's getItem.
     */
    private static final int ALL = 0, DAILY = 1, MONTHLY = 2, YEARLY = 3;

    private final Host host = new Host();
    private Activity screen;

    static void addExpense(String title, String amount, String dateTime, int catId) {
        // Each call stores a single expense, and the category is set after construction through
        // setCatId.
        DailyExpense expense = new DailyExpense(0, title, amount, "", dateTime, 0);
        expense.setCatId(catId);
        AppDB.dailyExpenseDao.addExpense(Collections.singletonList(expense));
    }

    @Before
    public void openViewAll() {
        AppDB.categoryDao.addCategory(Collections.singletonList(new Category("Travel", "EXPENSE")));
        // Expected sums from this data: January 105, March 60, this year 165, last year 50, and
        // 215 in all.
        addExpense("Rent", "100", Y + "-01-15 09:00:00", 1);
        addExpense("Bus", "5", Y + "-01-20 08:00:00", 2);
        addExpense("Food", "20", Y + "-03-20 12:00:00", 1);
        addExpense("Train", "40", Y + "-03-20 18:00:00", 2);
        addExpense("Gift", "50", (Y - 1) + "-12-05 10:00:00", 1);
        Activity main = host.launch(StartUpActivity.class);
        host.click(main.findViewById(R.id.btnViewAll));
        screen = host.follow();
        assertTrue(screen instanceof AllExpenseActivity);
    }

    private View page(int position) {
        ViewPager pager = screen.findViewById(R.id.vpExpenses);
        pager.setCurrentItem(position);
        host.settle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment the pager created.
        Fragment fragment = ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpExpenses + ":" + position);
        return fragment.getView();
    }

    /**
     * Every row the page's adapter holds, bound as the list binds it: headers and totals by their
     * text, expenses as "title amount category", dividers as "-".
     */
    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.rvAllExpense);
        List<String> rows = new ArrayList<>();
        // A hidden list counts as having no rows.
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item is bound into a fresh holder, so rows off screen are read too and the
            // list's own views are left untouched.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.tvTitle, R.id.tvAmount, R.id.tvCategory, R.id.tvTotal}) {
                TextView view = holder.itemView.findViewById(id);
                if (view != null) {
                    row.append(row.length() > 0 ? " " : "").append(view.getText());
                }
            }
            // Dividers are the holders with none of the four text views, and they read as "-".
            rows.add(row.length() > 0 ? row.toString() : "-");
        }
        return rows;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void pickDate(View page, int year, int month, int day) {
        // The month argument is one-based, while DatePicker counts from zero, so 3 opens March.
        host.click(page.findViewById(R.id.tvCalendar));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void openCard(View page, String row, int action) {
        RecyclerView list = page.findViewById(R.id.rvAllExpense);
        int position = rows(page).indexOf(row);
        // Scrolling first makes the list lay out a holder for the row, which
        // findViewHolderForAdapterPosition needs.
        list.scrollToPosition(position);
        host.settle();
        host.click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cvExpAdapter));
        // action is the id of a view in the dialog the card opens, such as the edit or the delete
        // entry.
        host.click(ShadowDialog.getLatestDialog().findViewById(action));
    }

    @Test
    public void allPageGroupsByYearAndMonthWithTotals() {
        View all = page(ALL);
        // With every category ticked, the summary uses the multiple text.
        assertEquals(screen.getString(R.string.sel_cat_msg, screen.getString(R.string.multiple)), text(all, R.id.tvSelectedItems));
        // Years and months run newest first, and only months with expenses appear. Each group ends
        // with its total and a divider, and the grand total comes last.
        assertEquals(List.of(String.valueOf(Y),
                "MARCH", "Train 40 Travel", "Food 20 DEFAULT", "MARCH Expenses 60.0", "-",
                "JANUARY", "Bus 5 Travel", "Rent 100 DEFAULT", "JANUARY Expenses 105.0", "-",
                Y + " Expenses 165.0", "-",
                String.valueOf(Y - 1), "DECEMBER", "Gift 50 DEFAULT", "DECEMBER Expenses 50.0", "-",
                (Y - 1) + " Expenses 50.0", "-",
                "-", "Total Expenses 215.0"), rows(all));
    }

    @Test
    public void categoryFilterKeepsOnlyTickedCategories() {
        View all = page(ALL);
        host.click(all.findViewById(R.id.spCategory));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Unticks the entry at position 1, after which the expected rows hold no Travel expense.
        choice.getListView().performItemClick(null, 1, 1);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(screen.getString(R.string.sel_cat_msg, ""), text(all, R.id.tvSelectedItems));
        // Without Bus and Train: March 20, January 100, this year 120, and 170 in all.
        assertEquals(List.of(String.valueOf(Y),
                "MARCH", "Food 20 DEFAULT", "MARCH Expenses 20.0", "-",
                "JANUARY", "Rent 100 DEFAULT", "JANUARY Expenses 100.0", "-",
                Y + " Expenses 120.0", "-",
                String.valueOf(Y - 1), "DECEMBER", "Gift 50 DEFAULT", "DECEMBER Expenses 50.0", "-",
                (Y - 1) + " Expenses 50.0", "-",
                "-", "Total Expenses 170.0"), rows(all));

        // Unticking position 0 as well leaves no category, so no row of either category may
        // remain.
        host.click(all.findViewById(R.id.spCategory));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.sel_cat_msg, screen.getString(R.string.none)), text(all, R.id.tvSelectedItems));
        assertTrue(rows(all).stream().noneMatch(row -> row.contains("DEFAULT") || row.contains("Travel")));
    }

    @Test
    public void dailyPageStepsDays() {
        View daily = page(DAILY);
        // The daily page opens on today.
        assertEquals(LocalDate.now().toString(), text(daily, R.id.tvCalendar));

        pickDate(daily, Y, 3, 20);
        assertEquals(Y + "-03-20", text(daily, R.id.tvCalendar));
        // Day pages use the short month label, MAR, not MARCH.
        assertEquals(List.of(String.valueOf(Y), "MAR", "Train 40 Travel", "Food 20 DEFAULT", "MAR Expenses 60.0", "-",
                Y + " Expenses 60.0", "-", "-", "Total Expenses 60.0"), rows(daily));

        host.click(daily.findViewById(R.id.tvNext));
        assertEquals(Y + "-03-21", text(daily, R.id.tvCalendar));
        // An empty day still shows the year header and zero totals.
        assertEquals(List.of(String.valueOf(Y), Y + " Expenses 0.0", "-", "-", "Total Expenses 0.0"), rows(daily));

        pickDate(daily, Y, 1, 1);
        host.click(daily.findViewById(R.id.tvPrevious));
        // Stepping back from January 1 crosses into December 31 of last year.
        assertEquals((Y - 1) + "-12-31", text(daily, R.id.tvCalendar));
    }

    @Test
    public void monthlyPageStepsMonthsAcrossYearEnds() {
        View monthly = page(MONTHLY);
        // These are the same labels as AppConstants.MONTHS; the page shows the year and the short
        // month.
        String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        assertEquals(Y + "-" + months[LocalDate.now().getMonthValue() - 1], text(monthly, R.id.tvCalendar));

        pickDate(monthly, Y, 1, 10);
        // Only the year and month of the picked date matter, so day 10 still shows the whole of
        // January.
        assertEquals(Y + "-JAN", text(monthly, R.id.tvCalendar));
        assertEquals(List.of(String.valueOf(Y), "JAN", "Bus 5 Travel", "Rent 100 DEFAULT", "JAN Expenses 105.0", "-",
                Y + " Expenses 105.0", "-", "-", "Total Expenses 105.0"), rows(monthly));

        host.click(monthly.findViewById(R.id.tvPrevious));
        assertEquals((Y - 1) + "-DEC", text(monthly, R.id.tvCalendar));
        assertTrue(rows(monthly).contains("Gift 50 DEFAULT"));

        host.click(monthly.findViewById(R.id.tvNext));
        host.click(monthly.findViewById(R.id.tvNext));
        // Two steps forward from last December give January, then February.
        assertEquals(Y + "-FEB", text(monthly, R.id.tvCalendar));
    }

    @Test
    public void yearlyPageStepsYears() {
        View yearly = page(YEARLY);
        assertEquals(String.valueOf(Y), text(yearly, R.id.tvCalendar));
        // The yearly page has no year header row and starts with the newest month.
        assertEquals(List.of("MARCH", "Train 40 Travel", "Food 20 DEFAULT", "MARCH Expenses 60.0", "-",
                "JANUARY", "Bus 5 Travel", "Rent 100 DEFAULT", "JANUARY Expenses 105.0", "-",
                Y + " Expenses 165.0", "-", "-", "Total Expenses 165.0"), rows(yearly));

        host.click(yearly.findViewById(R.id.tvPrevious));
        assertEquals(String.valueOf(Y - 1), text(yearly, R.id.tvCalendar));
        assertEquals(List.of("DECEMBER", "Gift 50 DEFAULT", "DECEMBER Expenses 50.0", "-",
                (Y - 1) + " Expenses 50.0", "-", "-", "Total Expenses 50.0"), rows(yearly));
    }

    @Test
    public void pagesReloadOnceAfterTheScreenComesBack() {
        // Each pair holds a page and a broadcast action, with the action sent as the number in
        // text form.
        int[][] pageActions = {{ALL, 300}, {DAILY, 400}, {YEARLY, 500}};
        for (int[] pageAction : pageActions) {
            page(pageAction[0]);
            host.leaveAndComeBack();
            host.leaveAndComeBack();
            int shown = ShadowDialog.getShownDialogs().size();
            LocalBroadcastManager.getInstance(screen).sendBroadcast(
                    new Intent(String.valueOf(pageAction[1])).putExtra("result_status", true));
            host.settle();
            // Each broadcast must add exactly one more shown dialog, even after the page has left
            // and come back twice.
            assertEquals("loads for " + pageAction[1], 1, ShadowDialog.getShownDialogs().size() - shown);
        }
    }

    @Test
    public void dateRangeQueryFindsTheDaysExpensesOfTheCategories() {
        List<String> titles = new ArrayList<>();
        // Calls the DAO directly, with the category list "1, 2" and Y-03-20 as both ends of the
        // range. Both of that day's expenses come back, the newer one first.
        for (DailyExpense expense : AppDB.dailyExpenseDao.getAllExpenses(10, "1, 2", Y + "-03-20", Y + "-03-20")) {
            titles.add(expense.getTitle());
        }
        assertEquals(List.of("Train", "Food"), titles);
    }

    @Test
    public void editFromMonthlyPageShowsAfterUpdate() {
        View monthly = page(MONTHLY);
        pickDate(monthly, Y, 3, 1);
        openCard(monthly, "Train 40 Travel", R.id.tvEdit);
        Activity details = host.follow();
        assertTrue(details instanceof ExpenseDetailsActivity);
        host.type(details, R.id.etAmount, "45");
        host.click(details.findViewById(R.id.btnUpdate));

        // After the update, the same browser screen is on top again.
        assertEquals(screen, host.follow());
        // The list is read again after returning. The March total is 20 + 45 = 65, and Food is
        // expected above Train.
        assertEquals(List.of(String.valueOf(Y), "MAR", "Food 20 DEFAULT", "Train 45 Travel", "MAR Expenses 65.0", "-",
                Y + " Expenses 65.0", "-", "-", "Total Expenses 65.0"), rows(monthly));
    }

    @Test
    public void deleteFromYearlyPageRemovesTheExpense() {
        View yearly = page(YEARLY);
        openCard(yearly, "Rent 100 DEFAULT", R.id.tvDelete);
        // Confirms the delete in the dialog that follows.
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Without Rent: January 5, and this year 60 + 5 = 65.
        assertEquals(List.of("MARCH", "Train 40 Travel", "Food 20 DEFAULT", "MARCH Expenses 60.0", "-",
                "JANUARY", "Bus 5 Travel", "JANUARY Expenses 5.0", "-",
                Y + " Expenses 65.0", "-", "-", "Total Expenses 65.0"), rows(yearly));
    }
}
