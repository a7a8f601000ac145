package com.pelbezo.remindme.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.pelbezo.remindme.MainActivity;
import com.pelbezo.remindme.R;
import com.pelbezo.remindme.Utils;
import com.pelbezo.remindme.adapter.CalendarEventAdapter;
import com.pelbezo.remindme.alarm.DateFormatter;
import com.pelbezo.remindme.model.TodoList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends Fragment {
    CompactCalendarView calendarView;
    TextView monthLabel;
    /**
     * Set to today in onCreateView and to each clicked day; onMonthScroll reads it to choose
     * between one day's lists and a whole month's.
     */
    Date selectedDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calendar, container, false);
        ImageButton ibPreviousMonth = (ImageButton) v.findViewById(R.id.ibPreviousMonth);
        ImageButton ibNextMonth = (ImageButton) v.findViewById(R.id.ibNextMonth);
        calendarView = (CompactCalendarView) v.findViewById(R.id.ccvCalendar);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        calendarView.setUseThreeLetterAbbreviation(true);
        monthLabel = (TextView) v.findViewById(R.id.tvMonth);
        TextView tvEventHeader = (TextView) v.findViewById(R.id.tvEventHeader);
        tvEventHeader.setPaintFlags(tvEventHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Sets the label to the current month; onMonthScroll rewrites it with the same pattern.
        String monthStr = DateFormatter.format(Calendar.getInstance(),
                "MMM yyyy");
        monthLabel.setText(monthStr);

        // add todo list to calendar
        for (TodoList todoList : MainActivity.getTodoLists()) {
            Event e = new Event(
                    0xFFFF0000, todoList.getDate().getTimeInMillis(), todoList);
            calendarView.addEvent(e);
        }

        // The adapter is given this list; every later update clears and refills it rather than
        // replacing it, then notifies the adapter.
        final ArrayList<TodoList> events = new ArrayList<>();
        selectedDate = new Date();
        // The first entries shown are the events that fall on today.
        for (Event e : calendarView.getEvents(selectedDate))
            events.add((TodoList) e.getData());

        final ListView lv = (ListView) v.findViewById(R.id.lvCalendarEvent);
        final CalendarEventAdapter adapter = new CalendarEventAdapter(getContext(), events);
        lv.setAdapter(adapter);

        ibPreviousMonth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Utils.tintButtonOnTouch(view, event, 0x77000000);
                // Returning false leaves the touch unconsumed, so the click listener still runs
                // after the tint.
                return false;
            }
        });
        ibPreviousMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.showPreviousMonth();
            }
        });

        ibNextMonth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Utils.tintButtonOnTouch(view, event, 0x77000000);
                return false;
            }
        });
        ibNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.showNextMonth();
            }
        });

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date date) {
                selectedDate = date;
                List<Event> e = calendarView.getEvents(selectedDate);
                events.clear();
                for (Event event : e)
                    events.add((TodoList) event.getData());

                // Logs the clicked day and the refreshed lists under the DEBUG tag.
                Log.d("DEBUG", "Day was clicked: " + selectedDate + " with events " + String.valueOf(events));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMonthScroll(Date date) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                String newStr = DateFormatter.format(cal, "MMM yyyy");
                monthLabel.setText(newStr);

                // Comparing the "MMM yyyy" strings checks month and year together: with a selected
                // day in March, scrolling to April shows all of April's lists, and scrolling back
                // to March shows only that day's lists again.
                if (selectedDate != null) {
                    // Reuses cal for the selected day; newStr already holds the scrolled month's
                    // label.
                    cal.setTime(selectedDate);
                    String selectedStr = DateFormatter.format(cal, "MMM yyyy");
                    if (newStr.equals(selectedStr)) {
                        List<Event> e = calendarView.getEvents(selectedDate);
                        events.clear();
                        for (Event event : e)
                            events.add((TodoList) event.getData());
                    } else {
                        List<Event> e = calendarView.getEventsForMonth(date);
                        events.clear();
                        for (Event event : e)
                            events.add((TodoList) event.getData());
                    }
                } else {
                    List<Event> e = calendarView.getEventsForMonth(date);
                    events.clear();
                    for (Event event : e)
                        events.add((TodoList) event.getData());
                }
                adapter.notifyDataSetChanged();
                Log.d("DEBUG", "Month was scrolled to: " + date + " with events " + String.valueOf(events));
            }
        });

        return v;
    }
}
