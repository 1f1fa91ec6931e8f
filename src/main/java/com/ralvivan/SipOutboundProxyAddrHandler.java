/*
 * Binds command EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR to VoIPBasic_Common and
 * SIPOutboundProxyAddr, with the value taken from the VoIP bean's outbound proxy address.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the SIP outbound proxy.
 */
class SipOutboundProxyAddrHandler extends TcapiSetHandler {
    SipOutboundProxyAddrHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR, "VoIPBasic_Common", "SIPOutboundProxyAddr");
    }

    @Override
    protected String value(Object arg) {
        // The cast means any argument other than a VoIP throws ClassCastException.
        return super.value(((VoIP) arg).getVoIPBasicSIPOutboundProxyAddr());
    }
}
