package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * 心跳信息
 */
class HeartbeatCommand implements CommandHandler {
    /**
     * Sends a bare carriage return with a 1000 timeout, much shorter than the 17000 used by other
     * commands, so a missing reply is noticed quickly.
     */
    @Override
    public void execute(CommandExecutor executor) {
        if (executor != null) {
            OnuCommand command = new DeviceCommandRequest();
            command.commandId = OnuCommandId.EG_HEARTBEAT.ordinal();
            command.commandName = OnuCommandId.EG_HEARTBEAT.toString();
            command.commandType = 0x00030000;//类型
            command.handler = this;
            command.timeout = 1000;
            executor.addCommand(command);
        }
    }

    @Override
    public <V> V parseResponse(String dataRaw) throws ParseException {
        // An empty reply means the heartbeat failed and gives FALSE instead of throwing.
        if (TextUtils.isEmpty(dataRaw))
            return (V) Boolean.FALSE;
        return JsonUtils.parseResult(dataRaw);
    }

    @Override
    public String getCommandName(Object... params) {
        return "\r";
    }
}
