/*
 * Registers a command that reads one LOID authentication-state parameter through mdm getpv and
 * maps its numeric value to a LoidAuthStatus.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * LOID注册查询指令
 */
class LoidAuthQuery implements CommandHandler {
    @Override
    public void register(CommandExecutor executor) {
        if (executor != null) {
            OnuCommand command = new OnuCommand();
            command.id = CommandId.G_GET_LOID_AUTH.ordinal();
            command.name = CommandId.G_GET_LOID_AUTH.toString();
            command.flags = 0x00010000;//类型
            command.timeout = 17000;
            command.handler = this;
            executor.addCommand(command);
        }
    }

    @Override
    public <V> V parseResponse(String dataRaw) throws ParseException {
        if (!TextUtils.isEmpty(dataRaw)) {

            LoidAuthStatus status = new LoidAuthStatus();
            status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
            String[] items = dataRaw.split("\r\n");
            for (String item : items) {
                // Only the first line containing Param value= counts; the method returns from
                // inside the loop, so later lines are ignored.
                if (!TextUtils.isEmpty(item) && item.contains("Param value=")) {
                    String data = ResponseUtils.getValueAfter(item, "=");
                    // A value that is not an integer throws NumberFormatException here, not
                    // ParseException.
                    int valueType = Integer.parseInt(data);
                    // Codes 0 to 5 map to distinct states, with 1 the only success; any other
                    // integer falls back to FAIL_AUTH_INIT, the same state as 0. Example: a line
                    // ending in =3 yields FAIL_AUTH_PASSWORD_ERROR.
                    switch (valueType) {
                        case 0:
                            status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                            break;
                        case 1:
                            status.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                            break;
                        case 2:
                            status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                            break;
                        case 3:
                            status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                            break;
                        case 4:
                            status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                            break;
                        case 5:
                            status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_REGISTER_COMPLETE);
                            break;
                        default:
                            status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                            break;
                    }
                    return (V) status;
                }
            }

        }
        // Reached for a null or empty reply, or for one with no Param value= line.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates";
    }


}
