// Stand-in for the Wi-Fi networks around the super module: the APs its scan finds, the password
// each takes, and the one the module has joined.
package com.ralvivan.stub;

import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of {@link BoxStandIn}, answering while the module is powered: the AP scan (0xB1, one
 * frame {"scanning":0,"param":{"apNumber","data":[..]}}, scanning 0 = the scan is complete), the
 * join state (0xB3, byte 9 1 joined) and the joined AP's details (0x5B, {"param":{..}} with the
 * address the AP gave). Joining (the AP settings of 0xA6, through {@link #join}) answers 1, 0x12
 * for an AP not in reach or 0x17 for a wrong password. The APs are the setting module.aps,
 * "SSID,password,dBm,GHz,channel;..." (an empty password: an open AP), by default
 * "Office-5G,12345678,-52,5.18,36;Guest,,-71,2.437,6". AP i hands out 192.168.(20+i).100/24.
 */
public class RemoteApStandIn implements BoxStandIn.Part {
    private static final int SCAN = FlashLightCommand.ScanRemoteAp.toBytes()[7] & 0xFF;
    private static final int STATE = FlashLightCommand.GetRemoteApConnectState.toBytes()[7] & 0xFF;
    private static final int DETAIL = FlashLightCommand.GetRemoteApConnectDetail.toBytes()[7] & 0xFF;

    private final BoxStandIn box;
    private final List<String[]> aps = new ArrayList<>();
    private volatile int joined = -1;

    public RemoteApStandIn(BoxStandIn box) {
        this.box = box;
        for (String ap : System.getProperty("module.aps", "Office-5G,12345678,-52,5.18,36;Guest,,-71,2.437,6").split(";")) {
            aps.add(ap.split(",", -1));
        }
    }

    /**
     * Joins the AP the settings name (apEssid, apPassword): 1 joined, 0x12 no such AP, 0x17 wrong
     * password.
     */
    public int join(Map<String, String> settings) {
        for (int i = 0; i < aps.size(); i++) {
            String[] ap = aps.get(i);
            if (ap[0].equals(settings.get("apEssid"))) {
                if (!ap[1].isEmpty() && !ap[1].equals(settings.get("apPassword"))) {
                    System.out.println("remote AP stand-in: wrong password for " + ap[0]);
                    return 0x17;
                }
                joined = i;
                System.out.println("remote AP stand-in: module joined " + ap[0]);
                return 1;
            }
        }
        return 0x12;
    }

    /**
     * The module's address on the joined AP, its mask and gateway; null when it has joined none.
     */
    public String[] address() {
        int i = joined;
        return i < 0 ? null : new String[]{"192.168." + (20 + i) + ".100", "255.255.255.0", "192.168." + (20 + i) + ".1"};
    }

    @Override
    public boolean answer(byte[] frame, OutputStream out) throws IOException {
        int command = frame[7] & 0xFF;
        if (!box.isModulePowered() || (command != SCAN && command != STATE && command != DETAIL)) {
            return false;
        }
        byte[] answer;
        try {
            if (command == SCAN) {
                JSONArray data = new JSONArray();
                for (int i = 0; i < aps.size(); i++) {
                    data.put(describe(i));
                }
                JSONObject param = new JSONObject().put("apNumber", aps.size()).put("data", data);
                answer = text(command, "{\"scanning\":0,\"param\":" + param + "}");
            } else if (command == STATE) {
                answer = FrameUtil.buildFrame(command, 0, new byte[]{0, (byte) (joined < 0 ? 0 : 1)});
            } else {
                JSONObject detail = new JSONObject().put("apConnectState", 0);
                String[] address = address();
                if (address != null) {
                    detail = describe(joined).put("apConnectState", 1).put("terminalIp", address[0])
                            .put("terminalMask", address[1]).put("terminalGateway", address[2])
                            .put("terminalDns", address[2])
                            .put("terminalMac", System.getProperty("box.moduleMac", "00:0C:43:76:20:01"));
                }
                answer = text(command, new JSONObject().put("param", detail).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (out) {
            out.write(answer);
            out.flush();
        }
        return true;
    }

    private JSONObject describe(int i) throws JSONException {
        String[] ap = aps.get(i);
        return new JSONObject().put("apEssid", ap[0])
                .put("apSecurityPolicy", ap[1].isEmpty() ? "NONE" : "WPA2-PSK")
                .put("apBssid", String.format(Locale.ROOT, "00:1A:2B:3C:4D:%02X", i + 1))
                .put("apRssi", ap[2]).put("apFrequency", ap[3]).put("apChannel", ap[4])
                .put("apLinkSpeed", ap[3].startsWith("5") ? "433Mbps" : "144Mbps")
                .put("apQuality", String.valueOf(Math.min(100, 2 * (100 + Integer.parseInt(ap[2])))))
                .put("apConnectState", i == joined ? "1" : "0");
    }

    private static byte[] text(int command, String text) {
        return FrameUtil.buildFrame(command, 0, text.getBytes(Charset.forName("UTF-8")));
    }
}
