/*
 * Binds EG_GET_VOIPH248_LINE_STATUS to a TcapiGetHandler on node InfoVoIPH248_Entry0, attribute
 * LineStatus.
 */
package com.ralvivan;

/**
 * Reads the state of the H.248 line.
 */
class H248LineStatusHandler extends TcapiGetHandler {
    H248LineStatusHandler() {
        super(CommandId.EG_GET_VOIPH248_LINE_STATUS, "InfoVoIPH248_Entry0", "LineStatus");
    }
}
