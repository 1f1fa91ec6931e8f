/*
 * Sends AuthStatusCommand's command and repackages the EponAuthStatus it parses as a
 * GponAuthStatus.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

/**
 * Reads whether the ONU is registered and authenticated on the GPON, from the same PON state as
 * on EPON (AuthStatusCommand).
 */
class GponAuthStatusHandler extends BaseCommandHandler {
    private final AuthStatusCommand pon = new AuthStatusCommand();

    GponAuthStatusHandler() {
        super(CommandId.G_GET_AUTHSTATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return pon.buildCommand(args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // The expected reply format and any ParseException come straight from AuthStatusCommand.
        EponAuthStatus state = pon.parseResponse(response);
        GponAuthStatus status = new GponAuthStatus();
        // Only the register and auth state carries over; the other GponAuthStatus fields keep
        // their constructor values.
        status.setRegisterAuthState(state.getRegisterAuthState());
        return (V) status;
    }
}
