/*
 * Runs mdm getpv on an object prefix and pairs each name line with the value line after it. Each
 * pair is keyed by the name with the prefix cut off, and a subclass then turns the map into a
 * bean.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an object of the ONU's data model (mdm getpv OBJECT., the path ending in a dot), which the
 * ONU prints as a "Param name=PATH" and a "Param value=VALUE" line for each parameter under it,
 * into a bean; the parameters are named by their path below the object.
 */
abstract class MdmObjectHandler extends BaseCommandHandler {
    private final String object;

    MdmObjectHandler(CommandId id, String object) {
        super(id);
        this.object = object;
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv " + object;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Keeps the order in which the ONU printed the parameters, which MdmWanNameHandler's list
        // follows. A repeated name keeps its first position but takes the last value.
        Map<String, String> values = new LinkedHashMap<>();
        // Holds the name still waiting for its value; it is cleared once the value is stored, so a
        // value line with no name line before it is skipped.
        String name = null;
        for (String line : response.split("\r\n")) {
            // Names outside the object do not match. For example, "Param
            // name=InternetGatewayDevice.DeviceInfo.HardwareVersion" under DEVICE_INFO gives the
            // key HardwareVersion.
            if (line.startsWith("Param name=" + object)) {
                name = line.substring(("Param name=" + object).length()).trim();
            } else if (line.startsWith("Param value=") && name != null) {
                values.put(name, ResponseUtils.getValueAfter(line, "="));
                name = null;
            }
        }
        return (V) toBean(values);
    }

    abstract Object toBean(Map<String, String> values) throws ParseException;
}
