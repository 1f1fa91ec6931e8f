// Stand-in for the ONU inside the Bluetooth box: the box's hold on it (power, work mode) and its
// shell (tcapi, prolinecmd, ...), which the box relays in frames, answered from its own state.
package com.ralvivan.stub;

import com.ralvivan.FrameUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * A part of the box ({@link BoxStandIn#addPart}) for the ONU frames: 0xD0 power (byte 9: 0 ask,
 * 0x10 on, 0x20 off, 0x30 restart), 0xD1 work mode, 0xD2/0xD3 shell login/logout, 0xD4 a shell line
 * (payload) answered with the shell's output and the prompt ("/ # "; " > " on the mdm family, "# " on
 * the flash family) in one 0xD4 frame, 0xD6 the
 * box's network mirror (JSON). A done request is answered with its value in byte 9 (0x10 for an
 * ask whose answer is on); a failed one with value + 1.
 * <p>
 * The ONU keeps its config as nodes of attributes (tcapi show/get/set/commit) and its WANs
 * (prolinecmd wanshow/wancreate/wandelete/wanchange/wanactive, one WAN a line of KEY=VALUE pairs).
 * The LOID authenticates when the OLT has an account for it (onu.oltLoids), unless onu.authStatus
 * fixes the result; the WANs are connected while it is authenticated. A registration at the ACS
 * (prolinecmd register) goes one stage further each time its state (registerStatus) is asked: the
 * management channel (up when the TR-069 WAN is connected), the registration at the ACS, the
 * services issued, and the ACS's answer (onu.acsResult).
 * <p>
 * Settings (System properties read when it is made): onu.powered (true), onu.ponType (GPON),
 * onu.loid (10000100), onu.loidPassword (000000), onu.authStatus (unset: the LOID decides; 0 to 4
 * as the ONU reports it), onu.gponSn (RALV0000A001), onu.gponPassword (1234567890), onu.mac
 * (00:0A:C2:00:00:01), onu.version (the extended firmware version, ONU_CTCC_201901010000),
 * onu.light (up: the fibre is plugged in), onu.family (tcapi; mdm or flash: the shell of another
 * chipset family, OnuFamilyShell), onu.oltLoids (the LOIDs the OLT has accounts for, comma
 * separated; unset: every LOID that is not empty), onu.acsResult (2: services issued; 3 LOID and
 * account do not match, 4 no such account, 5 issuing failed). Read at each question, so they can
 * change while it runs: onu.rxPower (-18.50) and onu.txPower (2.10) in dBm, onu.temperature (45.0),
 * onu.voltage (3.30), onu.bias (12.0), onu.gemPorts (1,2), onu.tconts (1), onu.llid (1), onu.sfpMode
 * (SFF; SFP, BOSA), onu.frames (0: the frame count the PON counters start from). The GPON state is
 * O5 while the fibre is up and the LOID authenticated, O2 while the OLT refuses it, O1 without light.
 */
public class OnuStandIn implements BoxStandIn.Part {
    private static final int POWER = 0xD0;
    private static final int MODE = 0xD1;
    private static final int LOGIN = 0xD2;
    private static final int LOGOUT = 0xD3;
    private static final int SHELL = 0xD4;
    private static final int MIRROR = 0xD6;
    private static final String PROMPT = "\r\n/ # ";
    private static final int MAX_WANS = 8;
    /**
     * The values read at each question: node, attribute, setting, default.
     */
    private static final String[][] READINGS = {{"Info_PonPhy", "RxPower", "onu.rxPower", "-18.50"},
            {"Info_PonPhy", "TxPower", "onu.txPower", "2.10"}, {"Info_PonPhy", "Temperature", "onu.temperature", "45.0"},
            {"Info_PonPhy", "SupplyVoltage", "onu.voltage", "3.30"}, {"Info_PonPhy", "TxBiasCurrent", "onu.bias", "12.0"},
            {"GPON_ONU", "Gemports", "onu.gemPorts", "1,2"}, {"GPON_ONU", "Tconts", "onu.tconts", "1"},
            {"EPON_ONU", "LLID", "onu.llid", "1"}};

    private final Map<String, Map<String, String>> nodes = new LinkedHashMap<>();
    private final List<Map<String, String>> wans = new ArrayList<>();
    private final List<Map<String, String>> ssids = new ArrayList<>();
    private final String authStatus = System.getProperty("onu.authStatus");
    /** The family of the ONU's chipset: tcapi (this shell), mdm or flash (OnuFamilyShell). */
    private final String family = System.getProperty("onu.family", "tcapi");
    private final UnaryOperator<String> shell = family.equals("tcapi") ? this::run : new OnuFamilyShell(family, this::run);
    private final String prompt = family.equals("mdm") ? "\r\n > " : family.equals("flash") ? "\r\n# " : PROMPT;
    private boolean powered = Boolean.parseBoolean(System.getProperty("onu.powered", "true"));
    private boolean loggedIn;
    private long frames;
    /**
     * The stage of the registration at the ACS, -1 when none runs.
     */
    private int acsStage = -1;

    public OnuStandIn() {
        restoreDefaults();
    }

    private void restoreDefaults() {
        nodes.clear();
        wans.clear();
        ssids.clear();
        node("XPON_Common", "xponMode", System.getProperty("onu.ponType", "GPON"), "phyStatus",
                System.getProperty("onu.light", "up"), "trafficStatus", "down");
        for (String pon : new String[]{"GPON", "EPON"}) {
            node(pon + "_LOIDAuth", "LOID", System.getProperty("onu.loid", "10000100"), "Password",
                    System.getProperty("onu.loidPassword", "000000"), "AuthStatus", "0", "ErrorCode", "0");
        }
        node("GPON_ONU", "SerialNumber", System.getProperty("onu.gponSn", "RALV0000A001"), "Password",
                System.getProperty("onu.gponPassword", "1234567890"), "AuthPassword", "", "OnuID", "1");
        node("EPON_ONU", "MacAddr", System.getProperty("onu.mac", "00:0A:C2:00:00:01"));
        node("DeviceInfo", "Manufacturer", "ONU", "ModelName", "ONU-1GE", "CustomerSWVersion", "V1.0",
                "CustomerHWVersion", "V1.0", "ExtendVersion", System.getProperty("onu.version", "ONU_CTCC_201901010000"),
                "Operator", "CTCC", "SerialNum", "534547000001", "ManufacturerOUI", "534547");
        node("Cwmp_Entry", "acsUrl", "", "acsUserName", "", "acsPassword", "", "conReqUserName", "", "conReqPassword",
                "", "Inform_Status", "0", "ConnReq_Status", "0");
        node("deviceAccount_Entry", "registerStatus", "0", "registerResult", "0", "issueResult", "0");
        node("VoIPBasic_Common", "SIPProtocol", "SIP", "RegistrarServer", "", "RegistrarServerPort", "5060",
                "SIPProxyAddr", "", "SIPProxyPort", "5060", "SIPOutboundProxyAddr", "", "SIPOutboundProxyPort", "5060",
                "SIPPrePrxServer", "");
        node("VoIPBasic_Entry0", "SIPDisplayNumber", "", "SIPAuthenticationName", "", "SIPPassword", "",
                "SIPDisplayName", "", "Enable", "1");
        node("VoIPAdvanced_Common", "SIPDomain", "");
        node("VoIPH248_Common", "DeviceID", "", "MediaGatewayPort", "2944", "MediaGatewayControler", "",
                "MediaGatewayControlerPort", "2944", "SBMediaGatewayControler", "", "SBMediaGatewayControlerPort", "2944",
                "EphemeralTermIDUniform", "1", "EphemeralTermIDNum", "0");
        node("VoIPH248_Entry0", "PhysicalTermID", "A0");
        node("Lan_Dhcp", "Enable", "1");
        node("WLan_Common", "APOn", "0", "WPSEnable", "0", "WPSMode", "0");
        createWan("servicemode TR069 netmode DHCP vlanmode TAG vlanid 46 mvlan 1".split(" "), 0);
        createWan("servicemode INTERNET netmode PPPOE vlanmode TAG vlanid 41 mvlan 1 user pppoe password pppoe"
                .split(" "), 0);
        authenticate();
    }

    private void node(String name, String... attributes) {
        Map<String, String> node = new LinkedHashMap<>();
        for (int i = 0; i < attributes.length; i += 2) {
            node.put(attributes[i], attributes[i + 1]);
        }
        nodes.put(name, node);
    }

    private Map<String, String> node(String name) {
        Map<String, String> node = nodes.get(name);
        if (node == null) {
            node = new LinkedHashMap<>();
            nodes.put(name, node);
        }
        return node;
    }

    @Override
    public boolean answer(byte[] frame, OutputStream out) throws IOException {
        int command = frame[7] & 0xFF;
        int value = frame.length > 9 ? frame[9] & 0xFF : 0;
        byte[] reply;
        if (command == POWER) {
            if (value == 0x10 || value == 0x20) {
                powered = value == 0x10;
                loggedIn = loggedIn && powered;
            }
            reply = status(command, value == 0 ? (powered ? 0x10 : 0x20) : (powered || value == 0x20 ? value : value + 1));
        } else if (command == MODE) {
            reply = status(command, powered ? value : value + 1);
        } else if (command == LOGIN) {
            loggedIn = powered;
            reply = status(command, powered ? 0x10 : 0x11);
        } else if (command == LOGOUT) {
            loggedIn = false;
            reply = status(command, 0x20);
        } else if (command == SHELL) {
            if (!loggedIn) {
                return true;
            }
            String line = new String(frame, 8, frame.length - 12, Charset.forName("UTF-8"));
            reply = FrameUtil.buildFrame(command, 0, (shell.apply(line.trim()) + prompt).getBytes(Charset.forName("UTF-8")));
        } else if (command == MIRROR) {
            reply = status(command, 0x10);
        } else {
            return false;
        }
        synchronized (out) {
            out.write(reply);
            out.flush();
        }
        return true;
    }

    private static byte[] status(int command, int status) {
        return FrameUtil.buildFrame(command, 0, new byte[]{0, (byte) status});
    }

    /**
     * Runs a shell line: its output, without the prompt.
     */
    private String run(String line) {
        frames++;
        if (line.isEmpty()) {
            return "";
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "tcapi":
                return tcapi(line.split("\\s+", 5));
            case "prolinecmd":
                return prolinecmd(words);
            case "save":
                return "config saved";
            // Reboot here returns empty output and changes nothing: power, shell login, config
            // nodes and WANs all stay as they were, whereas a real reboot restarts the device and
            // ends the shell session.
            case "reboot":
                return "";
            case "sys":
                if (words.length == 3 && words[1].equals("wan2lan")) {
                    node("XPON_Common").put("wan2lan", words[2]);
                    return "";
                }
                break;
            case "ponmgr":
                if (line.equals("ponmgr system get ponwanstats") || line.equals("ponmgr system get ponstats")) {
                    return counters();
                }
                break;
            default:
                break;
        }
        return "sh: " + words[0] + ": not found";
    }

    private String tcapi(String[] words) {
        String verb = words.length > 1 ? words[1] : "";
        if (verb.equals("save")) {
            return "config saved";
        }
        if (words.length < 3) {
            return "tcapi: usage error";
        }
        lineState();
        for (String[] reading : READINGS) {
            node(reading[0]).put(reading[1], System.getProperty(reading[2], reading[3]));
        }
        // in operation once the LOID is authenticated; the OLT deactivates a refused one (standby)
        node("GPON_ONU").put("State", !"up".equals(node("XPON_Common").get("phyStatus")) ? "O1"
                : authenticated() ? "O5" : "O2");
        if (words[2].equals("deviceAccount_Entry") && words.length > 3 && words[3].equals("registerStatus")) {
            acsStep();
        }
        Map<String, String> node = nodes.get(words[2]);
        switch (verb) {
            case "show":
                return node == null ? "" : join(node, "\r\n");
            case "get":
                return node == null || words.length < 4 || !node.containsKey(words[3]) ? "" : node.get(words[3]);
            case "set":
                if (words.length < 4) {
                    return "tcapi: usage error";
                }
                node(words[2]).put(words[3], words.length > 4 ? words[4] : "");
                if (words[2].endsWith("_LOIDAuth")) {
                    authenticate();
                }
                return "";
            case "commit":
                return "";
            default:
                return "tcapi: usage error";
        }
    }

    private String prolinecmd(String[] words) {
        String what = words.length > 1 ? words[1] : "";
        String verb = words.length > 2 ? words[2] : "";
        switch (what) {
            case "gponloid":
            case "eponloid":
            case "gponloidpwd":
            case "eponloidpwd":
                if (!verb.equals("set") || words.length < 4) {
                    break;
                }
                String pon = what.substring(0, 4).toUpperCase(Locale.ENGLISH) + "_LOIDAuth";
                node(pon).put(what.endsWith("pwd") ? "Password" : "LOID", unquote(join(words, 3)));
                authenticate();
                return "";
            case "xponmode":
                if (verb.equals("set") && words.length == 4) {
                    node("XPON_Common").put("xponMode", words[3].toUpperCase(Locale.ENGLISH));
                    authenticate();
                    return "";
                }
                break;
            case "restart":
                return "";
            case "restore":
                restoreDefaults();
                return "";
            case "wanshow":
                StringBuilder list = new StringBuilder();
                for (Map<String, String> wan : wans) {
                    wan.put("state", authenticated() ? "Connected" : "DisConnected");
                    list.append(list.length() == 0 ? "" : "\r\n").append(join(wan, ","));
                }
                return list.toString();
            case "wancreate":
                return createWan(words, 2);
            case "wandelete":
                Map<String, String> gone = wan(words);
                if (gone == null) {
                    break;
                }
                wans.remove(gone);
                return "";
            case "wanchange":
                Map<String, String> changed = wan(words);
                if (changed == null) {
                    break;
                }
                setWan(changed, words, 4);
                return "";
            case "wanactive":
                Map<String, String> bound = wan(words);
                if (bound == null) {
                    break;
                }
                for (Map<String, String> wan : wans) {
                    wan.put("bind", wan == bound ? "1" : "0");
                }
                return "";
            case "wandhcp":
            case "dhcprelay":
                for (Map<String, String> wan : wans) {
                    if (words.length == 5 && verb.equals("set") && wan.get("name").equals(words[3])) {
                        wan.put(what, words[4]);
                        return "";
                    }
                }
                break;
            case "sfpmode":
                return System.getProperty("onu.sfpMode", "SFF");
            case "register":
                node("deviceAccount_Entry", "registerStatus", "0", "registerResult", "0", "issueResult", "0");
                acsStage = 0;
                return "";
            case "upgrade":
                return words.length == 4 && verb.equals("tftp") ? "" : "upgrade: usage error";
            case "wpsenable":
            case "wpsmode":
                String attribute = what.equals("wpsenable") ? "WPSEnable" : "WPSMode";
                if (verb.equals("set") && words.length == 4) {
                    node("WLan_Common").put(attribute, words[3]);
                    return "";
                }
                return what + "=" + node("WLan_Common").get(attribute);
            case "wlanadd":
            case "wlanchange":
                Map<String, String> ssid = new LinkedHashMap<>();
                for (int i = 2; i + 1 < words.length; i += 2) {
                    ssid.put(words[i], unquote(words[i + 1]));
                }
                for (Iterator<Map<String, String>> it = ssids.iterator(); it.hasNext(); ) {
                    if (it.next().get("SSID").equals(ssid.get("SSID"))) {
                        it.remove();
                    }
                }
                if (ssid.containsKey("NewSSID")) {
                    ssid.put("SSID", ssid.remove("NewSSID"));
                }
                ssids.add(ssid);
                return "";
            case "wlan":
                StringBuilder text = new StringBuilder();
                for (Map<String, String> each : ssids) {
                    text.append(text.length() == 0 ? "" : "\r\n").append(join(each, ","));
                }
                return text.toString();
            case "wlandevice":
            case "tndevice":
                return "";
            default:
                break;
        }
        return "prolinecmd: " + what + " failed";
    }

    /**
     * Creates a WAN from KEY VALUE words (ipaddr takes the address and the mask) in the first free
     * index; its name tells its index, service, routing and VLAN.
     */
    private String createWan(String[] words, int from) {
        for (int index = 1; index <= MAX_WANS; index++) {
            if (wan(new String[]{"", "", "ifindex", String.valueOf(index)}) == null) {
                Map<String, String> wan = new LinkedHashMap<>();
                wan.put("ifindex", String.valueOf(index));
                wan.put("name", "");
                for (String key : new String[]{"servicemode", "netmode", "vlanmode", "vlanid", "mvlan"}) {
                    wan.put(key, "");
                }
                wan.put("state", "Connected");
                wan.put("bind", "0");
                for (String key : new String[]{"user", "password", "ip", "mask", "gateway", "dns1", "dns2"}) {
                    wan.put(key, "");
                }
                setWan(wan, words, from);
                wans.add(index - 1 < wans.size() ? index - 1 : wans.size(), wan);
                return "ifindex=" + index;
            }
        }
        return "wancreate failed: no free WAN";
    }

    private static void setWan(Map<String, String> wan, String[] words, int from) {
        for (int i = from; i + 1 < words.length; i += 2) {
            String key = words[i];
            if (key.equals("ipaddr") && i + 2 < words.length) {
                wan.put("ip", words[i + 1]);
                wan.put("mask", words[i + 2]);
                i++;
            } else {
                wan.put(key.equals("primarydns") ? "dns1" : key.equals("secondarydns") ? "dns2" : key, unquote(words[i + 1]));
            }
        }
        wan.put("name", wan.get("ifindex") + "_" + wan.get("servicemode") + "_"
                + ("BRIDGE".equals(wan.get("netmode")) ? "B" : "R") + "_VID_" + wan.get("vlanid"));
    }

    /**
     * The WAN named by "ifindex N" from the third word on.
     */
    private Map<String, String> wan(String[] words) {
        if (words.length < 4 || !words[2].equals("ifindex")) {
            return null;
        }
        for (Map<String, String> wan : wans) {
            if (wan.get("ifindex").equals(words[3])) {
                return wan;
            }
        }
        return null;
    }

    /**
     * The phone line's state from its config: up once it has a registrar (SIP) or a controller
     * (H.248) and its port is on.
     */
    private void lineState() {
        Map<String, String> basic = node("VoIPBasic_Common");
        boolean h248 = "H248".equals(basic.get("SIPProtocol"));
        String server = h248 ? node("VoIPH248_Common").get("MediaGatewayControler") : basic.get("RegistrarServer");
        String state = !"1".equals(node("VoIPBasic_Entry0").get("Enable")) ? "disabled"
                : server == null || server.isEmpty() ? "initializing" : "up";
        node("InfoVoIP_Entry0", "Status", state, "LineStatus", state, "RegStatus", state.equals("up") ? "1" : "0");
        node("InfoVoIPH248_Entry0", "LineStatus", h248 ? state : "disabled");
    }

    private Map<String, String> loidNode() {
        return node(node("XPON_Common").get("xponMode") + "_LOIDAuth");
    }

    /**
     * The registration at the ACS one stage further: the management channel is got (or fails when
     * the TR-069 WAN is not connected), the ACS registers the ONU (or refuses the account: 3, 4),
     * issues the services, then gives its answer.
     */
    private void acsStep() {
        Map<String, String> account = node("deviceAccount_Entry");
        String answer = System.getProperty("onu.acsResult", "2");
        boolean refused = answer.equals("3") || answer.equals("4");
        if (acsStage == 1) {
            account.put("registerStatus", authenticated() ? "1" : "2");
        } else if (acsStage == 2) {
            account.put("registerResult", refused ? answer : "1");
            account.put("issueResult", refused ? "0" : "1");
        } else if (acsStage == 3 && !refused) {
            account.put("registerResult", answer);
            account.put("issueResult", answer.equals("2") ? "2" : "3");
        }
        acsStage = acsStage < 0 || acsStage == 3 || account.get("registerStatus").equals("2") ? -1 : acsStage + 1;
    }

    private boolean authenticated() {
        return "up".equals(node("XPON_Common").get("trafficStatus"));
    }

    /**
     * The OLT's answer to the LOID of the PON type the ONU runs; traffic flows once it is 1.
     */
    private void authenticate() {
        Map<String, String> loid = loidNode();
        String known = System.getProperty("onu.oltLoids");
        boolean account = !loid.get("LOID").isEmpty() && (known == null || Arrays.asList(known.split(",")).contains(loid.get("LOID")));
        String status = authStatus != null ? authStatus : account ? "1" : "2";
        loid.put("AuthStatus", status);
        loid.put("ErrorCode", status.equals("2") ? "1" : "0");
        node("XPON_Common").put("trafficStatus", status.equals("1") ? "up" : "down");
    }

    /**
     * The PON counters: every shell line the box relays counts as a frame each way.
     */
    private String counters() {
        long count = Long.getLong("onu.frames", 0) + frames;
        return "RxFrameCnt=" + count + ",TxFrameCnt=" + count + ",RxDropCnt=0,TxDropCnt=0,RxBroadcastCnt=0,"
                + "TxBroadcastCnt=0,RxMulticastCnt=0,TxMulticastCnt=0,RxFrameLen=" + count * 64 + ",TxFrameLen="
                + count * 64;
    }

    static String join(Map<String, String> values, String separator) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(text.length() == 0 ? "" : separator).append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    private static String join(String[] words, int from) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < words.length; i++) {
            text.append(i == from ? "" : " ").append(words[i]);
        }
        return text.toString();
    }

    /**
     * A word as the shell reads it: 'a'\''b' is a'b.
     */
    private static String unquote(String word) {
        if (word.length() >= 2 && word.startsWith("'") && word.endsWith("'")) {
            return word.substring(1, word.length() - 1).replace("'\\''", "'");
        }
        return word;
    }
}
