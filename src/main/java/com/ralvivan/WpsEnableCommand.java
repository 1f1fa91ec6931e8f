/*
 * Builds the shell command that turns WPS on or off, parses its output, and registers itself with
 * a CommandExecutor under EG_WLAN_WPS_ENABLE_SET.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Locale;

public final class WpsEnableCommand implements CommandHandler {
    @Override
    public String buildCommand(Object... params) {
        // The first argument must be a Boolean; another type or null fails with a
        // ClassCastException or NullPointerException.
        boolean enable = (Boolean) TextHelper.checkArgs(1, params)[0];
        String value = enable ? "1" : "0";
        return String.format(Locale.ENGLISH, "prolinecmd wpsenable set %s", value);
    }

    @Override
    public <V> V parseResponse(String command) throws ParseException {
        // Empty output yields TextHelper.empty() instead of being parsed.
        return TextUtils.isEmpty(command) ? TextHelper.<V>empty() : ResponseParser.parse(command);
    }

    @Override
    public void register(CommandExecutor controller) {
        if (null != controller) {
            OnuCommand request = new OnuCommand();
            request.id = CommandId.EG_WLAN_WPS_ENABLE_SET.ordinal();
            request.name = CommandId.EG_WLAN_WPS_ENABLE_SET.toString();
            request.flags = 196608;
            request.timeout = 17000;
            request.handler = this;
            controller.addCommand(request);
        }
    }
}
