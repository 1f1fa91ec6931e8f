/*
 * Sends a bare "wan show" and returns the whole list of WANs that a private WanInfoHandler parses
 * from the answer, unlike WanInstanceHandler, which keeps only one.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Reads the ONU's WANs through its WAN tool (wan show), which prints them as WanInfoHandler reads
 * them, each named by the interface it runs on.
 */
class WanShowHandler extends BaseCommandHandler {
    private final WanInfoHandler wanInfo = new WanInfoHandler();

    WanShowHandler() {
        super(CommandId.EG_GET_WAN_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "wan show";
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return wanInfo.parseResponse(response);
    }
}
