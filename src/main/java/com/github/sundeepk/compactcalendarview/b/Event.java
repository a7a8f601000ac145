/*
 * Value object holding a color, a time in milliseconds and an arbitrary data object, all set only
 * in the constructor; equals and hashCode use all three, with null data equal only to null data.
 */
package com.github.sundeepk.compactcalendarview.b;

public class Event {
    private int color;
    private long timeInMillis;
    private Object data;

    public Event(int color, long timeInMillis, Object data) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.data = data;
    }

    public int getColor() {
        return this.color;
    }

    public long getTimeInMillis() {
        return this.timeInMillis;
    }

    public Object getData() {
        return this.data;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals an Event.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Event event = (Event) o;
        if (this.color != event.color) {
            return false;
        }
        if (this.timeInMillis != event.timeInMillis) {
            return false;
        }
        return this.data != null ? this.data.equals(event.data) : event.data == null;
    }

    public int hashCode() {
        // The long time is folded by XOR of its high and low 32 bits. Example: color 0, time
        // 4294967296 (high word 1, low word 0), null data gives ((0*31)+1)*31 + 0 = 31.
        return (this.data != null ? this.data.hashCode() : 0) + (((this.color * 31) + ((int) (this.timeInMillis ^ (this.timeInMillis >>> 32)))) * 31);
    }

    public String toString() {
        return "Event{color=" + this.color + ", timeInMillis=" + this.timeInMillis + ", data=" + this.data + '}';
    }
}
