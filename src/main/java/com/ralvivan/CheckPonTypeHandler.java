/*
 * Reads the xponMode value under XPON_Common through the TCAPI get handler and converts it to a
 * PonType.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * Reads the PON type the ONU runs: EPON or GPON.
 */
class CheckPonTypeHandler extends TcapiGetHandler {
    CheckPonTypeHandler() {
        super(CommandId.EG_CHECK_PON_TYPE, "XPON_Common", "xponMode");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        String value = super.parseResponse(response);
        try {
            // The text must match an enum constant's name exactly, case included; anything else
            // becomes a ParseException at offset 0.
            return (V) OnuConst.PonType.valueOf(value);
        } catch (IllegalArgumentException e) {
            throw new ParseException("no PON type: " + value, 0);
        }
    }
}
