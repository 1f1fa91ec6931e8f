/*
 * Commits the VoIPAdvanced node after its attributes are set, through TcapiCommitHandler with a
 * fixed node.
 */
package com.ralvivan;

/**
 * Applies the advanced VoIP settings (the SIP domain).
 */
class VoipAdvancedCommitHandler extends TcapiCommitHandler {
    VoipAdvancedCommitHandler() {
        super(CommandId.EG_SET_VOIPADVANCED_COMMIT, "VoIPAdvanced");
    }
}
