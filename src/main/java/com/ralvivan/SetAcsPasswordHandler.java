/*
 * Binds EG_SET_TR069ACS_PASSWORD to field acsPassword of node Cwmp_Entry; TcapiSetHandler does the
 * rest.
 */
package com.ralvivan;

/**
 * Sets the password the TR-069 client logs in to the ACS with.
 */
class SetAcsPasswordHandler extends TcapiSetHandler {
    SetAcsPasswordHandler() {
        super(CommandId.EG_SET_TR069ACS_PASSWORD, "Cwmp_Entry", "acsPassword");
    }
}
