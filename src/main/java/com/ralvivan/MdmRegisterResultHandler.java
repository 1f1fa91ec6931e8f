/*
 * Reads X_RegisterResult under the management server object. It picks the state from
 * AcsRegisterCompleteHandler.STATES with TextHelper.state and wraps it in a RegisterProcess, so
 * both handlers report the same codes.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

import java.text.ParseException;

/**
 * Reads the result of the ONU's registration at the ACS, in the codes AcsRegisterCompleteHandler
 * reads.
 */
class MdmRegisterResultHandler extends MdmGetHandler {
    MdmRegisterResultHandler() {
        super(CommandId.EG_GET_TR069_REGISTER_STATUS_RESULT, MANAGEMENT_SERVER + "X_RegisterResult");
    }

    @Override
    Object value(String text) throws ParseException {
        return new AcsRegStatus.RegisterProcess(TextHelper.state(text, AcsRegisterCompleteHandler.STATES));
    }
}
