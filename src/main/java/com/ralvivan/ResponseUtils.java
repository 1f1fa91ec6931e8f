/*
 * String helpers for checking and splitting ONU shell replies.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

final class ResponseUtils {
    private ResponseUtils() {
    }

    /**
     * TRUE when the reply holds the text the command prints on success.
     */
    @SuppressWarnings("unchecked")
    static <V> V checkResult(String response, String expected) throws ParseException {
        // Throws instead of returning FALSE, so callers can tell a missing reply from a failed
        // command.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        // A case-sensitive substring test; V must be Boolean at the call site.
        return (V) Boolean.valueOf(response.contains(expected));
    }

    /**
     * The text after the first separator, trimmed, e.g. the value of a key=value line.
     */
    static String getValueAfter(String text, String separator) {
        // "a = 1" with "=" gives "1". With no separator, indexOf returns -1; for "=" that means
        // substring(0), the whole text trimmed.
        return text.substring(text.indexOf(separator) + separator.length()).trim();
    }
}
