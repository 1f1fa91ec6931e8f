/*
 * Offers actions for a scanned URI: open it in a browser, share it by email or SMS, and, for book
 * search URLs, search the book's contents. The position of each entry in ACTION_LABELS is also its
 * action number in performAction, so getActionTextRes(i) and performAction(i) refer to the same
 * action. Every method casts getResult() to URIParsedResult, so the result must be of that type.
 */
package com.ralvivan;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.newonu.setting.zxing.BookSearchHelper;

import java.util.Locale;

public final class UriResultAction extends SpeedTestAction {

    private static final String[] OTP_PREFIXES = { "otpauth:" };

    private static final int[] ACTION_LABELS = {
            R.string.button_open_browser,
            R.string.button_share_by_email,
            R.string.button_share_by_sms,
            // only offered when the URI is a book search URL
           R.string.button_search_book_contents,
    };

    public UriResultAction(Activity activity, ParsedResult parsedResult) {
        super(activity, parsedResult);
    }

    @Override
    public Integer getDefaultAction() {
        // Index 0 is the open-in-browser action.
        return 0;
    }

    @Override
    public int getActionTextRes(int index) {
        return ACTION_LABELS[index];
    }

    @Override
    public int getActionCount() {
        // The book-search label must stay last in ACTION_LABELS. Other URIs expose length minus 1,
        // which is 3 actions (indices 0 to 2), and that hides only the last entry.
        if(BookSearchHelper.isBookSearchUrl(((URIParsedResult)(getResult())).getURI())) {
            return ACTION_LABELS.length;
        }
        else {
            return ACTION_LABELS.length-1;
        }
    }

    @Override
    public void performAction(int action) {
        URIParsedResult uriResult = (URIParsedResult) getResult();
        String uri = uriResult.getURI();
        // Any action number outside 0 to 3 matches no case and does nothing.
        switch (action) {
            case 0:
                openUrl(uri);
                break;
            case 1:
                shareByEmail(uri);
                break;
            case 2:
                shareBySms(uri);
                break;
            case 3:
                searchBookContents(uri);
                break;
        }
    }

    @Override
    public boolean canHandle() {
        // URIs starting with an otpauth: prefix are reported as handled
        String lowercase = ((URIParsedResult) getResult()).getURI().toLowerCase(Locale.ENGLISH);
        // The URI is lowercased with the English locale before matching, so "OTPAUTH:" matches the
        // prefix too.
        for (String prefix : OTP_PREFIXES) {
            if (lowercase.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTitleRes() {
        return R.string.result_uri;
    }
}
