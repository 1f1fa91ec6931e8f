/*
 * Binds EG_SET_TR069ACS_USERNAME to field acsUserName of node Cwmp_Entry; TcapiSetHandler does the
 * rest.
 */
package com.ralvivan;

/**
 * Sets the user name the TR-069 client logs in to the ACS with.
 */
class SetAcsUsernameHandler extends TcapiSetHandler {
    SetAcsUsernameHandler() {
        super(CommandId.EG_SET_TR069ACS_USERNAME, "Cwmp_Entry", "acsUserName");
    }
}
