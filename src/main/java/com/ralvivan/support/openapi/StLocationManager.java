package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.LocationSwitcher;

public class StLocationManager {
    public interface ILocationSwitch {
        public static enum Mode {
            HighAccuracy,
            BatterySaving,
            SensorsOnly,
            Off
        }

        void locationSwitch(Mode rCustomizedMode);
    }
    /**
     * Delegates the whole mode change to the LocationSwitcher bound to the given context.
     */
    public static void locationSwitch(Context rCustomizedContext, ILocationSwitch.Mode rCustomizedMode) {
        LocationSwitcher.get(rCustomizedContext).locationSwitch(rCustomizedMode);
    }
}
