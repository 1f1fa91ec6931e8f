/*
 * Builds the prolinecmd wanactive command for a Wan's index, registers it under the EG_SET_LANMODE
 * id, and turns the parsed reply into a Wan.ErrorNO.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class WanActiveCommand implements CommandHandler {
    @Override
    public void register(CommandExecutor executor) {
        if (executor != null) {
            final OnuCommand command                 = new OnuCommand();
            command.id = CommandId.EG_SET_LANMODE.ordinal();
            command.name = CommandId.EG_SET_LANMODE.toString();
            command.flags = 196608;
            command.timeout = 17000;
            // Nothing is registered when executor is null.
            command.handler = this;

            executor.addCommand(command);
        }
    }
    @Override
    public String buildCommand(Object... args) {
        // Uses the first element of what TextHelper.checkArgs(1, args) returns. A null Wan throws
        // IllegalStateException before any command is built.
        Wan wan = (Wan) TextHelper.checkArgs(1, args)[0];
        if (wan == null)
            throw new IllegalStateException();
        return String.format("prolinecmd wanactive ifindex %s", wan.getIndex());
    }
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // ResponseParser.parse must yield a Boolean here: true maps to Wan.ErrorNO.SUCCESS and
        // false to FAIL. Another type fails the cast with ClassCastException, and null fails with
        // NullPointerException on unboxing.
        return ((boolean)ResponseParser.parse(response)) ? (V)Wan.ErrorNO.SUCCESS : (V)Wan.ErrorNO.FAIL;
    }
}
