/*
 * Registers a command that runs tcapi show DeviceInfo and reads the manufacturer, model, software
 * version and hardware version lines of its reply into an ItmsAuthInfo.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;

class ItmsAuthInfoQuery implements CommandHandler {
    @Override
    public void register(CommandExecutor executor) {
        if (executor != null) {
            OnuCommand command = new OnuCommand();
            command.id = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal();
            command.name = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.toString();
            command.flags = 0x00030000;//类型
            command.timeout = 17000;
            command.handler = this;
            executor.addCommand(command);
        }
    }


    @Override
    public <V> V parseResponse(String dataRaw) throws ParseException {
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        if (!TextUtils.isEmpty(dataRaw)) {

            // Lines are split on CRLF and tested by substring in the order below, so a line
            // matching several keys fills only the first, and lines matching none are ignored.
            // Keys absent from the reply leave their fields unset. Example: a line ModelName=X
            // sets modelName from the text after the equals sign.
            String[] items = dataRaw.split("\r\n");
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    if (item.contains("Manufacturer=")) {
                        itmsAuthInfo.manufacturerOUI = ResponseUtils.getValueAfter(item, "=");
                    } else if (item.contains("ModelName=")) {
                        itmsAuthInfo.modelName = ResponseUtils.getValueAfter(item, "=");
                    } else if (item.contains("CustomerSWVersion=")) {
                        itmsAuthInfo.softwareVersion = ResponseUtils.getValueAfter(item, "=");
                    } else if (item.contains("CustomerHWVersion=")) {
                        itmsAuthInfo.hardwareVersion = ResponseUtils.getValueAfter(item, "=");
                    }
                }
            }

        } else {
            // A null or empty reply is an error here, whereas the heartbeat handler returns FALSE
            // for it.
            throw new ParseException("命令没有返回", 0);
        }
        return (V) itmsAuthInfo;
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show DeviceInfo";
    }
}
