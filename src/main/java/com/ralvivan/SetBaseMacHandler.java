/*
 * Binds EG_SET_BASE_MAC to field MacAddr of node EPON_ONU, through TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Sets the MAC address the ONU authenticates with on EPON.
 */
class SetBaseMacHandler extends TcapiSetHandler {
    SetBaseMacHandler() {
        super(CommandId.EG_SET_BASE_MAC, "EPON_ONU", "MacAddr");
    }
}
