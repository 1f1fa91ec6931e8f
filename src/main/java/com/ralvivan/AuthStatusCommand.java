/*
 * Sends the XPON status query through the command executor and turns its text reply into an
 * EponAuthStatus. register adds one OnuCommand whose handler is this object. buildCommand returns
 * the same shell command whatever arguments it gets. parseResponse reads the phyStatus and
 * trafficStatus lines of the reply and maps them to a registration and authentication state.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class AuthStatusCommand implements CommandHandler {
    @Override
    public void register(CommandExecutor pExecutor) {
        if (pExecutor != null) {
            OnuCommand lRequest = new OnuCommand();
            lRequest.id = CommandId.E_GET_AUTHSTATUS.ordinal();
            lRequest.name = CommandId.E_GET_AUTHSTATUS.toString();
            lRequest.flags = 196608;
            lRequest.timeout = 1000 * 17;
            lRequest.timeout = 1000 * 17;
            lRequest.handler = this;

            pExecutor.addCommand(lRequest);
        }
    }

    @Override
    public <V> V parseResponse(String pResult) throws ParseException {
        final EponAuthStatus status = new EponAuthStatus();
        status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);

        String lPhyStatus = "down";
        String lTrafficStatus = "down";

        // A null or empty reply is rejected at offset 0 before any parsing.
        if (TextUtils.isEmpty(pResult))
            throw new ParseException("命令没有返回", 0);

        // Lines are split on CRLF only; a later line with the same key overwrites the value taken
        // from an earlier one.
        String lLines[] = pResult.split("\r\n");

        for (String lLine : lLines) {
            if (!TextUtils.isEmpty(lLine)) {
                if (lLine.contains("phyStatus")) {
                    lPhyStatus = ResponseUtils.getValueAfter(lLine, "=");
                } else if (lLine.contains("trafficStatus")) {
                    lTrafficStatus = ResponseUtils.getValueAfter(lLine, "=");
                }
            }
        }

        // Missing keys keep the "down" default. Example: phyStatus=up with trafficStatus=down
        // gives ONU_REGISTERED_UNAUTHENTICATED, and both up gives ONU_REGISTERED_AUTHENTICATED.
        // Any other phy value keeps the initial unregistered state.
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

        // Unchecked cast: the caller's V must accept EponAuthStatus, or its assignment throws
        // ClassCastException.
        return (V) status;
    }

    @Override
    public String buildCommand(Object... args) {

        return "tcapi show XPON_Common";
    }
}
