/*
 * Writes the VoIP bean's physical termination id to PhysicalTermID on VoIPH248_Entry0.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Sets the line's physical termination id.
 */
class H248PhysicalTermIdHandler extends TcapiSetHandler {
    H248PhysicalTermIdHandler() {
        super(CommandId.EG_SET_VOIDH248_PHYSICALTERMID, "VoIPH248_Entry0", "PhysicalTermID");
    }

    @Override
    protected String value(Object arg) {
        // Takes a VoIP argument and hands only its physical termination id on.
        return super.value(((VoIP) arg).getVoIPH248PhysicalTermID());
    }
}
