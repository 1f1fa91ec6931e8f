/*
 * Writes the SIP authentication name of VoIPBasic_Entry0, taken from a VoIP bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the line's SIP account.
 */
class SipAuthNameHandler extends TcapiSetHandler {
    SipAuthNameHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME, "VoIPBasic_Entry0", "SIPAuthenticationName");
    }

    @Override
    protected String value(Object arg) {
        // Expects a VoIP argument; any other type throws ClassCastException before the value is
        // formatted.
        return super.value(((VoIP) arg).getVoIPBasicSIPAuthenticationName());
    }
}
