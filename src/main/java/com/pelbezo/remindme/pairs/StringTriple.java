/*
 * Holds three strings set in the constructor; only the first can be read back through a getter.
 */
package com.pelbezo.remindme.pairs;

public class StringTriple {
    private String first, second, third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirst() {
        return first;
    }
}
