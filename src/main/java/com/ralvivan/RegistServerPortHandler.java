/*
 * Writes the VoIP registrar port into the RegistrarServerPort attribute of the VoIPBasic_Common
 * node through TcapiSetHandler.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the SIP registrar's port.
 */
class RegistServerPortHandler extends TcapiSetHandler {
    RegistServerPortHandler() {
        super(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT, "VoIPBasic_Common", "RegistrarServerPort");
    }

    @Override
    protected String value(Object arg) {
        // arg must be a VoIP, or the cast throws ClassCastException; the port getter's result goes
        // through the base class's value conversion.
        return super.value(((VoIP) arg).getVoIPBasicRegistrarServerPort());
    }
}
