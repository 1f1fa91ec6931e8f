/*
 * Writes the VoIP registrar server into the RegistrarServer attribute of the VoIPBasic_Common node
 * through TcapiSetHandler.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the SIP registrar.
 */
class RegistServerHandler extends TcapiSetHandler {
    RegistServerHandler() {
        super(CommandId.EG_SET_VOIPBASIC_REGISTSERVER, "VoIPBasic_Common", "RegistrarServer");
    }

    @Override
    protected String value(Object arg) {
        // arg must be a VoIP, or the cast throws ClassCastException; the getter's result goes
        // through the base class's value conversion.
        return super.value(((VoIP) arg).getVoIPBasicRegistrarServer());
    }
}
