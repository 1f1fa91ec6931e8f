/*
 * Builds a LoidAuthInfo from the Loid and Password parameters of the LOID object. A missing
 * parameter is passed on as null, not reported as an error.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.util.Map;

/**
 * Reads the LOID and its password.
 */
class MdmLoidInfoHandler extends MdmObjectHandler {
    MdmLoidInfoHandler() {
        super(CommandId.EG_GET_LOID_INFO, MdmGetHandler.LOID);
    }

    @Override
    Object toBean(Map<String, String> values) {
        return new LoidAuthInfo(values.get("Loid"), values.get("Password"));
    }
}
