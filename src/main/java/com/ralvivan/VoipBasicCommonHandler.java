/*
 * Shows VoIPBasic_Common and copies its protocol, server addresses and ports into a VoIP bean. The
 * whole read fails with ParseException when the protocol or a port cannot be read.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the VoIP protocol and the SIP servers.
 */
class VoipBasicCommonHandler extends TcapiShowHandler {
    VoipBasicCommonHandler() {
        super(CommandId.EG_GET_VOIPBASICCOMMON, "VoIPBasic_Common");
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        VoIP voIP = new VoIP();
        try {
            // valueOf needs the exact constant name and throws NullPointerException when the key
            // is missing, so both cases are caught and turned into ParseException.
            voIP.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.valueOf(values.get("SIPProtocol")));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("SIPProtocol: " + values.get("SIPProtocol"), 0);
        }
        voIP.setVoIPBasicRegistrarServer(values.get("RegistrarServer"));
        // Ports go through TextHelper.number, so a missing or non-numeric port throws instead of
        // falling back to a default.
        voIP.setVoIPBasicRegistrarServerPort(TextHelper.number(values.get("RegistrarServerPort")));
        voIP.setVoIPBasicSIPProxyAddr(values.get("SIPProxyAddr"));
        voIP.setVoIPBasicSIPProxyPort(TextHelper.number(values.get("SIPProxyPort")));
        voIP.setVoIPBasicSIPOutboundProxyAddr(values.get("SIPOutboundProxyAddr"));
        voIP.setVoIPBasicSIPOutboundProxyPort(TextHelper.number(values.get("SIPOutboundProxyPort")));
        voIP.setVoIPBasicSIPPrePrxServer(values.get("SIPPrePrxServer"));
        return voIP;
    }
}
