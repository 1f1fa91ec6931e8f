/*
 * Binds EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD to field conReqPassword of node Cwmp_Entry,
 * through TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Sets the password the ACS's connection requests must give.
 */
class SetRequestPasswordHandler extends TcapiSetHandler {
    SetRequestPasswordHandler() {
        super(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD, "Cwmp_Entry", "conReqPassword");
    }
}
