/*
 * Registers a command that sends save and passes the reply, together with the expected text config
 * saved, to ResponseUtils.checkResult.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * 配置保存指令
 */
class SaveDbCommand implements CommandHandler {

    @Override
    public void register(CommandExecutor executor) {
        if (executor != null) {
            OnuCommand command = new OnuCommand();
            command.id = CommandId.EG_SET_SAVE_DB.ordinal();
            command.name = CommandId.EG_SET_SAVE_DB.toString();
            command.flags = 0x00030000;//类型
            command.timeout = 17000;
            command.handler = this;
            executor.addCommand(command);
        }
    }

    @Override
    public <V> V parseResponse(String dataRaw) throws ParseException {
        // There is no empty-reply check here; a null or empty reply goes straight to checkResult.
        return ResponseUtils.checkResult(dataRaw, "config saved");
    }

    @Override
    public String buildCommand(Object... params) {
        return "save";
    }
}
