/*
 * An ActionHandler with a fixed prolinecmd format whose single %s takes the server address.
 */
package com.ralvivan;

/**
 * Has the ONU fetch and install its firmware from the TFTP server at an address.
 */
class TftpUpdateHandler extends ActionHandler {
    TftpUpdateHandler() {
        super(CommandId.EG_TFTP_UPDATE_VERSION, "prolinecmd upgrade tftp %s");
    }
}
