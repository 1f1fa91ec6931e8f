/*
 * Singleton that saves the JSON of the last optical power session; each put replaces the stored
 * text.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.SpeedTestApplication;

/**
 * 光功率模块的保存项（SharedPreferences "optical_power"）：上次会话的读数（JSON）。
 */
final class Prefs {
    private static final Prefs INSTANCE = new Prefs();

    private Prefs() {
    }

    static Prefs instance() {
        return INSTANCE;
    }

    void put(String json) {
        // Uses the application context, so no Activity is needed; apply writes to disk in the
        // background and returns at once.
        SpeedTestApplication.appContext.getSharedPreferences("optical_power", Context.MODE_PRIVATE).edit()
                .putString("last_session", json).apply();
    }
}
