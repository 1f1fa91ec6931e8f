/*
 * Command handler that sets the VoIP advanced SIP domain. register adds it to a CommandExecutor
 * under EG_SET_VOIPADVANCED_SIPDOMAIN. buildCommand turns a VoIP bean into a tcapi command line,
 * and parseResponse leaves the reply to ResponseParser.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoIpSipDomainCommand implements CommandHandler {
    /**
     * 提交命令
     */
    @Override
    public void register(CommandExecutor commandExecutor) {
        // A null executor is ignored silently and nothing is registered.
        if (commandExecutor != null) {
            final OnuCommand onuCommand = new OnuCommand();
            // The enum ordinal and name serve as the command's id and name, so reordering
            // CommandId changes the id.
            onuCommand.id = CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal();
            onuCommand.name = CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.toString();
            onuCommand.flags = 196608;
            onuCommand.timeout = 17000;
            onuCommand.handler = this;
            commandExecutor.addCommand(onuCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        // Takes the first element of what TextHelper.checkArgs returns for an expected count of
        // one; a null bean fails with IllegalStateException.
        final VoIP voIP = (VoIP) TextHelper.checkArgs(1, args)[0];
        if (voIP == null)
            throw new IllegalStateException();

        String sipDomain = voIP.getVoIPAdvancedSIPDomain();

        // tcapi set VoIPAdvanced_Common SIPDomain %s
        final String command = String.format("tcapi set VoIPAdvanced_Common SIPDomain %s", sipDomain);

        return command;
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return ResponseParser.parse(response);
    }

}
