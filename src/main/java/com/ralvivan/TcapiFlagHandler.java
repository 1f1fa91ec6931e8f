/*
 * Turns the value a tcapi get prints into a Boolean by comparing it with the text that stands for
 * on.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Reads an on/off attribute of the ONU's config: TRUE when it holds the value that means on.
 */
class TcapiFlagHandler extends TcapiGetHandler {
    private final String on;

    TcapiFlagHandler(CommandId id, String node, String attribute, String on) {
        super(id, node, attribute);
        this.on = on;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // The comparison is exact after trimming, so "1 " counts as on but "01" does not; an empty
        // reply throws rather than giving FALSE.
        return (V) Boolean.valueOf(on.equals(TextHelper.firstLine(response)));
    }
}
