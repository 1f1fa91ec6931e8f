/*
 * Binds EG_SET_VOIDH248_COMMIT to a TcapiCommitHandler for the VoIPH248 node.
 */
package com.ralvivan;

/**
 * Applies the H.248 settings.
 */
class H248CommitHandler extends TcapiCommitHandler {
    H248CommitHandler() {
        super(CommandId.EG_SET_VOIDH248_COMMIT, "VoIPH248");
    }
}
