/*
 * Reads Rate under the PON object and returns it as the number TextHelper.number makes of the
 * text, not as the raw text.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Reads the status code of the ONU's PON link (a number).
 */
class MdmRateHandler extends MdmGetHandler {
    MdmRateHandler() {
        super(CommandId.EG_GET_RATE, PON + "Rate");
    }

    @Override
    Object value(String text) throws ParseException {
        return TextHelper.number(text);
    }
}
