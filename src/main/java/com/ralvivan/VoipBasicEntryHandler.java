/*
 * Shows VoIPBasic_Entry0 and fills a VoIP bean with the line's SIP account fields and its port
 * flag. VoipEnableHandler reads this same node's Enable, and VoipPortEnableHandler sets it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.util.Map;

/**
 * Reads the SIP account of the phone line and whether its port is on.
 */
class VoipBasicEntryHandler extends TcapiShowHandler {
    VoipBasicEntryHandler() {
        super(CommandId.EG_GET_VOIPBASICENTRY0, "VoIPBasic_Entry0");
    }

    @Override
    Object toBean(Map<String, String> values) {
        VoIP voIP = new VoIP();
        voIP.setVoIPBasicSIPDisplayNumber(values.get("SIPDisplayNumber"));
        voIP.setVoIPBasicSIPAuthenticationName(values.get("SIPAuthenticationName"));
        voIP.setVoIPBasicSIPPassword(values.get("SIPPassword"));
        voIP.setVoIPBasicSIPDisplayName(values.get("SIPDisplayName"));
        // Only "1" counts as on, so a missing Enable gives false.
        voIP.setVoIPBasicPortEnable("1".equals(values.get("Enable")));
        return voIP;
    }
}
