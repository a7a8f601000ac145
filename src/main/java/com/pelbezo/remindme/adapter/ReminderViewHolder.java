/*
 * Holds one reminder row's views and forwards its clicks to the ItemClickListener that the adapter
 * installs on each bind. A plain tap and a long press on the row both go to onItemClick and are
 * told apart by isLongPress, while the important button goes to onItemAction. Each call passes
 * getAdapterPosition(), the position at the moment of the click, which the listener maps to a
 * source index.
 */
package com.pelbezo.remindme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.remindme.R;

public class ReminderViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener, View.OnLongClickListener {

	public TextView titleView;
	public TextView timeView;
	public TextView descView;
	public ImageView typeIcon;
	public TextView dateView;
	public TextView alarmTypeView;
	public TextView typeView;
	public ImageButton importantButton;

	/**
	 * Replaced on each bind, so clicks reach the handler for the reminder currently shown.
	 */
	private ItemClickListener listener;

	public ReminderViewHolder(View itemView, int hightlight) {
		super(itemView);

		titleView = (TextView) itemView.findViewById(R.id.tv_Title);
		descView = (TextView) itemView.findViewById(R.id.tv_Desc);
		typeIcon = (ImageView) itemView.findViewById(R.id.iv_Type);
		typeView = (TextView) itemView.findViewById(R.id.tv_Type);
		timeView = (TextView) itemView.findViewById(R.id.tv_Time);
		dateView = (TextView) itemView.findViewById(R.id.tv_Date);
		alarmTypeView = (TextView) itemView.findViewById(R.id.tv_alarmType);
		
		importantButton = (ImageButton) itemView.findViewById(R.id.ib_important);
		
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
		importantButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemAction(v, getAdapterPosition());
			}
		});
	}

	@Override
	public void onClick(View v) {
			listener.onItemClick(v, getAdapterPosition(), false);
	}

	@Override
	public boolean onLongClick(View v) {
			listener.onItemClick(v, getAdapterPosition(), true);
		// Returning true consumes the long press, so no plain click follows it.
		return true;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

}
