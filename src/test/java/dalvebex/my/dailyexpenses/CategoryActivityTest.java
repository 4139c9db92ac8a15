/*
 * Tests the category screen reached from the main screen's others popup: adding, renaming and
 * deleting categories, the protection of DEFAULT, and how changes reach the main screen's category
 * spinner. The last test covers the contact screen from the same popup. Helpers find cards in the
 * RecyclerView by their title text, so every lookup depends on the rows currently laid out.
 */
package dalvebex.my.dailyexpenses;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import dalvebex.my.dailyexpenses.activities.CategoryActivity;
import dalvebex.my.dailyexpenses.activities.ContactUsActivity;
import dalvebex.my.dailyexpenses.activities.StartUpActivity;
import dalvebex.my.dailyexpenses.db.AppDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private final Host host = new Host();
    private Activity main;
    private Activity categories;

    /**
     * Every test starts on the category screen, opened through popup item 0 of btnOthers and
     * returned by follow.
     */
    @Before
    public void openCategories() {
        main = host.launch(StartUpActivity.class);
        host.click(main.findViewById(R.id.btnOthers));
        host.clickPopupItem(0);
        categories = host.follow();
        assertTrue(categories instanceof CategoryActivity);
    }

    private void add(String title) {
        host.type(categories, R.id.etCategory, title);
        host.click(categories.findViewById(R.id.btnAdd));
    }

    /**
     * Reads only the RecyclerView children that exist, so it lists laid-out rows rather than the
     * adapter's full count.
     */
    private List<String> listed() {
        RecyclerView list = categories.findViewById(R.id.rvCategory);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the card at the title's index in listed(). An action of 0 stops after that click;
     * otherwise the view with that id, such as tvEdit or tvDelete, is clicked in the latest
     * dialog.
     */
    private void open(String title, int action) {
        RecyclerView list = categories.findViewById(R.id.rvCategory);
        host.click(list.getChildAt(listed().indexOf(title)).findViewById(R.id.cvCatAdapter));
        if (action != 0) {
            host.click(ShadowDialog.getLatestDialog().findViewById(action));
        }
    }

    /**
     * Presses back to the main screen and checks that follow returns it before reading every
     * spinner item. Afterwards the category screen is gone, so tests call this last or use it only
     * to return to main.
     */
    private List<String> mainSpinner() {
        categories.onBackPressed();
        assertEquals(main, host.follow());
        SpinnerAdapter adapter = ((Spinner) main.findViewById(R.id.spCategory)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }

    @Test
    public void addedCategoriesShowHereAndOnTheMainScreen() {
        assertEquals(List.of("DEFAULT"), listed());
        add("Food");
        add("Travel");
        assertEquals(List.of("DEFAULT", "Food", "Travel"), listed());

        // An empty title is refused with req_cat_add and nothing is stored: the EXPENSE count
        // stays 3, DEFAULT included.
        add("");
        assertEquals(categories.getString(R.string.req_cat_add), Host.alertMessage());
        assertEquals(3, AppDB.categoryDao.getAllCategories("EXPENSE").size());

        assertEquals(List.of("DEFAULT", "Food", "Travel"), mainSpinner());
    }

    @Test
    public void defaultCategoryCannotBeEditedOrDeleted() {
        // Clicking DEFAULT shows cant_delete_all_cat instead of edit or delete, so no action is
        // passed.
        open("DEFAULT", 0);
        assertEquals(categories.getString(R.string.cant_delete_all_cat), Host.alertMessage());
        assertEquals(List.of("DEFAULT"), listed());
    }

    private void rename(String from, String to) {
        open(from, R.id.tvEdit);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.etCategory)).setText(to);
        host.click(edit.findViewById(R.id.btnUpdate));
    }

    @Test
    public void renameRefusesEmptyOrUnchangedTitles() {
        add("Travel");
        // "travel" is refused like "": a title that differs from "Travel" only in case counts as
        // unchanged.
        for (String refused : new String[]{"", "travel"}) {
            rename("Travel", refused);
            assertEquals(categories.getString(R.string.req_cat_add), Host.alertMessage());
        }
        rename("Travel", "Trips");
        // A valid rename asks for confirmation first, and only the positive button applies it to
        // both this list and the spinner.
        assertEquals(categories.getString(R.string.edit_confirmation_msg), Host.alertMessage());
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("DEFAULT", "Trips"), listed());
        assertEquals(List.of("DEFAULT", "Trips"), mainSpinner());
    }

    @Test
    public void deleteMovesItsExpensesToDefault() {
        add("Food");
        AllExpenseActivityTest.addExpense("Pizza", "9", "2020-02-02 20:00:00", 2);
        open("Food", R.id.tvDelete);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("DEFAULT"), listed());
        // getAllExpenses(1) reads the one stored expense, which must now be under DEFAULT.
        assertEquals("DEFAULT", AppDB.dailyExpenseDao.getAllExpenses(1).get(0).getCategoryTitle());
    }

    @Test
    public void contactScreenWritesAnEmail() {
        // Called only to get back to the main screen, where the popup's item 2 opens the contact
        // screen.
        mainSpinner();
        host.click(main.findViewById(R.id.btnOthers));
        host.clickPopupItem(2);
        Activity contact = host.follow();
        assertTrue(contact instanceof ContactUsActivity);
        assertEquals("Version 2.0.2", ((TextView) contact.findViewById(R.id.tvVersion)).getText().toString());

        host.click(contact.findViewById(R.id.btnContact));
        host.follow();
        // The outgoing intent carries the mail intent in EXTRA_INTENT, and that inner intent holds
        // the SENDTO mailto address.
        Intent mail = host.outsideIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.contact_email), mail.getDataString());
    }
}
