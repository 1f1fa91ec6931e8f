/*
 * Copies the ITMS identity values (model, versions, CWMP OUI and serial) from the reply into one
 * ItmsAuthInfo bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.util.Map;

/**
 * Reads what the ONU tells the ITMS about itself: its model, hardware and software versions, or
 * the OUI and serial number it reports over TR-069 (whichever the command asks for).
 */
class FlashItmsInfoHandler extends FlashGetHandler {
    FlashItmsInfoHandler(CommandId id, String command) {
        super(id, command);
    }

    @Override
    Object toBean(Map<String, String> values) {
        // All five names are read every time; names the query did not ask for stay null, so both
        // commands share this bean.
        ItmsAuthInfo info = new ItmsAuthInfo();
        info.modelName = values.get("MODEL_NAME");
        info.hardwareVersion = values.get("HW_VERSION");
        info.softwareVersion = values.get("SW_VERSION");
        info.manufacturerOUI = values.get("CWMP_OUI");
        info.serialNumber = values.get("CWMP_SN");
        return info;
    }
}
