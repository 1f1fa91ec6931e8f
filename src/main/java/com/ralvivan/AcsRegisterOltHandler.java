/*
 * Uses LoidAuthStatusCommand both to build the command and to parse its reply. It then maps the
 * OLT authentication outcome onto the registration states, so this stage yields the same
 * RegisterProcess type as the later stages. The handler registers under its own command id.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * The first stage of the zero-config registration: the LOID's authentication at the OLT
 * (LoidAuthStatusCommand).
 */
class AcsRegisterOltHandler extends BaseCommandHandler {
    /**
     * Only delegated to; its own register method is never called from here.
     */
    private final LoidAuthStatusCommand loid = new LoidAuthStatusCommand();

    AcsRegisterOltHandler() {
        super(CommandId.EG_GET_TR069ACS_REGISTER_OLT);
    }

    @Override
    public String buildCommand(Object... args) {
        return loid.buildCommand(args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        LoidAuthStatus status = loid.parseResponse(response);
        AcsRegStatus.REGISTER_STATE state;
        // Each named authentication outcome gets its own registration state. Any other value of
        // the enum falls to the generic REGISTER_OLT_FAIL.
        switch (status.getAuthStatus()) {
            case SUCCESS:
                state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK;
                break;
            case FAIL_AUTH_INIT:
                state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT;
                break;
            case FAIL_AUTH_LOID_NOT_EXIST:
                state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                break;
            case FAIL_AUTH_PASSWORD_ERROR:
                state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                break;
            case FAIL_AUTH_LOID_CONFLICT:
                state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                break;
            case FAIL_AUTH_REGISTER_COMPLETE:
                state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                break;
            default:
                state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                break;
        }
        return (V) new AcsRegStatus.RegisterProcess(state);
    }
}
