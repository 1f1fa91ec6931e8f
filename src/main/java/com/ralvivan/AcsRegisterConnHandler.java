/*
 * Reads registerStatus from deviceAccount_Entry through TcapiGetHandler. It wraps the state that
 * TextHelper.state picks from STATES in a RegisterProcess, the same result type as the other
 * stages.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

import java.text.ParseException;

/**
 * The second stage of the zero-config registration: the management channel (registerStatus 0
 * getting it, 1 got it, 2 failed).
 */
class AcsRegisterConnHandler extends TcapiGetHandler {
    /**
     * In the order of the registerStatus values 0 to 2: getting the channel, got it, failed.
     */
    private static final AcsRegStatus.REGISTER_STATE[] STATES = {AcsRegStatus.REGISTER_STATE.REGISTER_CHANNELING,
            AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK, AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL};

    AcsRegisterConnHandler() {
        super(CommandId.EG_GET_TR069ACS_REGISTER_CONN, "deviceAccount_Entry", "registerStatus");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        String value = super.parseResponse(response);
        return (V) new AcsRegStatus.RegisterProcess(TextHelper.state(value, STATES));
    }
}
