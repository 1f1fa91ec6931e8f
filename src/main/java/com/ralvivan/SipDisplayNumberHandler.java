/*
 * Writes the SIP display number of VoIPBasic_Entry0, taken from a VoIP bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the phone number the line shows.
 */
class SipDisplayNumberHandler extends TcapiSetHandler {
    SipDisplayNumberHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER, "VoIPBasic_Entry0", "SIPDisplayNumber");
    }

    @Override
    protected String value(Object arg) {
        // Expects a VoIP argument; any other type throws ClassCastException before the value is
        // formatted.
        return super.value(((VoIP) arg).getVoIPBasicSIPDisplayNumber());
    }
}
