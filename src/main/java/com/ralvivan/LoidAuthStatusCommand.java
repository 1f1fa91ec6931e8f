/*
 * Registers, builds and parses the device command that reports LOID authentication status.
 * register adds an OnuCommand that points back to this handler, buildCommand picks an EPON or GPON
 * tcapi query from the session's PON type, and parseResponse maps the reply's AuthStatus and
 * ErrorCode lines onto a LoidAuthStatus.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.DebugLog;

import java.text.ParseException;

class LoidAuthStatusCommand implements CommandHandler
{
    private final String tag = LoidAuthStatusCommand.class.getName().toString();

    @Override
    public void register(CommandExecutor submitter)
    {
        if (submitter != null)
        {
            OnuCommand command = new OnuCommand();
            // The id is the enum ordinal, so reordering CommandId constants changes the id this
            // command is registered under.
            command.id = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal();
            command.name = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.toString();
            command.flags = 0x30000;
            command.timeout = 17000;
            command.timeout = 17000;
            command.handler = this;
            submitter.addCommand(command);
        }
    }

    @Override
    public String buildCommand(Object... args)
    {
        String pon;
        // Any PON type other than EPON falls through to the GPON query.
        if (DeviceSession.getInstance().getPonType() == OnuConst.PonType.EPON)
        {
            pon = "EPON";
        }
        else
        {
            pon = "GPON";
        }
        DebugLog.log(tag, String.format("tcapi show %s_LOIDAuth", pon));
        return String.format("tcapi show %s_LOIDAuth", pon);
    }

    @Override
    public <V> V parseResponse(String commandResult) throws ParseException
    {
        LoidAuthStatus status = new LoidAuthStatus();
        // Kept across loop iterations so a later ErrorCode line can refine the result of the
        // AuthStatus line read before it.
        String authstatus = "";

        if (TextUtils.isEmpty(commandResult))
        {
            // A null or empty reply throws ParseException at offset 0.
            throw new ParseException("命令没有返回", 0);
        }

        String[] result = commandResult.split("\r\n");
        // A reply of only "\r\n" splits into an empty array, so a LoidAuthStatus with no status
        // set is returned.
        if ((result == null || result.length <= 0))
        {
            return (V) status;
        }
        for (String s : result)
        {
            if (s.contains("AuthStatus"))
            {
                authstatus = ResponseUtils.getValueAfter(s, "=");
                // The checks use contains in the order 0 to 4, so the first digit found wins: a
                // value such as "10" matches "0" and gives FAIL_AUTH_INIT. A value with none of
                // these digits leaves the status unchanged.
                if (authstatus.contains("0"))
                {
                    status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                }
                else if (authstatus.contains("1"))
                {
                    status.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                }
                else if (authstatus.contains("2"))
                {
                    // Status 2 depends on the PON type: EPON maps to FAIL and GPON to
                    // FAIL_AUTH_LOID_NOT_EXIST, and a following ErrorCode line may override
                    // either.
                    if (DeviceSession.getInstance().getPonType() == OnuConst.PonType.EPON)
                    {
                        status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
                    }
                    else
                    {
                        status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                    }
                }
                else if (authstatus.contains("3"))
                {
                    status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                }
                else if (authstatus.contains("4"))
                {
                    status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                }
            }
            else if (s.contains("ErrorCode"))
            {
                String loidAuthErrorCode = ResponseUtils.getValueAfter(s, "=");
                // ErrorCode only counts after an AuthStatus value containing 2; for example
                // AuthStatus=2 followed by ErrorCode=3 ends as FAIL_AUTH_LOID_CONFLICT, while an
                // ErrorCode line before any AuthStatus line is ignored.
                if (authstatus.contains("2"))
                {
                    if (loidAuthErrorCode.contains("1"))
                    {
                        status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                    }
                    else if (loidAuthErrorCode.contains("2"))
                    {
                        status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                    }
                    else if (loidAuthErrorCode.contains("3"))
                    {
                        status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                    }
                }
            }
        }
        return (V) status;
    }

}
