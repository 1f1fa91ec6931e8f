/*
 * Binds EG_SET_TR069ACS_URL to node Cwmp_Entry, field acsUrl, through TcapiSetHandler.
 */
package com.ralvivan;

/**
 * Sets the ACS URL of the ONU's TR-069 client.
 */
class SetAcsUrlHandler extends TcapiSetHandler {
    SetAcsUrlHandler() {
        super(CommandId.EG_SET_TR069ACS_URL, "Cwmp_Entry", "acsUrl");
    }
}
