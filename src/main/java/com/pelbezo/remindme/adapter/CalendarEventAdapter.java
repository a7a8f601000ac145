package com.pelbezo.remindme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.model.TodoList;

import java.util.ArrayList;

public class CalendarEventAdapter extends ArrayAdapter<TodoList> {

    private Context context;
    private ArrayList<TodoList> todoLists;

    public CalendarEventAdapter(Context _context, ArrayList<TodoList> _todoLists) {
        super(_context, 0, _todoLists);

        context = _context;
        todoLists = _todoLists;
    }

    @Override
    public View getView(int pos, View recycleView, ViewGroup parent) {
        View v = recycleView;
        if (v == null) {
            // new v
            v = LayoutInflater.from(context).inflate(R.layout.todo_item_calendar_event, null);
        }

        TodoList tlist = todoLists.get(pos);

        TextView name = (TextView) v.findViewById(R.id.tvTodoTitle);
        name.setText(tlist.getName());

        TextView details = (TextView) v.findViewById(R.id.tvTodoDesc);
        // A list with 3 items, 1 of them done, shows "3 tasks(finished 1)". A list with no items
        // skips the done count and shows "0 task".
        details.setText((tlist.getItemCount() > 0) ? tlist.getItemCount() + " tasks(finished " + tlist.countDone() + ")" : "0 task");

        return v;
    }
}
