package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.LocationSwitchImpl;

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
     * Delegates the whole mode change to the LocationSwitchImpl bound to the given context.
     */
    public static void locationSwitch(Context rCustomizedContext, ILocationSwitch.Mode rCustomizedMode) {
        LocationSwitchImpl.get(rCustomizedContext).locationSwitch(rCustomizedMode);
    }
}
