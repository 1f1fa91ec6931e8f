/*
 * Reuses CreateWanHandler for both the arguments and the reply, swapping only the command prefix.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Creates a WAN through the ONU's WAN tool (wan add), with the settings CreateWanHandler gives.
 */
class WanAddHandler extends BaseCommandHandler {
    private final CreateWanHandler create = new CreateWanHandler();

    WanAddHandler() {
        super(CommandId.EG_CREATE_WAN);
    }

    @Override
    public String buildCommand(Object... args) {
        // The pattern is anchored, so a command that does not start with prolinecmd wancreate is
        // sent as built.
        return create.buildCommand(args).replaceFirst("^prolinecmd wancreate", "wan add");
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return create.parseResponse(response);
    }
}
