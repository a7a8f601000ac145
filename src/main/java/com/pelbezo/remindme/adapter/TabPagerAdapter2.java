/*
 * Supplies a four-page tab pager and keeps the host activity's title in step with the page on
 * screen. The constructor registers a page-change listener on the given pager. Each selection sets
 * the title from a string resource for indices 0 to 3, then passes the index to the given
 * fragment; that fragment must implement TabSelectionListener or the cast throws. getItem builds a
 * fresh fragment for each index, getCount fixes the page count at 4, and getPageTitle gives the
 * tab labels in the same index order.
 */
package com.pelbezo.remindme.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.fragments.AllTodoFragment;
import com.pelbezo.remindme.fragments.AllTodoListFragment;
import com.pelbezo.remindme.fragments.CalendarFragment;
import com.pelbezo.remindme.fragments.TabSelectionListener;
import com.pelbezo.remindme.fragments.TodoListFragment;

public class TabPagerAdapter2 extends FragmentPagerAdapter {

    public TabPagerAdapter2(FragmentManager fm, ViewPager pager, final Activity activity, final Fragment fragment) {
        super(fm);
        // Only page selection is acted on; the two scroll callbacks below are left empty.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // called with the index of the newly shown page
            @Override
            public void onPageSelected(int index) {
                switch (index) {
                    case 0:
                        activity.setTitle(activity.getString(R.string.tab_remider_all));
                        break;
                    case 1:
                        activity.setTitle(activity.getString(R.string.tab_remider_important));
                        break;
                    case 2:
                        activity.setTitle(activity.getString(R.string.tab_remider_finised));
                        break;
                    case 3:
                        activity.setTitle(activity.getString(R.string.tab_remider_calendar));
                }

                ((TabSelectionListener) fragment).selectTab(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public Fragment getItem(int i) {

        // Indices 0 to 3 follow the same order as onPageSelected and getPageTitle, and any other
        // index returns null.
        switch (i) {
            case 0:
                // All Fragment activity
                return new AllTodoFragment();
            case 1:
                // Important Fragment activity
                return new TodoListFragment();
            case 2:
                // Finised Fragment activity
                return new AllTodoListFragment();
            case 3:
                return new CalendarFragment();
        }

        return null;
    }

    @Override
    public int getCount() {
        // This count must match the number of cases handled in getItem, getPageTitle and
        // onPageSelected.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "All";
            case 1:
                return "Important";
            case 2:
                return "Done";
            case 3:
                return "Calendar";
        }
        return null;
    }

}
