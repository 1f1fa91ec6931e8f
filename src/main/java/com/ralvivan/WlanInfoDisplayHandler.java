/*
 * Passes ListHandler the command "prolinecmd wlan display"; toItem maps one record's keys onto the
 * WlanInfo fields that WlanInfoChangeHandler writes back, leaving newSsid unset.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the SSIDs of the ONU's Wi-Fi with their settings.
 */
class WlanInfoDisplayHandler extends ListHandler {
    WlanInfoDisplayHandler() {
        super(CommandId.EG_WLAN_INFO_DISPLAY, "prolinecmd wlan display");
    }

    @Override
    Object toItem(Map<String, String> values) throws ParseException {
        WlanInfo wlanInfo = new WlanInfo();
        wlanInfo.ssid = values.get("SSID");
        // WirelessMode is looked up by number, and AuthMode and EncrypType by their text.
        wlanInfo.wirelessMode = WlanInfo.WirelessMode.getMode(TextHelper.number(values.get("WirelessMode")));
        wlanInfo.authMode = WlanInfo.AuthMode.getMode(values.get("AuthMode"));
        wlanInfo.password = values.get("WPAPSK");
        wlanInfo.encrypType = WlanInfo.EncrypType.getType(values.get("EncrypType"));
        wlanInfo.channel = TextHelper.number(values.get("Channel"));
        // Only the exact text "1" enables the SSID; a missing key gives false.
        wlanInfo.enableSSID = "1".equals(values.get("EnableSSID"));
        return wlanInfo;
    }
}
