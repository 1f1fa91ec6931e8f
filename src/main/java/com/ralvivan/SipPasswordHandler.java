/*
 * Binds command EG_SET_VOIPBASIC_SIPPASSWORD to SIPPassword under VoIPBasic_Entry0 rather than
 * VoIPBasic_Common, with the value taken from the VoIP bean's password.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the line's SIP password.
 */
class SipPasswordHandler extends TcapiSetHandler {
    SipPasswordHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD, "VoIPBasic_Entry0", "SIPPassword");
    }

    @Override
    protected String value(Object arg) {
        return super.value(((VoIP) arg).getVoIPBasicSIPPassword());
    }
}
