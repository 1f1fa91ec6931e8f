/*
 * Sets Enable of VoIPBasic_Entry0 from a VoIP bean instead of a bare flag.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Turns the phone port on or off.
 */
class VoipPortEnableHandler extends TcapiSetHandler {
    VoipPortEnableHandler() {
        super(CommandId.EG_SET_VOIPBASIC_PORTENABLE, "VoIPBasic_Entry0", "Enable");
    }

    @Override
    protected String value(Object arg) {
        // The bean's flag goes through the base value, so on writes 1 and off writes 0.
        return super.value(((VoIP) arg).isVoIPBasicPortEnable());
    }
}
