/*
 * Binds EG_GET_LAN_STATUS to a TcapiGetHandler on node Info_Ether, attribute Status.
 */
package com.ralvivan;

/**
 * Reads the state of the ONU's LAN ports.
 */
class LanStatusHandler extends TcapiGetHandler {
    LanStatusHandler() {
        super(CommandId.EG_GET_LAN_STATUS, "Info_Ether", "Status");
    }
}
