/*
 * Binds G_GET_GPON_SN to a TcapiGetHandler on node GPON_ONU, attribute SerialNumber.
 */
package com.ralvivan;

/**
 * Reads the GPON serial number.
 */
class GetGponSnHandler extends TcapiGetHandler {
    GetGponSnHandler() {
        super(CommandId.G_GET_GPON_SN, "GPON_ONU", "SerialNumber");
    }
}
