/*
 * Sends "prolinecmd wpsmode display" and turns the answer into TextHelper's success or empty
 * result.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * Reads the WPS mode of the ONU's Wi-Fi (wpsmode=1 for PIN): TRUE for PIN.
 */
class WpsModeDisplayHandler extends BaseCommandHandler {
    WpsModeDisplayHandler() {
        super(CommandId.EG_WLAN_WPS_MODE_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wpsmode display";
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            return TextHelper.empty();
        }
        // Only an extracted value of exactly "1" gives success(); any other value, as well as an
        // empty response, gives empty().
        return "1".equals(TextHelper.extractValue(response, "0")) ? TextHelper.<V>success() : TextHelper.<V>empty();
    }
}
