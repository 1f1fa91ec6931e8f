/*
 * An ActionHandler with fixed command text, sent for EG_SET_OPTICAL_MAPPING_TO_LAN_ON.
 */
package com.ralvivan;

/**
 * Turns on mapping the PON traffic to the LAN ports.
 */
class MappingToLanOnHandler extends ActionHandler {
    MappingToLanOnHandler() {
        super(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON, "sys wan2lan on");
    }
}
