/*
 * Reads the device's location mode from secure system settings and maps it onto Mode. Changing the
 * mode does not write settings: it sends a broadcast that names the wanted mode and leaves the
 * change to whatever receives it.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ralvivan.support.openapi.StLocationManager.ILocationSwitch;

public class LocationSwitchImpl implements ILocationSwitch {
    private Context context;

    public LocationSwitchImpl(Context context) {
        this.context = context;
    }

    public static LocationSwitchImpl get(Context context) {
        // Builds a new instance on every call; nothing is cached between calls.
        return new LocationSwitchImpl(context);
    }

    public Mode getLocationMode() {
        // If the setting is absent, LOCATION_MODE_OFF is used as the default, so the result is
        // Mode.Off.
        int value = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        switch (value) {
            case Settings.Secure.LOCATION_MODE_OFF:
                return Mode.Off;
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                return Mode.BatterySaving;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                return Mode.HighAccuracy;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                return Mode.SensorsOnly;
        }
        // Any value not listed above also falls back to Mode.Off.
        return Mode.Off;
    }

    /**
     * 打开或关闭位置信息
     */
    @Override
    public void locationSwitch(Mode mode) {
        Intent intent = new Intent("senter.system.action.CHANGE_LOCATION_STATE");
        // The receiver gets the enum constant's name as text, for example "HighAccuracy" for
        // Mode.HighAccuracy.
        intent.putExtra("MODE", mode.name());
        // Lets the broadcast reach receivers in apps that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
}
