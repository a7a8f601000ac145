/*
 * Holds two strings, set once in the constructor and read back through the name and value getters.
 */
package com.pelbezo.remindme.pairs;

/*
Pair of String types
 */
public class StringPair {
    private String name, value;

    public StringPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
