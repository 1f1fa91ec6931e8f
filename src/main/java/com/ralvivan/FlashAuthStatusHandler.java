package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads whether the ONU is registered and authenticated on the PON (a RegisterAuthState number),
 * for the EPON or the GPON.
 */
class FlashAuthStatusHandler extends FlashGetHandler {
    private final boolean gpon;

    FlashAuthStatusHandler(CommandId id, boolean gpon) {
        super(id, "diag get PonAuthState");
        this.gpon = gpon;
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        XPonAuthCommon status = gpon ? new GponAuthStatus() : new EponAuthStatus();
        status.setRegisterAuthState(TextHelper.state(values.get("PonAuthState"), XPonAuthCommon.RegisterAuthState.values()));
        return status;
    }
}
