/*
 * An ActionHandler whose format takes two %s values after prolinecmd dhcprelay set.
 */
package com.ralvivan;

/**
 * Turns the DHCP relay of a WAN (by name) on or off.
 */
class WanDhcpRelayHandler extends ActionHandler {
    WanDhcpRelayHandler() {
        super(CommandId.EG_SET_WAN_DHCP_REALY_STATE, "prolinecmd dhcprelay set %s %s");
    }
}
