/*
 * Writes the VoIP bean's controller port to MediaGatewayControlerPort on VoIPH248_Common.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the H.248 media gateway controller's port.
 */
class H248MgControllerPortHandler extends TcapiSetHandler {
    H248MgControllerPortHandler() {
        super(CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT, "VoIPH248_Common", "MediaGatewayControlerPort");
    }

    @Override
    protected String value(Object arg) {
        // Passes the bean's port as it is; the base value decides its text form.
        return super.value(((VoIP) arg).getVoIPH248MGControlerPort());
    }
}
