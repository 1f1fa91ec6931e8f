/*
 * Commits the VoIPBasic node through TcapiCommitHandler once its attributes are set.
 */
package com.ralvivan;

/**
 * Applies the basic VoIP (SIP) settings.
 */
class VoipBasicCommitHandler extends TcapiCommitHandler {
    VoipBasicCommitHandler() {
        super(CommandId.EG_SET_VOIPBASIC_COMMIT, "VoIPBasic");
    }
}
