/*
 * Reads Status of InfoVoIP_Entry0 through the base get and maps the text to a VoipStatus constant.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * Reads the state of the phone line: up, initializing, registering, unregistering, error or
 * disabled.
 */
class VoipStatusHandler extends TcapiGetHandler {
    VoipStatusHandler() {
        super(CommandId.EG_GET_VOIP_STATUS, "InfoVoIP_Entry0", "Status");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        String value = super.parseResponse(response);
        try {
            // The text must match a constant name exactly, case included; any other text becomes
            // ParseException.
            return (V) VoIPCommon.VoipStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            throw new ParseException("no line state: " + value, 0);
        }
    }
}
