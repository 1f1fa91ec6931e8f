/*
 * Binds command EG_SET_VOIPBASIC_SIPPROXYADDR_PORT to VoIPBasic_Common and SIPProxyPort, with the
 * value taken from the VoIP bean's proxy port.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the SIP proxy's port.
 */
class SipProxyAddrPortHandler extends TcapiSetHandler {
    SipProxyAddrPortHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT, "VoIPBasic_Common", "SIPProxyPort");
    }

    @Override
    protected String value(Object arg) {
        return super.value(((VoIP) arg).getVoIPBasicSIPProxyPort());
    }
}
