/*
 * Static helper that turns a raw shell reply into a Boolean.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Locale;

/**
 * Tells whether the ONU shell carried out a command: a reply that came (it ends at the prompt)
 * and reports no failure.
 */
final class ResponseParser {
    private ResponseParser() {
    }

    @SuppressWarnings("unchecked")
    static <V> V parse(String response) throws ParseException {
        // A null or empty reply means nothing came back; it throws ParseException at offset 0
        // rather than returning false.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String text = response.toLowerCase(Locale.ENGLISH);
        // Matching ignores case, so "Command FAILED" gives FALSE and "OK" gives TRUE; the
        // unchecked cast means callers must expect a Boolean.
        return (V) Boolean.valueOf(!text.contains("fail") && !text.contains("error") && !text.contains("not found"));
    }
}
