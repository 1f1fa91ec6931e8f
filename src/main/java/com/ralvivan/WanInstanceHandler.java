/*
 * Sends "wan show" followed by one WAN name and hands the answer to a private WanInfoHandler,
 * keeping only the first WAN it parses, or null when it parses none.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.List;

/**
 * Reads one of the ONU's WANs by its name (wan show NAME), as WanInfoHandler reads it: null when
 * the ONU has no WAN of that name.
 */
class WanInstanceHandler extends BaseCommandHandler {
    private final WanInfoHandler wanInfo = new WanInfoHandler();

    WanInstanceHandler() {
        super(CommandId.EG_GET_WAN_INSTANCE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "wan show " + TextHelper.checkArgs(1, args)[0];
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        List<Wan> wans = wanInfo.parseResponse(response);
        // The cast to V is unchecked, so a caller that expects anything but a Wan fails at its own
        // assignment.
        return (V) (wans.isEmpty() ? null : wans.get(0));
    }
}
