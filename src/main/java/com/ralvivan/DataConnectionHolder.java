/*
 * Implements the SDK's data-connection switch by turning mobile data on or off through
 * TelephonyManager.setDataEnabled.
 */
package com.ralvivan;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralvivan.support.openapi.StDataConnectionManager.IDataConnectionSwitch;

/**
 * Switches the handheld's mobile data through the TelephonyManager (the SDK runs as a system app).
 */
public final class DataConnectionHolder implements IDataConnectionSwitch {
    private final TelephonyManager telephonyManager;

    private DataConnectionHolder(Context context) {
        // The service is taken from the application context, so the holder keeps no reference to
        // the caller's context.
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static DataConnectionHolder getInstance(Context context) {
        // Each call builds a new holder; no instance is cached.
        return new DataConnectionHolder(context);
    }

    @Override
    public void openDataConnectionSwitch() {
        telephonyManager.setDataEnabled(true);
    }

    @Override
    public void closeDataConnectionSwitch() {
        telephonyManager.setDataEnabled(false);
    }
}
