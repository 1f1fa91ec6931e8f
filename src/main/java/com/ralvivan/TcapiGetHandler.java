/*
 * Builds tcapi get for a fixed node and attribute and returns the reply's first line, trimmed, as
 * a String. Subclasses reuse the command and narrow the parse.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Reads one attribute of a node of the ONU's config (tcapi get NODE ATTRIBUTE), which prints the
 * value on a line of its own: the value as text.
 */
class TcapiGetHandler extends BaseCommandHandler {
    private final String node;
    private final String attribute;

    TcapiGetHandler(CommandId id, String node, String attribute) {
        super(id);
        this.node = node;
        this.attribute = attribute;
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("tcapi get %s %s", node, attribute);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // Lines after the first are dropped, and an empty or null reply throws ParseException.
        return (V) TextHelper.firstLine(response);
    }
}
