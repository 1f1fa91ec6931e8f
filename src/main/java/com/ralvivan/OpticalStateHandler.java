/*
 * Compares XPON_Common's phyStatus with "up" through the tcapi flag handler.
 */
package com.ralvivan;

/**
 * Whether the ONU sees light on its PON port.
 */
class OpticalStateHandler extends TcapiFlagHandler {
    OpticalStateHandler() {
        super(CommandId.EG_GET_OPTICAL_STATE, "XPON_Common", "phyStatus", "up");
    }
}
