/*
 * Sends tcapi show for a fixed node, splits the reply into a map of its attributes and lets each
 * subclass build its bean from that map.
 */
package com.ralvivan;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads a node of the ONU's config (tcapi show NODE), which prints one ATTRIBUTE=VALUE a line,
 * into a bean.
 */
abstract class TcapiShowHandler extends BaseCommandHandler {
    private final String node;

    TcapiShowHandler(CommandId id, String node) {
        super(id);
        this.node = node;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show " + node;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // Lines without '=', or with '=' first, are dropped, and a repeated attribute keeps its
        // last value.
        return (V) toBean(TextHelper.toMap(response, "\r\n"));
    }

    abstract Object toBean(Map<String, String> values) throws ParseException;
}
