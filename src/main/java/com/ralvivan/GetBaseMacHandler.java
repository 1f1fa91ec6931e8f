/*
 * Binds E_GET_BASE_MAC to a TcapiGetHandler on node EPON_ONU, attribute MacAddr.
 */
package com.ralvivan;

/**
 * Reads the MAC address the ONU authenticates with on EPON.
 */
class GetBaseMacHandler extends TcapiGetHandler {
    GetBaseMacHandler() {
        super(CommandId.E_GET_BASE_MAC, "EPON_ONU", "MacAddr");
    }
}
