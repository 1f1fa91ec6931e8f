/*
 * TRUE only when tcapi get VoIPBasic_Entry0 Enable prints 1.
 */
package com.ralvivan;

/**
 * Whether the ONU's phone port is on.
 */
class VoipEnableHandler extends TcapiFlagHandler {
    VoipEnableHandler() {
        super(CommandId.EG_GET_VOIP_ENABLE, "VoIPBasic_Entry0", "Enable", "1");
    }
}
