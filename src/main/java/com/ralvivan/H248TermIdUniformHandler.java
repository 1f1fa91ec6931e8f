/*
 * Writes the VoIP bean's uniform flag to EphemeralTermIDUniform on VoIPH248_Common.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets whether the ephemeral termination ids are uniform.
 */
class H248TermIdUniformHandler extends TcapiSetHandler {
    H248TermIdUniformHandler() {
        super(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM, "VoIPH248_Common", "EphemeralTermIDUniform");
    }

    @Override
    protected String value(Object arg) {
        // Passes a boolean; H248CommonHandler reads the node back as true only for "1".
        return super.value(((VoIP) arg).isVoIPH248EphemeralTermIDUniform());
    }
}
