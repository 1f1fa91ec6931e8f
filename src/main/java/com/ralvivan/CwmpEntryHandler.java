/*
 * Reads the Cwmp_Entry node and maps its Inform_Status and ConnReq_Status values onto ItmsStatus
 * enums. The ParseException that toBean declares passes straight to the caller.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the state of the TR-069 client's inform to the ACS and of the ACS's connection request
 * (each a number: 0 none, 1 going on, 2 done, 3 failed).
 */
class CwmpEntryHandler extends TcapiShowHandler {
    CwmpEntryHandler() {
        super(CommandId.EG_GET_ENTRY_CWMP, "Cwmp_Entry");
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        ItmsStatus status = new ItmsStatus();
        // Each raw value is matched against the enum's full values() array; the other ItmsStatus
        // fields stay unset.
        status.setInformState(TextHelper.state(values.get("Inform_Status"), ItmsStatus.InformState.values()));
        status.setReqState(TextHelper.state(values.get("ConnReq_Status"), ItmsStatus.ConnReqState.values()));
        return status;
    }
}
