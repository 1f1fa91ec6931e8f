/*
 * Handles the fixed prolinecmd wpsenable display command: it registers itself under
 * EG_WLAN_WPS_ENABLE_DISPLAY and reports success only when the value extracted from the reply is
 * 1.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

public final class WpsEnableDisplayCommand implements CommandHandler {
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // A null or empty reply gives empty() before any parsing.
        if (TextUtils.isEmpty(response)) {
            return TextHelper.<V>empty();
        }
        // Parses what TextHelper.extractValue yields, with fallback "0", as an int. Only 1 is success;
        // other numbers give empty(), and non-numeric text throws NumberFormatException.
        int retCode = Integer.parseInt(TextHelper.extractValue(response, "0"));
        return retCode == 1 ? TextHelper.<V>success() : TextHelper.<V>empty();
    }

    @Override
    public void register(CommandExecutor executor) {
        // Nothing is registered when executor is null; otherwise the command carries flags 196608
        // and timeout 17000, like the other handlers shown.
        if (executor != null) {
            final OnuCommand command = new OnuCommand();
            command.id = CommandId.EG_WLAN_WPS_ENABLE_DISPLAY.ordinal();
            command.name = CommandId.EG_WLAN_WPS_ENABLE_DISPLAY.toString();
            command.flags = 196608;
            command.timeout = 17000;
            command.handler = this;

            executor.addCommand(command);
        }
    }
    @Override
    public String buildCommand(Object... args) {
        // Arguments are ignored, so the command text never varies.
        return "prolinecmd wpsenable display";
    }
}
