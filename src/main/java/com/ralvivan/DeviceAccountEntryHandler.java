/*
 * Reads the deviceAccount_Entry node and turns its issueResult into an ItmsStatus. The inform and
 * connection-request states are left unset.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the result of the service the ACS issued (0 none, 1 going on, 2 done, 3 failed).
 */
class DeviceAccountEntryHandler extends TcapiShowHandler {
    DeviceAccountEntryHandler() {
        super(CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT, "deviceAccount_Entry");
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        ItmsStatus status = new ItmsStatus();
        // The ParseException from TextHelper.state is not caught here and reaches the caller.
        status.setIssueResult(TextHelper.state(values.get("issueResult"), ItmsStatus.IssueResult.values()));
        return status;
    }
}
