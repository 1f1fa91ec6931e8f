/*
 * Sends one fixed command and ignores any arguments. It hands the reply to its own
 * WanStatisticsCommand, whose parser turns ponstats output into the same result as ponwanstats.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The WAN statistics of firmware older than 2017-06-30, whose counters come from ponstats, in
 * the format of ponwanstats (WanStatisticsCommand).
 */
class PonRtxStaticHandler extends BaseCommandHandler {
    private final WanStatisticsCommand statistics = new WanStatisticsCommand();

    PonRtxStaticHandler() {
        super(CommandId.EG_GET_PON_RTX_STATIC);
    }

    @Override
    public String buildCommand(Object... args) {
        return "ponmgr system get ponstats";
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return statistics.parseResponse(response);
    }
}
