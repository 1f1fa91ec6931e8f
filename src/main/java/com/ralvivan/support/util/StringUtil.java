/*
 * Null, empty and whitespace-only text such as "  " all give false from isValid.
 */
package com.ralvivan.support.util;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True when the text is neither null nor blank.
     */
    public static boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
