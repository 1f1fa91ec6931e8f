/*
 * Holds the fixed app version string and a shared, writable static counter.
 */
package com.ralvivan;

public class AppVersion {
    public final static String VERSION = "1.5.4";
    public static int counter = 0;
}
