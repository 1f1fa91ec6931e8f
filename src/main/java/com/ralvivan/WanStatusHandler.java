/*
 * Only passes the Info_PonWan node and its Status field to TcapiGetHandler.
 */
package com.ralvivan;

/**
 * Reads the state of the ONU's PON WAN.
 */
class WanStatusHandler extends TcapiGetHandler {
    WanStatusHandler() {
        super(CommandId.EG_GET_WAN_STATUS, "Info_PonWan", "Status");
    }
}
