/*
 * Fills a printf-style template with the arguments to build the shell command for one id, and
 * leaves the reply to ResponseParser.
 */
package com.ralvivan;

import java.text.ParseException;
import java.util.Locale;

/**
 * A shell command that makes the ONU do something, formatted with the arguments (flags as 1 or
 * 0): TRUE when it was done.
 */
class ActionHandler extends BaseCommandHandler {
    private final String format;

    ActionHandler(CommandId id, String format) {
        super(id);
        this.format = format;
    }

    @Override
    public String buildCommand(Object... args) {
        // Cloned so the caller's array keeps its Boolean values when flags are swapped for "1" or
        // "0".
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Boolean) {
                values[i] = (Boolean) values[i] ? "1" : "0";
            }
        }
        // Locale.ENGLISH keeps numbers in ASCII digits whatever the device's locale is.
        return String.format(Locale.ENGLISH, format, values);
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return ResponseParser.parse(response);
    }
}
