/*
 * Registers the handler for CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF, which sends a fixed
 * command string and leaves reply parsing to ResponseParser.parse.
 */
package com.ralvivan;

import java.text.ParseException;

class Wan2LanOffCommand implements CommandHandler
{

    @Override
    public void register(CommandExecutor submitter)
    {
        if (submitter != null)
        {
            OnuCommand command = new OnuCommand();
            command.id = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal();
            command.name = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF
                    .toString();
            command.flags = 0x30000;
            command.timeout = 17000;
            command.handler = this;
            submitter.addCommand(command);
        }
    }

    @Override
    public <V> V parseResponse(String commandResult) throws ParseException
    {
        return ResponseParser.parse(commandResult);
    }

    @Override
    public String buildCommand(Object... args)
    {
        // args are ignored, so every call yields the same command text.
        return "sys wan2lan off";
    }

}
