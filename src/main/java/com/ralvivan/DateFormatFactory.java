package com.ralvivan;

import com.google.gson.internal.PreJava9DateFormatProvider;

import java.text.DateFormat;

/**
 * US-locale date formats in the pre-Java 9 style, as Gson builds them (PreJava9DateFormatProvider).
 */
final class DateFormatFactory {
    private DateFormatFactory() {
    }

    /** A US date format for the given DateFormat style. */
    static DateFormat getUsDateFormat(int style) {
        return PreJava9DateFormatProvider.getUSDateFormat(style);
    }

    /** A US date-time format for the given DateFormat date and time styles. */
    static DateFormat getUsDateTimeFormat(int dateStyle, int timeStyle) {
        return PreJava9DateFormatProvider.getUSDateTimeFormat(dateStyle, timeStyle);
    }
}
