/*
 * Holds one reminder and is saved through Java serialization: title, note, due date, type, alarm
 * type, file name, important flag, unique id, and phone, e-mail and distance strings. Accessors
 * with those names read and write fields whose stored names differ. The type, from 0 to 7, lines
 * up with both ICON_RES_IDS and getTypeName, and copyFrom lets one object take over all the state
 * of another.
 */
package com.pelbezo.remindme.model;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Reminder implements Serializable {
    // Fixed, so that saved files still load when the class's methods change.
    private static final long serialVersionUID = 5711133977769187838L;

    /**
     * Eight icons in the same order as the names in getTypeName, so index n matches type n.
     */
    public static final int[] ICON_RES_IDS = {
            R.drawable.default_small,
            R.drawable.cake_small,
            R.drawable.call_small,
            R.drawable.fly_small,
            R.drawable.mail_small,
            R.drawable.meeting_small,
            R.drawable.running_small,
            R.drawable.anniversary_small
    };

    /**
     * Text fields start as "" rather than null. The field names are those of the saved files:
     * location holds the file name, subtitle the phone number, category the e-mail address, sound
     * the distance, alarmOffset the alarm type and done the important flag.
     */
    private String title = "", note = "", location = "", subtitle = "", category = "", sound = "";
    /**
     * uid comes from Utils.nextId() when an object is constructed; a deserialized object keeps its
     * saved uid, and copyFrom overwrites it.
     */
    private int type, alarmOffset, uid = Utils.nextId();
    /**
     * Starts null, so formatDate throws NullPointerException until setDueDate is called.
     */
    private Calendar dueDate;
    private boolean done = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAlarmType() {
        return alarmOffset;
    }

    public void setAlarmType(int alarmType) {
        alarmOffset = alarmType;
    }

    public void setFileName(String fileName) {
        location = fileName;
    }

    public String getFileName() {
        return location;
    }

    public void setDueDate(Calendar c) {
        dueDate = c;
    }

    public Calendar getDueDate() {
        return dueDate;
    }

    /**
     * Builds a new SimpleDateFormat from the given pattern on each call, in the default locale and
     * time zone; an invalid pattern throws IllegalArgumentException.
     */
    public String formatDate(String formatStyle) {
        SimpleDateFormat fmt = new SimpleDateFormat(formatStyle);
        return fmt.format(dueDate.getTime());
    }

    public void toggleImportant() {
        done = !done;
    }

    public boolean isImportant() {
        return done;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Any type outside 0 to 7 matches no case and returns "Default".
     */
    public String getTypeName() {
        String out = "Default";
        switch (type) {
            case 0:
                out = "Default";
                break;
            case 1:
                out = "Birthday";
                break;
            case 2:
                out = "Call";
                break;
            case 3:
                out = "Travel";
                break;
            case 4:
                out = "Email";
                break;
            case 5:
                out = "Meeting";
                break;
            case 6:
                out = "Running";
                break;
            case 7:
                out = "Anniversary";
                break;
        }
        return out;
    }

    public String getPhoneNumber() {
        return subtitle;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.subtitle = phoneNumber;
    }

    public void setEmail(String email) {
        this.category = email;
    }

    public String getEmail() {
        return category;
    }

    public String getDistance() {
        return sound;
    }

    public void setDistance(String distance) {
        this.sound = distance;
    }

    /**
     * Copies every field, including uid, so this object takes on the source's identity; dueDate
     * then refers to the same Calendar object as the source's, so changing one changes both.
     */
    public void copyFrom(Reminder rm) {
        this.title = rm.title;
        this.note = rm.note;
        this.dueDate = rm.dueDate;
        this.type = rm.type;
        this.alarmOffset = rm.alarmOffset;
        this.location = rm.location;
        this.done = rm.done;
        this.uid = rm.uid;
        this.subtitle = rm.subtitle;
        this.category = rm.category;
        this.sound = rm.sound;
    }
}
