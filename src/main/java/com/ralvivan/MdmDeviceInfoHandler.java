/*
 * Maps the device-info parameters onto a DeviceInfo. Only the PON type is required; the other
 * fields are copied as text and stay null when the ONU does not print them.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the ONU's device info: the PON type it runs, its hardware version, its extended firmware
 * version (yyMMdd_HHmm, the firmware's build time), operator and area code.
 */
class MdmDeviceInfoHandler extends MdmObjectHandler {
    MdmDeviceInfoHandler() {
        super(CommandId.EG_GET_DEV_INFO, MdmGetHandler.DEVICE_INFO);
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        DeviceInfo info = new DeviceInfo();
        try {
            // X_PonType must equal a PonType constant's name exactly; a missing or unknown value
            // fails the whole read with ParseException.
            info.ponType = OnuConst.PonType.valueOf(values.get("X_PonType"));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("no PON type: " + values, 0);
        }
        info.hardwareVersion = values.get("HardwareVersion");
        info.extendVersion = values.get("AdditionalSoftwareVersion");
        info.operator = values.get("X_Operator");
        info.areaCode = values.get("X_AreaCode");
        return info;
    }
}
