package com.ralvivan;

import java.text.ParseException;

/**
 * 配置保存指令
 */
class SaveDbCommand implements CommandHandler {

    /**
     * Queues the save-configuration request; nothing is queued when no executor is given.
     */
    @Override
    public void execute(CommandExecutor executor) {
        if (executor != null) {
            OnuCommand command = new ConfigCommandRequest();
            command.commandId = CommandCode.EG_SET_SAVE_DB.ordinal();
            command.commandName = CommandCode.EG_SET_SAVE_DB.toString();
            command.commandType = 0x00030000;//类型
            command.timeout = 17000;
            command.handler = this;
            executor.addCommand(command);
        }
    }

    @Override
    public <V> V parseResponse(String dataRaw) throws ParseException {
        // Success is decided by ResponseUtils.checkResult looking for the text "config saved" in
        // the reply.
        return ResponseUtils.checkResult(dataRaw, "config saved");
    }

    @Override
    public String getCommandName(Object... params) {
        return "save";
    }
}
