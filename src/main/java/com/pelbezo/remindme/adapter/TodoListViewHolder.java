package com.pelbezo.remindme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.remindme.R;

public class TodoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private ItemClickListener listener;

    public TextView titleView;
    public TextView taskCountView;
    public ImageView typeIcon;
    public ImageButton importantButton;

    public TodoListViewHolder(View itemView, int type) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_todo_title);
        taskCountView = (TextView) itemView.findViewById(R.id.tv_task_number);
        typeIcon = (ImageView) itemView.findViewById(R.id.iv_todo_type);
        importantButton = (ImageButton) itemView.findViewById(R.id.ib_important);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        importantButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // getAdapterPosition is read when the click happens, not when the row was bound.
                listener.onItemAction(view, getAdapterPosition());
            }
        });
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(v, getAdapterPosition(), false);
    }

    @Override
    public boolean onLongClick(View v) {
        listener.onItemClick(v, getAdapterPosition(), true);
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
