/*
 * Returns the RegStatus attribute of InfoVoIP_Entry0 as trimmed text, without mapping it to a
 * state.
 */
package com.ralvivan;

/**
 * Reads the SIP registration state of the line.
 */
class VoipRegisterStatusHandler extends TcapiGetHandler {
    VoipRegisterStatusHandler() {
        super(CommandId.EG_GET_VOIP_REGISTER_STATUS, "InfoVoIP_Entry0", "RegStatus");
    }
}
