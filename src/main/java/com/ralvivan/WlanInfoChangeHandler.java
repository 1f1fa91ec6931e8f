/*
 * Builds one "prolinecmd wlanchange" line from a WlanInfo and lets ResponseParser read the answer.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.Locale;

/**
 * Changes an SSID of the ONU's Wi-Fi (by its name; newSsid renames it) in the form of
 * WlanAddCommand.
 */
class WlanInfoChangeHandler extends BaseCommandHandler {
    WlanInfoChangeHandler() {
        super(CommandId.EG_WLAN_INFO_CHANGE);
    }

    @Override
    public String buildCommand(Object... args) {
        WlanInfo wlanInfo = (WlanInfo) TextHelper.checkArgs(1, args)[0];
        // The SSID, new SSID and password are free text and go through shellQuote. The enums give
        // their value, the channel goes in as it is, and enableSSID becomes 1 or 0. The three enum
        // fields must be set, since their value is read directly.
        return String.format(Locale.ENGLISH,
                "prolinecmd wlanchange SSID %s NewSSID %s WirelessMode %s AuthMode %s WPAPSK %s EncrypType %s Channel %s EnableSSID %s",
                SetLoidCommand.shellQuote(wlanInfo.ssid), SetLoidCommand.shellQuote(wlanInfo.newSsid), wlanInfo.wirelessMode.value,
                wlanInfo.authMode.value, SetLoidCommand.shellQuote(wlanInfo.password),
                wlanInfo.encrypType.value, wlanInfo.channel, wlanInfo.enableSSID ? "1" : "0");
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return ResponseParser.parse(response);
    }
}
