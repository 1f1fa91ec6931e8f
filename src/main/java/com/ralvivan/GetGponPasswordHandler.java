/*
 * Binds G_GET_GPON_PASSWORD to a TcapiGetHandler on node GPON_ONU, attribute Password.
 */
package com.ralvivan;

/**
 * Reads the GPON password.
 */
class GetGponPasswordHandler extends TcapiGetHandler {
    GetGponPasswordHandler() {
        super(CommandId.G_GET_GPON_PASSWORD, "GPON_ONU", "Password");
    }
}
