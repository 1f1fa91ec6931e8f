/*
 * Builds the tcapi commit command for the node fixed at construction and leaves reading the reply
 * to ResponseParser.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Applies what was set in a node of the ONU's config (tcapi commit NODE).
 */
class TcapiCommitHandler extends BaseCommandHandler {
    private final String node;

    TcapiCommitHandler(CommandId id, String node) {
        super(id);
        this.node = node;
    }

    @Override
    public String buildCommand(Object... args) {
        // Arguments are ignored, so the command depends only on the node.
        return "tcapi commit " + node;
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return ResponseParser.parse(response);
    }
}
