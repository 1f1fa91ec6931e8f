/*
 * Hands TcapiFlagHandler the WLan_Common node, its APOn field and "1" as the value to test
 * against.
 */
package com.ralvivan;

/**
 * Whether the ONU's Wi-Fi AP is on.
 */
class WlanApDisplayHandler extends TcapiFlagHandler {
    WlanApDisplayHandler() {
        super(CommandId.EG_WLAN_AP_DIAPALY, "WLan_Common", "APOn", "1");
    }
}
