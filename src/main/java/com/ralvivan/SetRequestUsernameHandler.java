/*
 * Binds EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME to field conReqUserName of node Cwmp_Entry,
 * through TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Sets the user name the ACS's connection requests must give.
 */
class SetRequestUsernameHandler extends TcapiSetHandler {
    SetRequestUsernameHandler() {
        super(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME, "Cwmp_Entry", "conReqUserName");
    }
}
