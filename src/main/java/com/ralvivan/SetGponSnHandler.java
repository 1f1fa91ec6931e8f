/*
 * Binds G_SET_GPON_SN to node GPON_ONU, field SerialNumber, through TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Sets the GPON serial number.
 */
class SetGponSnHandler extends TcapiSetHandler {
    SetGponSnHandler() {
        super(CommandId.G_SET_GPON_SN, "GPON_ONU", "SerialNumber");
    }
}
