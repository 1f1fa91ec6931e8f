/*
 * Sends a fixed prolinecmd query and turns the first line of its output into an OpticModuleType
 * constant.
 */
package com.ralvivan;

import com.ralvivan.support.newonu.beans.OpticModuleType;

import java.text.ParseException;

/**
 * Reads the kind of the ONU's optical module: SFF, SFP, BOSA or Other.
 */
class SfpModeHandler extends BaseCommandHandler {
    SfpModeHandler() {
        super(CommandId.EG_SFP_MODE_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd sfpmode display";
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        String value = TextHelper.firstLine(response);
        try {
            // valueOf needs the exact constant name, case included; any other text becomes a
            // ParseException at offset 0.
            return (V) OpticModuleType.valueOf(value);
        } catch (IllegalArgumentException e) {
            throw new ParseException("no module type: " + value, 0);
        }
    }
}
