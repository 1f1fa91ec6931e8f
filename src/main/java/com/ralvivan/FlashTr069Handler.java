/*
 * Reads TR-069 settings with the query given and packs all five CWMP values into one Tr069Config.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.util.Map;

/**
 * Reads the ONU's TR-069 settings: the ACS's address and account, or the account the ACS's
 * connection requests use (whichever the command asks for).
 */
class FlashTr069Handler extends FlashGetHandler {
    FlashTr069Handler(CommandId id, String command) {
        super(id, command);
    }

    @Override
    Object toBean(Map<String, String> values) {
        // Names the query did not ask for are absent and come through as null, so one bean covers
        // both the ACS and the connection-request query.
        return new Tr069Config(values.get("CWMP_ACS_URL"), values.get("CWMP_ACS_USERNAME"),
                values.get("CWMP_ACS_PASSWD"), values.get("CWMP_CONREQ_USERNAME"), values.get("CWMP_CONREQ_PASSWD"));
    }
}
