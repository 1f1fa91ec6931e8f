/*
 * Writes the VoIP bean's first ephemeral termination id to EphemeralTermIDNum on VoIPH248_Common.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the first ephemeral termination id.
 */
class H248TermIdNumHandler extends TcapiSetHandler {
    H248TermIdNumHandler() {
        super(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM, "VoIPH248_Common", "EphemeralTermIDNum");
    }

    @Override
    protected String value(Object arg) {
        // Passes the number as it is; the base value turns it into text.
        return super.value(((VoIP) arg).getVoIPH248EphemeralTermIDNum());
    }
}
