/*
 * Registers itself under the EG_SET_VOIPH248_MGPORT id and builds the command that sets the
 * VoIPH248_Common MediaGatewayPort value from a VoIP bean; reply parsing is left to
 * ResponseParser.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoipMgPortCommand implements CommandHandler {
    @Override
    public void register(CommandExecutor executor) {
        if (executor != null) {
            final OnuCommand command                 = new OnuCommand();
            command.id = CommandId.EG_SET_VOIPH248_MGPORT.ordinal();
            command.name = CommandId.EG_SET_VOIPH248_MGPORT.toString();
            command.flags = 196608;
            command.timeout = 17000;
            command.handler = this;

            executor.addCommand(command);
        }
    }
    @Override
    public String buildCommand(Object... args) {
        VoIP voIP = (VoIP) TextHelper.checkArgs(1, args)[0];
        if (voIP == null)
            throw new IllegalStateException();

        // The port is formatted with %d, so getVoIPH248MGPort must return an integral type or
        // String.format throws.
        return String.format("tcapi set VoIPH248_Common MediaGatewayPort %d", voIP.getVoIPH248MGPort());
    }
    @Override
    public <V> V parseResponse(String response) throws ParseException {
          return ResponseParser.parse(response);
    }
}
