/*
 * Registers the handler for CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT, builds a tcapi set
 * command from the port held in a VoIP argument, and leaves reply parsing to ResponseParser.parse.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoIPMgcPortCommand implements CommandHandler
{

    @Override
    public void register(CommandExecutor submitter)
    {
        if (submitter != null)
        {
            OnuCommand command = new OnuCommand();
            command.id = CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal();
            command.name = CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT
                    .toString();
            command.flags = 0x30000;
            command.timeout = 17000;
            command.handler = this;
            submitter.addCommand(command);
        }
    }

    @Override
    public String buildCommand(Object... args)
    {
        // The VoIP is taken from the first element returned by TextHelper.checkArgs(1, args). A
        // null one throws IllegalStateException.
        Object[] arguments = TextHelper.checkArgs(1, args);
        // An argument that is not a VoIP fails here with a ClassCastException.
        VoIP voip = (VoIP) arguments[0];
        if (voip == null)
            throw new IllegalStateException();

        // For a port of 5000 the result is "tcapi set VoIPH248_Common SBMediaGatewayControlerPort
        // 5000"; the %d conversion needs an integral value from the getter.
        return String.format(
                "tcapi set VoIPH248_Common SBMediaGatewayControlerPort %d",
                voip.getVoIPH248SBMGControlerPort());
    }

    @Override
    public <V> V parseResponse(String commandResult) throws ParseException
    {
        return ResponseParser.parse(commandResult);
    }
}
