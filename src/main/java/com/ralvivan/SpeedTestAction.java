/*
 * Holds one scan result and the activity that shows it, and gives handlers the URL, search and
 * share actions their buttons run. The paired methods call each other, so a subclass must override
 * at least one method of each group, or a call loops until StackOverflowError. Every action ends
 * in launchIntent, which starts an activity and only logs when no app can handle the intent.
 */
package com.ralvivan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the scan result handlers (zxing's ResultHandler): holds the decoded result and offers
 * the actions its buttons run (search, open, share).
 * <p>
 * The handlers name the same step differently, so each group below has several names: a handler
 * implements one name of each group and the other names answer from it.
 * <ul>
 * <li>number of buttons: getButtonCount / getActionCount</li>
 * <li>label string of a button: getButtonLabel / getActionTextRes</li>
 * <li>run a button: onButtonClick / performAction / onAction</li>
 * <li>title string: getTitleRes / getTitleResId</li>
 * </ul>
 */
public abstract class SpeedTestAction {

    private static final String TAG = "SpeedTestAction";

    /** Setting that holds a custom product search URL; %s in it stands for the scanned text. */
    private static final String KEY_CUSTOM_PRODUCT_SEARCH = "preferences_custom_product_search";

    private final Activity activity;
    private final ParsedResult result;
    private final Result rawResult;
    private final String customProductSearch;

    protected SpeedTestAction(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    protected SpeedTestAction(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String search = prefs.getString(KEY_CUSTOM_PRODUCT_SEARCH, null);
        // A missing or whitespace-only setting becomes null, which hasCustomSearch reads as no
        // custom search. Otherwise the value is stored trimmed.
        this.customProductSearch = search == null || search.trim().isEmpty() ? null : search.trim();
    }

    public final Activity getActivity() {
        return activity;
    }

    public final ParsedResult getResult() {
        return result;
    }

    public final ParsedResult getParsedResult() {
        return result;
    }

    /**
     * getButtonCount and getActionCount delegate to each other, so a subclass must override at
     * least one of them.
     */
    public int getButtonCount() {
        return getActionCount();
    }

    public int getActionCount() {
        return getButtonCount();
    }

    /**
     * getButtonLabel and getActionTextRes delegate to each other, so a subclass must override at
     * least one of them.
     */
    public int getButtonLabel(int index) {
        return getActionTextRes(index);
    }

    public int getActionTextRes(int index) {
        return getButtonLabel(index);
    }

    /**
     * onButtonClick, performAction and onAction form a cycle of three, so overriding any one of
     * them breaks it.
     */
    public void onButtonClick(int index) {
        performAction(index);
    }

    public void performAction(int index) {
        onAction(index);
    }

    public void onAction(int index) {
        onButtonClick(index);
    }

    /**
     * getTitleRes and getTitleResId delegate to each other, so a subclass must override at least
     * one of them.
     */
    public int getTitleRes() {
        return getTitleResId();
    }

    public int getTitleResId() {
        return getTitleRes();
    }

    /** The text shown for the result. */
    public CharSequence getDisplayText() {
        // Carriage returns are removed, so CRLF line ends show as single line breaks.
        return result.getDisplayResult().replace("\r", "");
    }

    /** The button to run without asking, or null for none. */
    public Integer getDefaultAction() {
        return null;
    }

    /** True when the result is handled specially (its contents are not kept or shown as usual). */
    public boolean canHandle() {
        return false;
    }

    /** True when a custom product search URL is set. */
    public final boolean hasCustomSearch() {
        return customProductSearch != null;
    }

    /**
     * The custom search URL for text: %s becomes the text, %f the barcode format and %t the
     * result type.
     */
    public final String buildCustomSearchUrl(String text) {
        // Only valid while hasCustomSearch is true, because customProductSearch is null otherwise.
        // %s is replaced first with URL-encoded text, and Uri.encode also escapes '%', so a
        // scanned "%f" becomes "%25f" and is not replaced later.
        String url = customProductSearch.replace("%s", Uri.encode(text));
        // Without a raw result, %f is left in the URL as it stands.
        if (rawResult != null) {
            url = url.replace("%f", rawResult.getBarcodeFormat().toString());
        }
        return url.replace("%t", result.getType().toString());
    }

    public final void searchProduct(String upc) {
        openUrl("https://www.google.com/m/products?q=" + Uri.encode(upc) + "&source=zxing");
    }

    public final void searchBook(String isbn) {
        openUrl("https://books.google.com/books?vid=isbn" + Uri.encode(isbn));
    }

    /** Searches inside a book, given its ISBN or a book search URL. */
    public final void searchBookContents(String isbnOrUrl) {
        if (isbnOrUrl.startsWith("http://") || isbnOrUrl.startsWith("https://")) {
            openUrl(isbnOrUrl);
        } else {
            searchBook(isbnOrUrl);
        }
    }

    public final void openUrl(String url) {
        // Some barcodes carry an upper-case scheme, which Android does not match.
        if (url.startsWith("HTTP://")) {
            url = "http" + url.substring(4);
        } else if (url.startsWith("HTTPS://")) {
            url = "https" + url.substring(5);
        }
        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public final void shareByEmail(String contents) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, contents);
        launchIntent(intent);
    }

    public final void shareBySms(String contents) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", contents);
        intent.putExtra("compose_mode", true);
        launchIntent(intent);
    }

    private void launchIntent(Intent intent) {
        // Every launched intent gets FLAG_ACTIVITY_NEW_DOCUMENT.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Nothing available to handle " + intent);
        }
    }
}
