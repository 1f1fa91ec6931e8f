/*
 * Keeps the mdm getpv command for the given path but parses the output with LoidAuthQuery, so the
 * result type and the parse errors are LoidAuthQuery's.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Reads the state of the LOID's authentication at the OLT from a parameter other than the GPON
 * one, in the codes LoidAuthQuery reads.
 */
class MdmLoidAuthHandler extends MdmGetHandler {
    /**
     * One instance per handler, reused for every response.
     */
    private final LoidAuthQuery query = new LoidAuthQuery();

    MdmLoidAuthHandler(CommandId id, String path) {
        super(id, path);
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return query.parseResponse(response);
    }
}
