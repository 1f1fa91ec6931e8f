/*
 * Reads registerResult from the deviceAccount_Entry node through TcapiGetHandler. It wraps the
 * state that TextHelper.state picks from STATES in a RegisterProcess.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

import java.text.ParseException;

/**
 * The last stages of the zero-config registration: the ACS's check of the LOID and the services it
 * issues (registerResult 0 registering at the ACS, 1 issuing services, 2 done, 3 LOID and
 * account do not match, 4 no such account, 5 issuing failed).
 */
class AcsRegisterCompleteHandler extends TcapiGetHandler {
    /**
     * Listed in the order of the registerResult values 0 to 5 given in the class description.
     */
    static final AcsRegStatus.REGISTER_STATE[] STATES = {
            AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK_CONNECT_ITMS,
            AcsRegStatus.REGISTER_STATE.REGISTER_OK_DOWN_BUSINESS,
            AcsRegStatus.REGISTER_STATE.REGISTER_OK,
            AcsRegStatus.REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED,
            AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED,
            AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL};
    AcsRegisterCompleteHandler() {
        super(CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE, "deviceAccount_Entry", "registerResult");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // The base parser yields the raw registerResult text, which goes with STATES to
        // TextHelper.state.
        String value = super.parseResponse(response);
        return (V) new AcsRegStatus.RegisterProcess(TextHelper.state(value, STATES));
    }
}
