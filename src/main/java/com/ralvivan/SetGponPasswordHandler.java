/*
 * Binds G_SET_GPON_PASSWORD to node GPON_ONU, field Password, through TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Sets the GPON password.
 */
class SetGponPasswordHandler extends TcapiSetHandler {
    SetGponPasswordHandler() {
        super(CommandId.G_SET_GPON_PASSWORD, "GPON_ONU", "Password");
    }
}
