/*
 * Binds EG_GET_GEMPORT to a TcapiGetHandler on node GPON_ONU, attribute Gemports.
 */
package com.ralvivan;

/**
 * Reads the GEM ports of the GPON link.
 */
class GemPortHandler extends TcapiGetHandler {
    GemPortHandler() {
        super(CommandId.EG_GET_GEMPORT, "GPON_ONU", "Gemports");
    }
}
