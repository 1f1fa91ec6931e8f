/*
 * Binds EG_GET_CMCC_GPON_ONU_PASSWORD to a TcapiGetHandler on node GPON_ONU, attribute
 * AuthPassword.
 */
package com.ralvivan;

/**
 * Reads the ONU's auth password of the CMCC firmware.
 */
class GetAuthPasswordHandler extends TcapiGetHandler {
    GetAuthPasswordHandler() {
        super(CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD, "GPON_ONU", "AuthPassword");
    }
}
