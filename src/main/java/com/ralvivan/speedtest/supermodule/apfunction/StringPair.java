/*
 * An immutable pair: first holds the label and second its value, both set once in the constructor.
 */
package com.ralvivan.speedtest.supermodule.apfunction;

/**
 * A label and its value, one row of the AP details.
 */
public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
