package com.pelbezo.remindme.adapter;

import android.view.View;

/**
 * Row callbacks. pos is the position the holder reports, which ReminderAdapter maps through
 * toSourceIndex.
 */
public interface ItemClickListener {
	public void onItemClick(View v, int pos, boolean isLongPress);
	public void onItemAction(View v, int pos);
}
