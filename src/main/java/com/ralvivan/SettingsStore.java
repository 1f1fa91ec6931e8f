/*
 * Reads the operator profile from preferences when asked; every call builds new objects and
 * nothing is cached.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.utils.DeviceUtils;

/**
 * The app's settings for the one who uses it: the profile (the operator the tester works for,
 * e.g. CMCC), kept in the app's preferences under "operatorName".
 */
public final class SettingsStore {
    private final Context context;

    private SettingsStore(Context context) {
        // Keeps the application context, so a store built from an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    public static SettingsStore getInstance(Context context) {
        return new SettingsStore(context);
    }

    public Profile getProfile() {
        // Read on every call, so a Profile shows the preference at that moment and does not follow
        // later changes.
        return new Profile(DeviceUtils.getStringPref(context, "operatorName", ""));
    }

    public static final class Profile {
        private final String operatorName;

        Profile(String operatorName) {
            this.operatorName = operatorName;
        }

        public String getOperatorName() {
            return operatorName;
        }
    }
}
