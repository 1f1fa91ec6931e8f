/*
 * Reads the DeviceInfo node and copies three of its values into a DeviceInfo bean. No
 * ParseException can arise here, because nothing is parsed.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.util.Map;

/**
 * Reads the ONU's extended firmware version (NAME_OPERATOR_yyyyMMddHHmm), its operator and its
 * hardware version.
 */
class DeviceExtendVersionHandler extends TcapiShowHandler {
    DeviceExtendVersionHandler() {
        super(CommandId.EG_GET_DEVICE_INFO_EXTENDVER, "DeviceInfo");
    }

    @Override
    Object toBean(Map<String, String> values) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // A key missing from the reply leaves its field null, since Map.get returns null for an
        // absent key.
        deviceInfo.extendVersion = values.get("ExtendVersion");
        deviceInfo.operator = values.get("Operator");
        deviceInfo.hardwareVersion = values.get("CustomerHWVersion");
        return deviceInfo;
    }
}
