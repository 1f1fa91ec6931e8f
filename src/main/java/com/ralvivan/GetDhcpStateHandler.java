/*
 * Binds EG_GET_DHCP_STATE to a TcapiFlagHandler on node Lan_Dhcp, attribute Enable, with "1" as
 * its flag value.
 */
package com.ralvivan;

/**
 * Whether the ONU's DHCP server on the LAN side is on.
 */
class GetDhcpStateHandler extends TcapiFlagHandler {
    GetDhcpStateHandler() {
        super(CommandId.EG_GET_DHCP_STATE, "Lan_Dhcp", "Enable", "1");
    }
}
