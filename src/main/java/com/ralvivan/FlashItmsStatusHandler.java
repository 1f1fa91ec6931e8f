/*
 * Reads three TR-069 states in one diag query and maps each number onto its own enum in an
 * ItmsStatus.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the state of the TR-069 client's inform, of the ACS's connection request and of the
 * services the ACS issues (each 0 none, 1 going on, 2 done, 3 failed).
 */
class FlashItmsStatusHandler extends FlashGetHandler {
    FlashItmsStatusHandler() {
        super(CommandId.EG_GET_TR069_STATUS, "diag get InformStatus ConnReqStatus IssueResult");
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        // The constructor takes inform, issue result, then connection request, which is not the
        // order the command names them.
        return new ItmsStatus(TextHelper.state(values.get("InformStatus"), ItmsStatus.InformState.values()),
                TextHelper.state(values.get("IssueResult"), ItmsStatus.IssueResult.values()),
                TextHelper.state(values.get("ConnReqStatus"), ItmsStatus.ConnReqState.values()));
    }
}
