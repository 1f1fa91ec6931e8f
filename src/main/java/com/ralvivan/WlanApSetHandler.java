/*
 * Hands TcapiSetHandler the WLan_Common node and its APOn field to write.
 */
package com.ralvivan;

/**
 * Turns the ONU's Wi-Fi AP on or off.
 */
class WlanApSetHandler extends TcapiSetHandler {
    WlanApSetHandler() {
        super(CommandId.EG_WLAN_AP_SET, "WLan_Common", "APOn");
    }
}
