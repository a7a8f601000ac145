/*
 * Holds a label with its count; only the count can be read back.
 */
package com.pelbezo.remindme.model;

public class LabelCount {
    String label;
    Integer count;

    public LabelCount(String label, Integer count) {
        this.label = label;
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }
}
