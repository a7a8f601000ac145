/*
 * Supplies the four main tabs: All, Important, Done and Calendar, at positions 0 to 3. getItem
 * builds the fragment for a position and getPageTitle gives its tab label. The listener added in
 * the constructor sets the activity title from string resources and passes the selected position
 * to the constructor's fragment. Positions outside 0 to 3 yield a null fragment and title, but
 * getCount keeps the pager within that range.
 */
package com.pelbezo.remindme.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.fragments.AllReminderFragment;
import com.pelbezo.remindme.fragments.CalendarFragment2;
import com.pelbezo.remindme.fragments.CalendarPageListener;
import com.pelbezo.remindme.fragments.DoneReminderFragment;
import com.pelbezo.remindme.fragments.ImportantReminderFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
	
	public TabPagerAdapter(FragmentManager fm, ViewPager viewPager, final Activity activity, final Fragment fragment) {
		super(fm);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// page selected
			@Override
			public void onPageSelected(int position) {

				// Only the activity title changes here; the tab labels come from getPageTitle.
				switch (position) {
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
					break;
				default:
					break;
				}
				
				// fragment must implement CalendarPageListener. The cast runs on every page
				// change, so a fragment of the wrong type fails on the first swipe.
				CalendarPageListener listener = (CalendarPageListener)fragment;
				listener.selectTab(position);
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
	public Fragment getItem(int pos) {

		// FragmentPagerAdapter calls this only when it holds no fragment for that position yet, so
		// each case creates a fresh instance.
		Fragment fragment = null;
		switch (pos) {
		case 0:
			fragment = new AllReminderFragment();
			break;
		case 1:
			fragment = new ImportantReminderFragment();
			break;
			
		case 2:
			fragment = new DoneReminderFragment();
			break;
			
		case 3:
			fragment = new CalendarFragment2();
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Must stay in step with the cases in getItem, getPageTitle and the page listener.
		return 4;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;
		switch (position) {
		case 0:
			title = "All";
			break;
		case 1:
			title = "Important";
			break;
			
		case 2:
			title = "Done";
			break;
			
		case 3:
			title = "Calendar";
			break;
		default:
			break;
		}
		return title;
	}

}
