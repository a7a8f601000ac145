package com.pelbezo.remindme.adapter;

import android.app.Activity;
import android.support.v4.app.n;
import android.support.v4.app.r;
import android.support.v4.view.ViewPager;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.fragments.AllRemindersFragment;
import com.pelbezo.remindme.fragments.CalendarFragment;
import com.pelbezo.remindme.fragments.CalendarPageListener;
import com.pelbezo.remindme.fragments.DoneRemindersFragment;
import com.pelbezo.remindme.fragments.ImportantRemindersFragment;

/**
 * Four fixed tabs: 0 All, 1 Important, 2 Done, 3 Calendar. Positions must stay in step across the
 * title switch, the fragment switch and the count of 4.
 */
public class TabPagerAdapter extends r {
	
	/**
	 * fragment must implement CalendarPageListener, or the cast in the page callback throws
	 * ClassCastException.
	 */
	public TabPagerAdapter(n fm, ViewPager viewPager, final Activity activity, final android.support.v4.app.i fragment) {
		super(fm);
		
		viewPager.a(new ViewPager.f() {
			
			// page selected
			@Override
			public void b(int position) {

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
				
				// Every selected position is forwarded, not only the calendar one.
				CalendarPageListener listener = (CalendarPageListener)fragment;
				listener.onPageSelected(position);
			}
			
			@Override
			public void a(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void a(int arg0) {
				
			}
		});
	}

	@Override
	public android.support.v4.app.i a(int pos) {

		// Positions outside 0..3 return null.
		android.support.v4.app.i fragment = null;
		switch (pos) {
		case 0:
			fragment = new AllRemindersFragment();
			break;
		case 1:
			fragment = new ImportantRemindersFragment();
			break;
			
		case 2:
			fragment = new DoneRemindersFragment();
			break;
			
		case 3:
			fragment = new CalendarFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int b() {
		return 4;
	}
	
	@Override
	public CharSequence c(int position) {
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
