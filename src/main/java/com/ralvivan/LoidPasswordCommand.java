/*
 * Registers a command that sets the xPON LOID password and builds its command line from the
 * session's PON type.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class LoidPasswordCommand implements CommandHandler {
    @Override
    public void register(CommandExecutor commandExecutor) {
        // A null executor registers nothing.
        if (null != commandExecutor) {
            OnuCommand request = new OnuCommand();
            request.id = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal();
            request.name = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.toString();
            request.flags = 196608;
            request.timeout = 17000;
            request.handler = this;
            commandExecutor.addCommand(request);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        // Takes the first argument as the value, and an empty or null value throws. Example: with
        // an EPON session and "abc" the result is "prolinecmd eponloidpwd set abc"; any other PON
        // type gets the gpon prefix.
        String loid = (String) TextHelper.checkArgs(1, args)[0];
        if(TextUtils.isEmpty(loid)){
            throw new RuntimeException("没有找到设置的loid参数值");
        }
        OnuConst.PonType ponType = DeviceSession.getInstance().getPonType();
        return String.format("prolinecmd %sloidpwd set %s", ponType == OnuConst.PonType.EPON?"epon": "gpon", loid);
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return ResponseParser.parse(response);
    }
}
