/*
 * Writes the VoIP bean's controller to MediaGatewayControler on VoIPH248_Common.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the H.248 media gateway controller.
 */
class H248MgControllerHandler extends TcapiSetHandler {
    H248MgControllerHandler() {
        super(CommandId.EG_SET_VOIPH248_MGCONTROLER, "VoIPH248_Common", "MediaGatewayControler");
    }

    @Override
    protected String value(Object arg) {
        // Takes a VoIP argument and hands only its controller to the base value.
        return super.value(((VoIP) arg).getVoIPH248MGControler());
    }
}
