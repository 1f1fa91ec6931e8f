/*
 * Binds EG_SET_CMCC_GPON_ONU_PASSWORD to field AuthPassword of node GPON_ONU, through
 * TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Sets the ONU's auth password of the CMCC firmware.
 */
class SetAuthPasswordHandler extends TcapiSetHandler {
    SetAuthPasswordHandler() {
        super(CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD, "GPON_ONU", "AuthPassword");
    }
}
