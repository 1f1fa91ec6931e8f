package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Locale;

public final class WpsEnableCommand implements CommandHandler {
    @Override
    public String buildCommand(Object... params) {
        boolean enable = (Boolean) TextHelper.requireParams(1, params)[0];
        String value = enable ? "1" : "0";
        return String.format(Locale.ENGLISH, "prolinecmd wpsenable set %s", value);
    }

    @Override
    public <V> V parseResult(String command) throws ParseException {
        return TextUtils.isEmpty(command) ? TextHelper.<V>emptyResult() : ResponseParser.parseSetResult(command);
    }

    @Override
    public void submit(CommandExecutor controller) {
        if (null != controller) {
            CommandRequest request = new CommandRequestImpl();
            request.commandId = AuthCommandType.EG_WLAN_WPS_ENABLE_SET.ordinal();
            request.commandName = AuthCommandType.EG_WLAN_WPS_ENABLE_SET.toString();
            request.flags = 196608;
            request.timeout = 17000;
            request.handler = this;
            controller.execute(request);
        }
    }
}
