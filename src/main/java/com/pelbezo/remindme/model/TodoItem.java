/*
 * Serializable entry with a title that starts empty and a done flag that starts false and is set
 * directly.
 */
package com.pelbezo.remindme.model;

import java.io.Serializable;

/*
Item in todo_list
 */
public class TodoItem implements Serializable {
    private String title = "";
    private boolean done = false;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}
