/*
 * Integer command codes as public constants; CODE_NONE is zero, and each other code equals the
 * number in its name.
 */
package com.ralvivan;

public class CommandCodes {
    public static final int CODE_NONE = 0;
    public static final int CODE_112 = 112;

    public static final int CODE_110 = 110;
    public static final int CODE_113 = 113;

    public static final int CODE_111 = 111;
    public static final int CODE_114 = 114;

    public static final int CODE_101 = 101;
}
