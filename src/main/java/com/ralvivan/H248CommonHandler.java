/*
 * Builds a VoIP bean from the VoIPH248_Common node, turning the port and count texts into numbers
 * and the uniform flag into a boolean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the H.248 media gateway: its device id and port, its controllers and the ephemeral
 * termination ids.
 */
class H248CommonHandler extends TcapiShowHandler {
    H248CommonHandler() {
        super(CommandId.EG_GET_VOIPH248_COMMON, "VoIPH248_Common");
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        VoIP voIP = new VoIP();
        voIP.setVoIPH248DeviceID(values.get("DeviceID"));
        // Ports and the termination id count go through TextHelper.number; the device id and the
        // controller addresses stay as text.
        voIP.setVoIPH248MGPort(TextHelper.number(values.get("MediaGatewayPort")));
        voIP.setVoIPH248MGControler(values.get("MediaGatewayControler"));
        voIP.setVoIPH248MGControlerPort(TextHelper.number(values.get("MediaGatewayControlerPort")));
        voIP.setVoIPH248SBMGControler(values.get("SBMediaGatewayControler"));
        voIP.setVoIPH248SBMGControlerPort(TextHelper.number(values.get("SBMediaGatewayControlerPort")));
        voIP.setVoIPH248EphemeralTermIDNum(TextHelper.number(values.get("EphemeralTermIDNum")));
        // Only the exact text "1" means uniform; "0", "true", a missing key or anything else gives
        // false.
        voIP.setVoIPH248EphemeralTermIDUniform("1".equals(values.get("EphemeralTermIDUniform")));
        return voIP;
    }
}
