/*
 * Binds command EG_SET_VOIPBASIC_SIPPROTOCOL to VoIPBasic_Common and SIPProtocol, with the value
 * taken from getVoIPSIPProtocol, which unlike its siblings has no Basic in its name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the VoIP protocol: SIP, IMS SIP or H.248.
 */
class SipProtocolHandler extends TcapiSetHandler {
    SipProtocolHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL, "VoIPBasic_Common", "SIPProtocol");
    }

    @Override
    protected String value(Object arg) {
        return super.value(((VoIP) arg).getVoIPSIPProtocol());
    }
}
