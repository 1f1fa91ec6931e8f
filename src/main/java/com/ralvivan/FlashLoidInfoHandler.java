/*
 * Reads the stored LOID and its password in one flash get and wraps them as LoidAuthInfo.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.util.Map;

/**
 * Reads the LOID and its password.
 */
class FlashLoidInfoHandler extends FlashGetHandler {
    FlashLoidInfoHandler() {
        super(CommandId.EG_GET_LOID_AUTH_INFO, "flash get LOID LOID_PASSWD");
    }

    @Override
    Object toBean(Map<String, String> values) {
        // A name missing from the reply gives null to that constructor argument.
        return new LoidAuthInfo(values.get("LOID"), values.get("LOID_PASSWD"));
    }
}
