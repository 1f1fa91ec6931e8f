/*
 * Maps the Cwmp_Entry node's values, as read by TcapiShowHandler, into a Tr069Config.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.util.Map;

/**
 * Reads the ACS account of the ONU's TR-069 client.
 */
class GetItmsConfigHandler extends TcapiShowHandler {
    GetItmsConfigHandler() {
        super(CommandId.EG_GET_ITMSCONFIG, "Cwmp_Entry");
    }

    @Override
    Object toBean(Map<String, String> values) {
        // A key missing from the reply gives a null field, since Map.get returns null.
        return new Tr069Config(values.get("acsUrl"), values.get("acsUserName"), values.get("acsPassword"),
                values.get("conReqUserName"), values.get("conReqPassword"));
    }
}
