/*
 * Passes ListHandler the command "prolinecmd wlandevice display"; toItem turns one map of MAC, IP
 * and Expire values into a WirelessDevice.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WirelessDevice;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the devices the ONU's Wi-Fi has leased an address to: MAC, IP and lease expiry.
 */
class WlanDhcpDevicesHandler extends ListHandler {
    WlanDhcpDevicesHandler() {
        super(CommandId.EG_WLAN_DHCP_DEVICES_DISPLAY, "prolinecmd wlandevice display");
    }

    @Override
    Object toItem(Map<String, String> values) throws ParseException {
        WirelessDevice device = new WirelessDevice();
        device.mac = values.get("MAC");
        device.ip = values.get("IP");
        // Only Expire is converted to a number; a missing MAC or IP key leaves that field null.
        device.expire = TextHelper.number(values.get("Expire"));
        return device;
    }
}
