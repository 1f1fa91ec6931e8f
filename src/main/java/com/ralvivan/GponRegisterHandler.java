/*
 * Maps the GPON_ONU node's OnuID and State values into a GponAuthStatus.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.util.Map;

/**
 * Reads the ONU's id on the GPON and its registration state O1 to O7.
 */
class GponRegisterHandler extends TcapiShowHandler {
    GponRegisterHandler() {
        super(CommandId.G_GET_GPON_REG, "GPON_ONU");
    }

    @Override
    Object toBean(Map<String, String> values) {
        GponAuthStatus status = new GponAuthStatus();
        status.setPonId(values.get("OnuID"));
        // Relies on RegStatus declaring O1 to O7 first, in order, with the invalid state last.
        GponAuthStatus.RegStatus[] states = GponAuthStatus.RegStatus.values();
        String state = values.get("State");
        // O1 (initial) .. O7 (emergency stop) are the states in order; anything else is invalid
        int index = state != null && state.matches("O[1-7]") ? state.charAt(1) - '1' : states.length - 1;
        // Example: "O5" gives index '5' - '1' = 4, while null or "O8" gives the last constant.
        status.setRegStatus(states[index]);
        return status;
    }
}
