/*
 * Base class for background lookups. doInBackground runs the subclass's follow, which may call
 * publishResult any number of times. Each call builds one block of text and posts it to the UI
 * thread, where it is appended.
 */
package com.ralvivan;

import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import com.ralvivan.speedtest.newonu.setting.zxing.history.HistoryManager;

import java.io.IOException;

/**
 * Finds out more about a scanned result in the background and appends each finding to the
 * result's text view.
 */
abstract class RedirectTask extends AsyncTask<Object, Object, Object> {
    private static final String TAG = "RedirectTask";

    /**
     * Changed only through post, because follow runs off the main thread.
     */
    private final TextView textView;
    /**
     * Kept for subclasses; this class never reads it.
     */
    final HistoryManager historyManager;

    RedirectTask(TextView textView, HistoryManager historyManager) {
        this.textView = textView;
        this.historyManager = historyManager;
    }

    abstract void follow() throws IOException;

    @Override
    protected Object doInBackground(Object... args) {
        try {
            follow();
        } catch (IOException e) {
            // An I/O failure is logged and ends the lookup; results already published stay on
            // screen.
            Log.w(TAG, e);
        }
        // Nothing reaches onPostExecute; all output goes through publishResult.
        return null;
    }

    /**
     * Appends the texts, after the source if there is one, as a link to linkUrl if given.
     */
    void publishResult(String itemId, String source, String[] newTexts, String linkUrl) {
        StringBuilder text = new StringBuilder();
        if (source != null) {
            text.append(source).append(' ');
        }
        for (String newText : newTexts) {
            // Each text ends with a newline, so source "S" with texts {"a","b"} gives "S a\nb\n".
            text.append(newText).append('\n');
        }
        SpannableString content = new SpannableString(text);
        if (linkUrl != null) {
            // The link covers the whole block, source included; SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // text appended later outside the link.
            content.setSpan(new URLSpan(linkUrl), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A TextView may only be changed on its UI thread, hence post.
        textView.post(() -> textView.append(content));
    }
}
