/*
 * Binds EG_SET_DHCP_STATE to field Enable of node Lan_Dhcp, through TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Turns the ONU's DHCP server on the LAN side on or off.
 */
class SetDhcpStateHandler extends TcapiSetHandler {
    SetDhcpStateHandler() {
        super(CommandId.EG_SET_DHCP_STATE, "Lan_Dhcp", "Enable");
    }
}
