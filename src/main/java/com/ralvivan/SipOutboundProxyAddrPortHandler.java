/*
 * Binds command EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT to VoIPBasic_Common and
 * SIPOutboundProxyPort, with the value taken from the VoIP bean's outbound proxy port.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the SIP outbound proxy's port.
 */
class SipOutboundProxyAddrPortHandler extends TcapiSetHandler {
    SipOutboundProxyAddrPortHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT, "VoIPBasic_Common", "SIPOutboundProxyPort");
    }

    @Override
    protected String value(Object arg) {
        return super.value(((VoIP) arg).getVoIPBasicSIPOutboundProxyPort());
    }
}
