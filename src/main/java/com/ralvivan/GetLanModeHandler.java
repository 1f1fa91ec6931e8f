/*
 * Sends WanInfoHandler's command and narrows each parsed Wan to a RawWan holding only its name and
 * service model.
 */
package com.ralvivan;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ONU's WANs by the names the ONU gives them, with their service models (the WAN list
 * of WanInfoHandler).
 */
class GetLanModeHandler extends BaseCommandHandler {
    private final WanInfoHandler wanInfo = new WanInfoHandler();

    GetLanModeHandler() {
        super(CommandId.EG_GET_LANMODE);
    }

    @Override
    public String buildCommand(Object... args) {
        // Delegating keeps the command sent and the reply the parser expects in step.
        return wanInfo.buildCommand(args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        List<Wan> wans = wanInfo.parseResponse(response);
        List<RawWan> rawWans = new ArrayList<>();
        for (Wan wan : wans) {
            rawWans.add(new RawWan(wan.getName(), wan.getServiceModel()));
        }
        // Because of the unchecked cast, callers must take the result as a List of RawWan; no WANs
        // give an empty list.
        return (V) rawWans;
    }
}
