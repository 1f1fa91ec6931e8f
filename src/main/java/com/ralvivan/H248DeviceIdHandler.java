/*
 * Writes the VoIP bean's device id to DeviceID on VoIPH248_Common.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the H.248 device id of the media gateway.
 */
class H248DeviceIdHandler extends TcapiSetHandler {
    H248DeviceIdHandler() {
        super(CommandId.EG_SET_VOIPH248_DEVICEID, "VoIPH248_Common", "DeviceID");
    }

    @Override
    protected String value(Object arg) {
        // The argument must be a VoIP or the cast throws ClassCastException; the base value turns
        // the id into text.
        return super.value(((VoIP) arg).getVoIPH248DeviceID());
    }
}
