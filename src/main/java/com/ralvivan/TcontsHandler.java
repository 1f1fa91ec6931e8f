/*
 * Returns the trimmed first line of tcapi get GPON_ONU Tconts as text, without parsing it.
 */
package com.ralvivan;

/**
 * Reads the T-CONTs of the GPON link.
 */
class TcontsHandler extends TcapiGetHandler {
    TcontsHandler() {
        super(CommandId.EG_GET_TCONTS, "GPON_ONU", "Tconts");
    }
}
