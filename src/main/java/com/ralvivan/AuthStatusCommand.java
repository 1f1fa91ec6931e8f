package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

/**
 * Asks for the common PON status and maps the phyStatus and trafficStatus lines to a registration
 * and authentication state.
 */
class AuthStatusCommand implements CommandHandler {
    @Override
    public void submit(CommandExecutor pExecutor) {
        if (pExecutor != null) {
            CommandRequest lRequest = new CommandRequestImpl();
            lRequest.type = AuthCommandType.E_GET_AUTHSTATUS.ordinal();
            lRequest.name = AuthCommandType.E_GET_AUTHSTATUS.toString();
            lRequest.flags = 196608;
            lRequest.timeout = 1000 * 17;
            lRequest.timeout = 1000 * 17;
            lRequest.handler = this;

            pExecutor.execute(lRequest);
        }
    }

    @Override
    public <V> V parseAuthStatus(String pResult) throws ParseException {
        final EponAuthStatus status = new EponAuthStatus();
        status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);

        String lPhyStatus = "down";
        String lTrafficStatus = "down";

        if (TextUtils.isEmpty(pResult))
            throw new ParseException("命令没有返回", 0);

        String lLines[] = pResult.split("\r\n");

        for (String lLine : lLines) {
            if (!TextUtils.isEmpty(lLine)) {
                if (lLine.contains("phyStatus")) {
                    lPhyStatus = TextHelper.substringAfter(lLine, "=");
                } else if (lLine.contains("trafficStatus")) {
                    lTrafficStatus = TextHelper.substringAfter(lLine, "=");
                }
            }
        }

        // "down" is tested before "up", so a value containing both counts as down. Physical up
        // with traffic neither up nor down keeps the initial unregistered state.
        if (!lPhyStatus.contains("down")) {
            if (lPhyStatus.contains("up")) {
                if (lTrafficStatus.contains("down")) {
                    status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);

                } else if (lTrafficStatus.contains("up")) {
                    status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                }
            }
        } else {
            status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        }

        return (V) status;
    }

    @Override
    public String getCommand(Object... args) {

        return "tcapi show XPON_Common";
    }
}
