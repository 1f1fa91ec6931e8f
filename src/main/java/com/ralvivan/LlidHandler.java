/*
 * Asks TcapiGetHandler for the LLID entry under EPON_ONU, tagged with EG_GET_LLID.
 */
package com.ralvivan;

/**
 * Reads the LLIDs of the EPON link.
 */
class LlidHandler extends TcapiGetHandler {
    LlidHandler() {
        super(CommandId.EG_GET_LLID, "EPON_ONU", "LLID");
    }
}
