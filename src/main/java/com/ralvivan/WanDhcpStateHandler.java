/*
 * An ActionHandler whose format takes two %s values after prolinecmd wandhcp set.
 */
package com.ralvivan;

/**
 * Turns the DHCP server bound to a WAN (by name) on or off.
 */
class WanDhcpStateHandler extends ActionHandler {
    WanDhcpStateHandler() {
        super(CommandId.EG_SET_WAN_DHCP_STATE, "prolinecmd wandhcp set %s %s");
    }
}
