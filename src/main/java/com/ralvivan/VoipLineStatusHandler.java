/*
 * Returns the LineStatus attribute of InfoVoIP_Entry0 as trimmed text, without parsing it.
 */
package com.ralvivan;

/**
 * Reads the state of the SIP line.
 */
class VoipLineStatusHandler extends TcapiGetHandler {
    VoipLineStatusHandler() {
        super(CommandId.EG_GET_VOIP_LINE_STATUS, "InfoVoIP_Entry0", "LineStatus");
    }
}
