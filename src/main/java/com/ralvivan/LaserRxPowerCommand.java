/*
 * Sends "laser power --rxread" and parses the reply with LaserTxPowerCommand's parser.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Reads the received optical power, in the reply LaserTxPowerCommand reads: "NA" without light.
 */
class LaserRxPowerCommand extends BaseCommandHandler {
    private final LaserTxPowerCommand tx = new LaserTxPowerCommand();

    LaserRxPowerCommand() {
        super(CommandId.EG_GET_LASER_RX);
    }

    @Override
    public String buildCommand(Object... args) {
        return "laser power --rxread";
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // Because the parser is shared, rx and tx replies must keep one format; a ParseException
        // from it passes straight through.
        return tx.parseResponse(response);
    }
}
