/*
 * Binds command EG_SET_VOIPBASIC_SIPPROXYADDR to VoIPBasic_Common and SIPProxyAddr, with the value
 * taken from the VoIP bean's proxy address.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the SIP proxy.
 */
class SipProxyAddrHandler extends TcapiSetHandler {
    SipProxyAddrHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR, "VoIPBasic_Common", "SIPProxyAddr");
    }

    @Override
    protected String value(Object arg) {
        return super.value(((VoIP) arg).getVoIPBasicSIPProxyAddr());
    }
}
