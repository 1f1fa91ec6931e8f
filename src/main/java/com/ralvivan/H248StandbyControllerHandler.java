/*
 * Writes the VoIP bean's standby controller to SBMediaGatewayControler on VoIPH248_Common.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the standby H.248 media gateway controller.
 */
class H248StandbyControllerHandler extends TcapiSetHandler {
    H248StandbyControllerHandler() {
        super(CommandId.EG_SET_VOIPH248_SBMGCONTROLER, "VoIPH248_Common", "SBMediaGatewayControler");
    }

    @Override
    protected String value(Object arg) {
        // Takes a VoIP argument and hands only the standby controller on.
        return super.value(((VoIP) arg).getVoIPH248SBMGControler());
    }
}
