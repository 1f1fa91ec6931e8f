/*
 * Pairs the GPON commit command id with the GPON_ONU node.
 */
package com.ralvivan;

/**
 * Applies the GPON settings.
 */
class CommitGponOnuHandler extends TcapiCommitHandler {
    CommitGponOnuHandler() {
        super(CommandId.EG_SET_COMMIT_GPON_ONU, "GPON_ONU");
    }
}
