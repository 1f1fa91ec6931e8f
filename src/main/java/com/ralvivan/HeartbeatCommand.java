/*
 * Registers a heartbeat command whose request is a lone carriage return and turns its reply into a
 * result.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * 心跳信息
 */
class HeartbeatCommand implements CommandHandler {
    @Override
    public void register(CommandExecutor executor) {
        if (executor != null) {
            OnuCommand command = new OnuCommand();
            command.id = CommandId.EG_HEARTBEAT.ordinal();
            command.name = CommandId.EG_HEARTBEAT.toString();
            command.flags = 0x00030000;//类型
            command.handler = this;
            // A shorter timeout than the 17000 used by the other command handlers here.
            command.timeout = 1000;
            executor.addCommand(command);
        }
    }

    @Override
    public <V> V parseResponse(String dataRaw) throws ParseException {
        // A null or empty reply yields Boolean.FALSE rather than an exception; any other reply
        // goes to ResponseParser.
        if (TextUtils.isEmpty(dataRaw))
            return (V) Boolean.FALSE;
        return ResponseParser.parse(dataRaw);
    }

    @Override
    public String buildCommand(Object... params) {
        return "\r";
    }
}
