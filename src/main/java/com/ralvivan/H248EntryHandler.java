/*
 * Maps the VoIPH248_Entry0 node into a VoIP bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.util.Map;

/**
 * Reads the physical termination id of the H.248 line.
 */
class H248EntryHandler extends TcapiShowHandler {
    H248EntryHandler() {
        super(CommandId.EG_GET_VOIPH248_ENTRY0, "VoIPH248_Entry0");
    }

    @Override
    Object toBean(Map<String, String> values) {
        // Only the physical termination id is set; every other VoIP field keeps its constructor
        // value.
        VoIP voIP = new VoIP();
        voIP.setVoIPH248PhysicalTermID(values.get("PhysicalTermID"));
        return voIP;
    }
}
