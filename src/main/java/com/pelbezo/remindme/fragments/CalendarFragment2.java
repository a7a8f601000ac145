package com.pelbezo.remindme.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.pelbezo.remindme.AppLogger;
import com.pelbezo.remindme.MainActivity;
import com.pelbezo.remindme.R;
import com.pelbezo.remindme.Utils;
import com.pelbezo.remindme.adapter.CalendarAdapter;
import com.pelbezo.remindme.alarm.DateFormatter;
import com.pelbezo.remindme.model.Reminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows a month calendar with a red event for each reminder's due date. The list below shows the
 * reminders picked by a day click or month scroll.
 */
public class CalendarFragment2 extends Fragment {
    CompactCalendarView calendarView;

    TextView tvEventHeader;
    Date selectedDate;
    TextView monthText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.calendar, container, false);

        ImageButton previousButton = (ImageButton) root.findViewById(R.id.ibPreviousMonth);
        final ImageButton nextButton = (ImageButton) root.findViewById(R.id.ibNextMonth);

        calendarView = (CompactCalendarView) root.findViewById(R.id.ccvCalendar);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        calendarView.setUseThreeLetterAbbreviation(true);

        monthText = ((TextView) root.findViewById(R.id.tvMonth));
        tvEventHeader = ((TextView) root.findViewById(R.id.tvEventHeader));
        tvEventHeader.setPaintFlags(tvEventHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        String monthName = DateFormatter.format(Calendar.getInstance(), "MMM yyyy");

        monthText.setText(monthName);

        // Events are added only here, once per view creation. Every reminder needs a non-null due
        // date or this throws.
        for (Reminder reminder : MainActivity.getReminders()) {
            // The Reminder itself is passed as the event's third argument, and item.getData() is cast
            // back to Reminder below, so every event must carry a Reminder.
            Event event = new Event(Color.RED, reminder.getDueDate().getTimeInMillis(), reminder);
            calendarView.addEvent(event);
        }

        // The adapter holds this same list, so the callbacks clear and refill it in place rather
        // than replace it.
        final ArrayList<Reminder> eventsReminder = new ArrayList<>();

        // Today starts selected, so the list first shows today's reminders.
        selectedDate = new Date();

        List<Event> events = calendarView.getEvents(selectedDate);
        for (Event event : events) {
            eventsReminder.add((Reminder) event.getData());
        }

        final ListView lvEvents = (ListView) root.findViewById(R.id.lvCalendarEvent);

        final CalendarAdapter adapter = new CalendarAdapter(getContext(), eventsReminder);
        lvEvents.setAdapter(adapter);

        previousButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false only tints the button and still lets the click listener fire.
                Utils.tintButtonOnTouch(v, event, 0x77000000);
                return false;
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showPreviousMonth();
            }
        });

        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.tintButtonOnTouch(v, event, 0x77000000);
                return false;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showNextMonth();
            }
        });

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // The clicked day becomes the selection, and the list is refilled with that day's
                // events.
                selectedDate = dateClicked;
                List<Event> events = calendarView.getEvents(selectedDate);
                eventsReminder.clear();
                for (Event item : events) {
                    eventsReminder.add((Reminder) item.getData());
                }
                AppLogger.debug("DEBUG", "Day was clicked: " + selectedDate + " with events " + String.valueOf(eventsReminder));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                Calendar current = Calendar.getInstance();
                current.setTime(firstDayOfNewMonth);
                String text = DateFormatter.format(current, "MMM yyyy");
                monthText.setText(text);
                // The list keeps the selected day's events only when that day is in the newly
                // shown month. Otherwise it is filled from calendarView.getEventsForMonth(firstDayOfNewMonth).
                if (selectedDate != null) {
                    current.setTime(selectedDate);
                    String selectedMonth = DateFormatter.format(current, "MMM yyyy");
                    // Months are compared by their "MMM yyyy" text, so the same month in another
                    // year counts as different.
                    if (text.equals(selectedMonth)) {
                        List<Event> events = calendarView.getEvents(selectedDate);
                        eventsReminder.clear();
                        for (Event item : events) {
                            eventsReminder.add((Reminder) item.getData());
                        }

                    } else {
                        List<Event> events = calendarView.getEventsForMonth(firstDayOfNewMonth);
                        eventsReminder.clear();
                        for (Event item : events) {
                            eventsReminder.add((Reminder) item.getData());
                        }
                    }
                } else {
                    List<Event> events = calendarView.getEventsForMonth(firstDayOfNewMonth);
                    eventsReminder.clear();
                    for (Event item : events) {
                        eventsReminder.add((Reminder) item.getData());
                    }
                }

                // Every branch above refills the list, so one notification covers them all.
                adapter.notifyDataSetChanged();
                AppLogger.debug("DEBUG", "Month was scrolled to: " + firstDayOfNewMonth + " with events " + String.valueOf(eventsReminder));
            }
        });
        return root;
    }
}
