/*
 * Writes the SIP display name of VoIPBasic_Entry0, taken from a VoIP bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the name the line shows.
 */
class SipDisplayNameHandler extends TcapiSetHandler {
    SipDisplayNameHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME, "VoIPBasic_Entry0", "SIPDisplayName");
    }

    @Override
    protected String value(Object arg) {
        // Expects a VoIP argument; any other type throws ClassCastException before the value is
        // formatted.
        return super.value(((VoIP) arg).getVoIPBasicSIPDisplayName());
    }
}
