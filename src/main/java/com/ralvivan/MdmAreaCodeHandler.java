/*
 * Turns the device-info parameters into an AreaCodeInfo. The operator and the area code must both
 * match known enum values; if either is missing or unknown, the read fails with ParseException.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the area (its code, e.g. 9999) and the operator the ONU is set up for, from its device
 * info.
 */
class MdmAreaCodeHandler extends MdmObjectHandler {
    MdmAreaCodeHandler() {
        super(CommandId.EG_GET_AREA_CODE, MdmGetHandler.DEVICE_INFO);
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        AreaCodeInfo info = new AreaCodeInfo();
        try {
            // valueOf needs the exact constant name. A missing X_Operator throws
            // NullPointerException and an unknown one throws IllegalArgumentException; both are
            // turned into ParseException.
            info.setOperator(AreaCodeInfo.Operator.valueOf(values.get("X_Operator")));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("no operator: " + values, 0);
        }
        // The area code is matched against each constant's toString rather than its name, and the
        // first match wins.
        for (AreaCodeInfo.AreaCode code : AreaCodeInfo.AreaCode.values()) {
            if (code.toString().equals(values.get("X_AreaCode"))) {
                info.setAreaCode(code);
                return info;
            }
        }
        throw new ParseException("no area code: " + values, 0);
    }
}
