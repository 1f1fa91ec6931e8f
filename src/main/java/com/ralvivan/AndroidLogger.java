/*
 * Forwards each tag and message pair to Android's debug-level log.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.AnalyticsSdk.LogOutput;

public class AndroidLogger implements LogOutput {
    @Override
    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
