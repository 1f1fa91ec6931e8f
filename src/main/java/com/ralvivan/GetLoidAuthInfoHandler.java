/*
 * Reads the EPON or GPON LOID node with tcapi show and maps its LOID and Password values into a
 * LoidAuthInfo.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.util.Map;

/**
 * Reads the LOID and its password of the PON type given (the EPON_LOIDAuth or GPON_LOIDAuth
 * node).
 */
class GetLoidAuthInfoHandler extends TcapiShowHandler {
    GetLoidAuthInfoHandler() {
        // No fixed node here: buildCommand below picks it on each call.
        super(CommandId.EG_GET_XPON_LOID_AUTH_INFO, null);
    }

    @Override
    public String buildCommand(Object... args) {
        OnuConst.PonType ponType = (OnuConst.PonType) TextHelper.checkArgs(1, args)[0];
        // EPON gives "tcapi show EPON_LOIDAuth"; any other PonType gives "tcapi show
        // GPON_LOIDAuth".
        return String.format("tcapi show %s_LOIDAuth", ponType == OnuConst.PonType.EPON ? "EPON" : "GPON");
    }

    @Override
    Object toBean(Map<String, String> values) {
        return new LoidAuthInfo(values.get("LOID"), values.get("Password"));
    }
}
