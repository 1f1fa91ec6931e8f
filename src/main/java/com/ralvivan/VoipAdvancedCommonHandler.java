/*
 * Shows the VoIPAdvanced_Common node and keeps only its SIPDomain, in a new VoIP bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.util.Map;

/**
 * Reads the SIP domain.
 */
class VoipAdvancedCommonHandler extends TcapiShowHandler {
    VoipAdvancedCommonHandler() {
        super(CommandId.EG_GET_VOIPADVANCEDCOMMON, "VoIPAdvanced_Common");
    }

    @Override
    Object toBean(Map<String, String> values) {
        VoIP voIP = new VoIP();
        // A missing SIPDomain leaves the domain null, and nothing here throws.
        voIP.setVoIPAdvancedSIPDomain(values.get("SIPDomain"));
        return voIP;
    }
}
