/*
 * Binds command EG_SET_VOIPBASIC_SIPPREPRXSERVER to VoIPBasic_Common and SIPPrePrxServer, with the
 * value taken from the VoIP bean's SIPPrePrxServer getter.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the SIP prefix proxy server.
 */
class SipPreProxyServerHandler extends TcapiSetHandler {
    SipPreProxyServerHandler() {
        super(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER, "VoIPBasic_Common", "SIPPrePrxServer");
    }

    @Override
    protected String value(Object arg) {
        return super.value(((VoIP) arg).getVoIPBasicSIPPrePrxServer());
    }
}
