package com.pelbezo.remindme.model;

import com.pelbezo.remindme.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TodoList implements Serializable {
    // Fixed, so that saved files still load when the class's methods change.
    private static final long serialVersionUID = -6201256646850516124L;

    /**
     * The field names are those of the saved files: note holds the file name, priority the alarm
     * type and done the important flag.
     */
    private String name = "", note = "";
    /**
     * Newest first, because addItem inserts at index 0.
     */
    private ArrayList<TodoItem> items = new ArrayList<>();
    private boolean done;
    /**
     * Defaults to the time the list was created.
     */
    private Calendar date = Calendar.getInstance();
    private int priority, uid = Utils.nextId();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<TodoItem> getItems() {
        return items;
    }

    /**
     * Inserting at 0 shifts every existing item up by one. Positions held from before an add then
     * point at the wrong item.
     */
    public void addItem(TodoItem item) {
        items.add(0, item);
    }

    public void setFileName(String fileName) {
        this.note = fileName;
    }

    public String getFileName() {
        return note;
    }

    /**
     * A position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    public void setAlarmType(int alarmType) {
        this.priority = alarmType;
    }

    public int getAlarmType() {
        return priority;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }

    public String formatDate(String formatStyle) {
        SimpleDateFormat fmt = new SimpleDateFormat(formatStyle);
        return fmt.format(date.getTime());
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * For example, 3 items with 2 done returns 2. The list's own important flag is not derived
     * from this count.
     */
    public int countDone() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isDone()) count++;
        }
        return count;
    }

    public void setItemDone(int position, boolean isSelected) {
        items.get(position).setDone(isSelected);
    }

    public void setItemTitle(int index, String title) {
        items.get(index).setTitle(title);
    }

    public boolean isImportant() {
        return done;
    }

    public void toggleImportant() {
        done = !done;
    }

    public int getUid() {
        return uid;
    }

    /**
     * items and date end up as the same objects in both lists, and uid is copied as well.
     */
    public void copyFrom(TodoList todoList) {
        this.name = todoList.name;
        this.date = todoList.date;
        this.priority = todoList.priority;
        this.note = todoList.note;
        this.done = todoList.done;
        this.items = todoList.items;
        this.uid = todoList.uid;
    }
}
