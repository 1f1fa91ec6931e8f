/*
 * Runs mdm getpv for one fixed path and passes the text of the first "Param value=" line through
 * value. Subclasses override value to turn that text into a number, a state or a bean.
 * buildCommand ignores its arguments. The path constants are object prefixes shared by the
 * handlers here; those ending in a dot are objects, and the others are extended with a parameter
 * name.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * Reads one parameter of the ONU's data model (mdm getpv PATH), which the ONU prints as a
 * "Param name=PATH" line and a "Param value=VALUE" line: the value as text.
 */
class MdmGetHandler extends BaseCommandHandler {
    static final String DEVICE_INFO = "InternetGatewayDevice.DeviceInfo.";
    static final String MANAGEMENT_SERVER = "InternetGatewayDevice.ManagementServer.";
    static final String ONT = "InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.OntG.";
    static final String LOID = "InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.";
    static final String PON = "InternetGatewayDevice.WANDevice.1.X_PonInterfaceConfig.";
    static final String WAN = "InternetGatewayDevice.WANDevice.1.WANConnectionDevice.";
    private final String path;

    MdmGetHandler(CommandId id, String path) {
        super(id);
        this.path = path;
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv " + path;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Output is split on CRLF. Only the first value line counts, and its name line is not
        // checked against path.
        for (String line : response.split("\r\n")) {
            if (line.startsWith("Param value=")) {
                return (V) value(ResponseUtils.getValueAfter(line, "="));
            }
        }
        throw new ParseException("no value of " + path, 0);
    }

    /**
     * The result for the value the ONU printed.
     */
    Object value(String text) throws ParseException {
        return text;
    }
}
