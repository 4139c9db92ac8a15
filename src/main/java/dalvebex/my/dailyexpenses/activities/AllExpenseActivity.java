/*
 * Hosts a four-page swiper of expense lists. PAGE_TITLES sets both the page count and the tab
 * titles, while getItem builds the fragment for each position, so the two must list the pages in
 * the same order: all, daily, monthly, yearly. The action bar's Up arrow acts as Back.
 */
package dalvebex.my.dailyexpenses.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.fragments.AllExpensesFragment;
import dalvebex.my.dailyexpenses.fragments.DailyExpensesFragment;
import dalvebex.my.dailyexpenses.fragments.MonthlyExpensesFragment;
import dalvebex.my.dailyexpenses.fragments.YearlyExpensesFragment;

/**
 * Pages through every expense: all of them, one day, one month and one year.
 */
public class AllExpenseActivity extends AppCompatActivity {

    /**
     * String resource ids. The array's length is the page count, and entry i is the title of page
     * i.
     */
    private static final int[] PAGE_TITLES = {R.string.all, R.string.daily, R.string.monthly, R.string.yearly};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_expense);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewPager viewPager = findViewById(R.id.vpExpenses);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it holds no fragment for the position
                // yet. Position 0, and any position outside 1 to 3, gets the all-expenses page.
                switch (position) {
                    case 1:
                        return new DailyExpensesFragment();
                    case 2:
                        return new MonthlyExpensesFragment();
                    case 3:
                        return new YearlyExpensesFragment();
                    default:
                        return new AllExpensesFragment();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, not only home, so no menu item is passed on to other
        // handlers.
        return true;
    }
}
