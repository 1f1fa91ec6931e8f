/*
 * Queries the ONU's PON authentication state through FlashGetHandler and returns an EPON or GPON
 * status bean. On the GPON the same reply also carries OnuID and State, so GponRegisterHandler
 * builds the bean from it first and only the auth state is added here.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads whether the ONU is registered and authenticated on the PON (a RegisterAuthState number),
 * for the EPON or the GPON; on the GPON also its id and registration state O1 to O7 (OnuID, State,
 * as GponRegisterHandler reads them).
 */
class FlashAuthStatusHandler extends FlashGetHandler {
    private final boolean gpon;

    FlashAuthStatusHandler(CommandId id, boolean gpon) {
        // The GPON query asks two more names so a single reply fills the whole GponAuthStatus.
        super(id, gpon ? "diag get PonAuthState OnuID State" : "diag get PonAuthState");
        this.gpon = gpon;
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        // The whole values map goes to GponRegisterHandler, which reads OnuID and State out of it;
        // the EPON bean starts empty.
        XPonAuthCommon status = gpon ? (GponAuthStatus) new GponRegisterHandler().toBean(values) : new EponAuthStatus();
        // The PonAuthState value is mapped onto RegisterAuthState the same way for both PON types.
        status.setRegisterAuthState(TextHelper.state(values.get("PonAuthState"), XPonAuthCommon.RegisterAuthState.values()));
        return status;
    }
}
