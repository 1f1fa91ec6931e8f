/*
 * Lists home-network devices from prolinecmd tndevice display; toItem turns one device's key/value
 * map into a TnDevice.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.TnDevice;

import java.util.Map;

/**
 * Reads the devices on the ONU's home network: address, vendor, model, page and whether they are
 * on Wi-Fi.
 */
class TnDevicesHandler extends ListHandler {
    TnDevicesHandler() {
        super(CommandId.EG_TN_DEVICES_DISPLAY, "prolinecmd tndevice display");
    }

    @Override
    Object toItem(Map<String, String> values) {
        TnDevice device = new TnDevice();
        device.ip = values.get("IP");
        device.mac = values.get("MAC");
        device.vendor = values.get("Vendor");
        device.model = values.get("Model");
        device.url = values.get("URL");
        // Only "1" means wireless, so any other or missing value gives false; missing text fields
        // stay null.
        device.wireless = "1".equals(values.get("Wireless"));
        return device;
    }
}
