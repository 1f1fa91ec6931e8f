/*
 * Reads the ONU's LOID authentication number with a diag get and turns it into a LoidAuthStatus
 * value.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the state of the LOID's authentication at the OLT: 0 initial, 1 authenticated, 2 no such
 * LOID, 3 wrong password, 4 LOID in use, 5 registration complete.
 */
class FlashLoidAuthHandler extends FlashGetHandler {
    /**
     * Listed in the order of the numbers 0 to 5 from the class comment, so each entry sits at the
     * position of its number.
     */
    private static final LoidAuthStatus.AuthStatus[] STATES = {LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT,
            LoidAuthStatus.AuthStatus.SUCCESS, LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST,
            LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR, LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT,
            LoidAuthStatus.AuthStatus.FAIL_AUTH_REGISTER_COMPLETE};

    FlashLoidAuthHandler() {
        super(CommandId.EG_GET_LOID_AUTH_STATE, "diag get LoidAuthStatus");
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        LoidAuthStatus status = new LoidAuthStatus();
        // TextHelper.state maps the LoidAuthStatus text onto this table.
        status.setAuthStatus(TextHelper.state(values.get("LoidAuthStatus"), STATES));
        return status;
    }
}
