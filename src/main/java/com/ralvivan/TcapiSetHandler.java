/*
 * Builds a tcapi set command from a fixed node and attribute plus the text of the first argument,
 * and hands the reply to ResponseParser. Subclasses change how an argument becomes text by
 * overriding value.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Sets one attribute of a node of the ONU's config (tcapi set NODE ATTRIBUTE VALUE) to the first
 * argument, a flag written as 1 or 0.
 */
class TcapiSetHandler extends BaseCommandHandler {
    private final String node;
    private final String attribute;

    TcapiSetHandler(CommandId id, String node, String attribute) {
        super(id);
        this.node = node;
        this.attribute = attribute;
    }

    @Override
    public String buildCommand(Object... args) {
        // With no argument, checkArgs throws IllegalArgumentException; for example, TRUE gives
        // "tcapi set NODE ATTRIBUTE 1".
        return String.format("tcapi set %s %s %s", node, attribute, value(TextHelper.checkArgs(1, args)[0]));
    }

    /**
     * The value to write for the argument.
     */
    protected String value(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        // Null becomes an empty value, so the command ends in a space; other objects are written
        // as their toString text.
        return arg == null ? "" : String.valueOf(arg);
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return ResponseParser.parse(response);
    }
}
