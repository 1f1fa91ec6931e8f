/*
 * A single prefix test against four fixed starts of Google Book Search addresses.
 */
package com.ralvivan.speedtest.newonu.setting.zxing;

/**
 * Recognises Google Book Search URLs in scanned URIs (as zxing's LocaleManager does).
 */
public final class BookSearchHelper {

    private BookSearchHelper() {
    }

    /** True when url points at Google Book Search, so its contents can be searched. */
    public static boolean isBookSearchUrl(String url) {
        // Prefixes are compared case-sensitively, so a host in capitals does not match; a null url
        // throws NullPointerException.
        return url.startsWith("http://google.com/books") || url.startsWith("https://google.com/books")
                || url.startsWith("http://books.google.") || url.startsWith("https://books.google.");
    }
}
