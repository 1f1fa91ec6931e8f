/*
 * Binds EG_SET_ITMSCONFIG_COMMIT to a TcapiCommitHandler for the Cwmp_Entry node.
 */
package com.ralvivan;

/**
 * Applies the TR-069 client's settings.
 */
class ItmsConfigCommitHandler extends TcapiCommitHandler {
    ItmsConfigCommitHandler() {
        super(CommandId.EG_SET_ITMSCONFIG_COMMIT, "Cwmp_Entry");
    }
}
