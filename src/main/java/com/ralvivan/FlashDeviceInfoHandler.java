/*
 * Issues one flash get for three names and copies the values into a DeviceInfo bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.util.Map;

/**
 * Reads the ONU's hardware version, extended firmware version and operator.
 */
class FlashDeviceInfoHandler extends FlashGetHandler {
    FlashDeviceInfoHandler() {
        super(CommandId.EG_GET_DEVICE_INFO, "flash get HW_VERSION EXT_VERSION OPERATOR");
    }

    @Override
    Object toBean(Map<String, String> values) {
        DeviceInfo info = new DeviceInfo();
        // A name missing from the reply leaves its field null.
        info.hardwareVersion = values.get("HW_VERSION");
        info.extendVersion = values.get("EXT_VERSION");
        info.operator = values.get("OPERATOR");
        return info;
    }
}
