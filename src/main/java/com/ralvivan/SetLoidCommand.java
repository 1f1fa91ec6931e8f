/*
 * Builds the shell command that sets the ONU's LOID. register adds an OnuCommand, identified by
 * the enum constant's ordinal and name, with this object as its handler. buildCommand reads the
 * LOID from the first argument, refuses a null or empty value, and picks the epon or gpon prefix
 * from the session's PON type. parseResponse hands the reply to ResponseParser.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class SetLoidCommand implements CommandHandler {
    @Override
    public void register(CommandExecutor executor) {
        if (executor == null) return;
        OnuCommand commandRequest = new OnuCommand();
        commandRequest.id = CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal();
        commandRequest.name = CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.toString();
        commandRequest.flags = 0x30000;
        commandRequest.timeout = 17000;
        commandRequest.handler = this;
        executor.addCommand(commandRequest);
    }

    @Override
    public String buildCommand(Object... p1) {
        p1 = TextHelper.checkArgs(1, p1);
        String loid = (String) p1[0];
        if (TextUtils.isEmpty(loid))
            throw new RuntimeException("没有找到设置的loid参数值");
        String head = DeviceSession.getInstance().getPonType() == OnuConst.PonType.EPON ? "epon" : "gpon";
        return String.format("prolinecmd %sloid set %s", head, shellQuote(loid));
    }

    static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each inner quote into '\'' (close, escaped
        // quote, reopen), so a shell reads it as one literal word; for example, it's becomes
        // 'it'\''s'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parseResponse(String str_res) throws ParseException {
        return ResponseParser.parse(str_res);
    }
}
