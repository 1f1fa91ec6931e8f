/*
 * Static string helpers shared by the command handlers: they check arguments, split key=value
 * replies, pull out the first number and map numbers to states. Failures are reported as
 * ParseException so that handlers can pass them on.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the ONU command handlers: their arguments and the key=value replies of the ONU
 * shell; resolve also serves the ONU screens.
 */
public final class TextHelper {
    /**
     * Matches an optional minus, digits and an optional fraction, with no exponent and no leading
     * plus.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private TextHelper() {
    }

    /**
     * The arguments, when there are at least count of them.
     */
    static Object[] checkArgs(int count, Object... args) {
        // Extra arguments are allowed, and null varargs count as none.
        if (args == null || args.length < count) {
            throw new IllegalArgumentException("need " + count + " argument(s)");
        }
        return args;
    }

    /**
     * The value of the first key=value in the text (up to the line's end, trimmed), or
     * defaultValue when there is none.
     */
    static String extractValue(String text, String defaultValue) {
        int equals = text.indexOf('=');
        if (equals < 0) {
            return defaultValue;
        }
        // The value ends at the first CRLF after the '='; for "a= 1 " followed by CRLF and "b=2",
        // the result is "1".
        int end = text.indexOf("\r\n", equals);
        return text.substring(equals + 1, end < 0 ? text.length() : end).trim();
    }

    /**
     * The first number in the text, e.g. -21.30 in "RxPower: -21.30 dBm".
     */
    static String extractNumber(String text) throws ParseException {
        Matcher matcher = NUMBER.matcher(text);
        if (!matcher.find()) {
            throw new ParseException("no number in " + text, 0);
        }
        return matcher.group();
    }

    /**
     * The first line of a reply, trimmed: the value a get command prints.
     */
    static String firstLine(String reply) throws ParseException {
        if (TextUtils.isEmpty(reply)) {
            throw new ParseException("命令没有返回", 0);
        }
        int end = reply.indexOf("\r\n");
        return (end < 0 ? reply : reply.substring(0, end)).trim();
    }

    /**
     * The key=value pairs of a text, the pairs separated by separator (e.g. "\r\n" or ",").
     */
    static Map<String, String> toMap(String text, String separator) throws ParseException {
        if (TextUtils.isEmpty(text)) {
            throw new ParseException("命令没有返回", 0);
        }
        Map<String, String> map = new LinkedHashMap<>();
        // split takes a regular expression, so separator must be a valid regex, as "\r\n" and ","
        // are. Pairs whose '=' is missing or first are skipped, and a repeated key keeps its last
        // value.
        for (String pair : text.split(separator)) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                map.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        return map;
    }

    /**
     * The number a value read from the ONU shows (e.g. 3.30 of "3.30 V"), or null when it shows
     * none.
     */
    public static String resolve(String text) {
        // Unlike extractNumber, this never throws: null reads as empty and gives null.
        Matcher matcher = NUMBER.matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group() : null;
    }

    static int number(String text) throws ParseException {
        try {
            // parseInt does not trim and fails on null, so a missing or padded value also becomes
            // ParseException.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ParseException("no number: " + text, 0);
        }
    }

    /**
     * The state the text's number names, an index into the states.
     */
    static <E> E state(String text, E[] states) throws ParseException {
        int index = number(text);
        // For example, "2" with three states gives the third state, while "3" or "-1" throws.
        if (index < 0 || index >= states.length) {
            throw new ParseException("state out of range: " + index, 0);
        }
        return states[index];
    }

    @SuppressWarnings("unchecked")
    static <V> V empty() {
        // The cast is unchecked, so a caller expecting another type fails with ClassCastException
        // where it uses the result.
        return (V) Boolean.FALSE;
    }

    @SuppressWarnings("unchecked")
    static <V> V success() {
        return (V) Boolean.TRUE;
    }
}
