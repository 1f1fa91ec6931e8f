// Stand-in for the shell of an ONU of another chipset family than the tcapi one: the mdm family
// (data model tool mdm, laser, psp, wan) or the flash family (stored settings flash, running state
// diag, wan, register). It keeps no state of its own: it turns its commands into those of the tcapi
// shell of OnuStandIn, so the same ONU answers in either family's words.
package com.ralvivan.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * An ONU shell of the family "mdm" or "flash". Each parameter (mdm: a data model path; flash and
 * diag: a name) stands for an attribute of the tcapi config, "NODE ATTRIBUTE" (LOID: the LOID node
 * of the PON type the ONU runs), or is worked out from it; the mdm family's own settings without a
 * tcapi attribute are kept in the node "Mdm". mdm getpv prints "Param name=PATH" and
 * "Param value=VALUE" for the path or, for a path ending in a dot, every parameter below it; flash
 * get and diag get print NAME=VALUE lines. WANs: wan show [NAME] (the tcapi WAN lines; on the mdm
 * family named by their interface veip0.N), wan list, wan add (the words of prolinecmd wancreate),
 * wan delete NAME|INTERFACE.
 */
final class OnuFamilyShell implements UnaryOperator<String> {
    private static final String DEVICE_INFO = "InternetGatewayDevice.DeviceInfo.";
    private static final String MANAGEMENT_SERVER = "InternetGatewayDevice.ManagementServer.";
    private static final String ONT = "InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.OntG.";
    private static final String LOID = "InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.";
    private static final String PON = "InternetGatewayDevice.WANDevice.1.X_PonInterfaceConfig.";
    private static final String WAN = "InternetGatewayDevice.WANDevice.1.WANConnectionDevice.";
    /** The counters of the PON port and the tcapi counters they are. */
    private static final String[] COUNTERS = {"BytesSent", "TxFrameLen", "BytesReceived", "RxFrameLen", "PacketsSent",
            "TxFrameCnt", "PacketsReceived", "RxFrameCnt", "DiscardPacketsSent", "TxDropCnt", "DiscardPacketsReceived",
            "RxDropCnt", "MulticastPacketsSent", "TxMulticastCnt", "MulticastPacketsReceived", "RxMulticastCnt",
            "BroadcastPacketsSent", "TxBroadcastCnt", "BroadcastPacketsReceived", "RxBroadcastCnt",
            "UnicastPacketsSent", "TxFrameCnt", "UnicastPacketsReceived", "RxFrameCnt"};

    private final boolean mdm;
    private final UnaryOperator<String> tcapi;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, String> defaults = new LinkedHashMap<>();

    OnuFamilyShell(String family, UnaryOperator<String> tcapi) {
        this.mdm = family.equals("mdm");
        this.tcapi = tcapi;
        if (mdm) {
            parameters(DEVICE_INFO, "Manufacturer", "DeviceInfo Manufacturer", "ManufacturerOUI",
                    "DeviceInfo ManufacturerOUI", "ModelName", "DeviceInfo ModelName", "SerialNumber",
                    "DeviceInfo SerialNum", "HardwareVersion", "DeviceInfo CustomerHWVersion", "SoftwareVersion",
                    "DeviceInfo CustomerSWVersion", "AdditionalSoftwareVersion", "DeviceInfo ExtendVersion",
                    "X_PonType", "XPON_Common xponMode", "X_Operator", "DeviceInfo Operator", "X_AreaCode",
                    "DeviceInfo AreaCode");
            parameters(MANAGEMENT_SERVER, "URL", "Cwmp_Entry acsUrl", "Username", "Cwmp_Entry acsUserName", "Password",
                    "Cwmp_Entry acsPassword", "ConnectionRequestUsername", "Cwmp_Entry conReqUserName",
                    "ConnectionRequestPassword", "Cwmp_Entry conReqPassword", "X_InformStatus", "Cwmp_Entry Inform_Status",
                    "X_ConnReqStatus", "Cwmp_Entry ConnReq_Status", "X_IssueResult", "deviceAccount_Entry issueResult",
                    "X_RegisterResult", "deviceAccount_Entry registerResult", "X_Register", "Mdm Register");
            parameters(ONT, "SerialNumber", "GPON_ONU SerialNumber", "Password", "GPON_ONU Password", "OnuID",
                    "GPON_ONU OnuID", "State", "GPON_ONU State", "AuthState", "", "TcontNum", "GPON_ONU Tconts");
            parameters(LOID, "Loid", "LOID LOID", "Password", "LOID Password", "AuthenticationStates", "LOID AuthStatus");
            parameters("InternetGatewayDevice.X_CTC_OAM.LOID.", "AuthenticationStates", "LOID AuthStatus");
            parameters(PON, "BaseMac", "EPON_ONU MacAddr", "LLID", "EPON_ONU LLID", "AuthState", "",
                    "LoidAuthenticationStates", "LOID AuthStatus", "Temperature", "Info_PonPhy Temperature",
                    "SupplyVoltage", "Info_PonPhy SupplyVoltage", "BiasCurrent", "Info_PonPhy TxBiasCurrent", "FusePon",
                    "Mdm FusePon", "Rate", "Mdm Rate", "MappingLan", "Mdm MappingLan", "SimulationMode",
                    "Mdm SimulationMode");
            for (int i = 0; i < COUNTERS.length; i += 2) {
                parameters.put(PON + "Stats." + COUNTERS[i], "");
            }
            defaults(DEVICE_INFO + "X_AreaCode", "9999", PON + "FusePon", "0", PON + "Rate", "100", PON + "SimulationMode",
                    "NONE");
        } else {
            parameters("", "LOID", "LOID LOID", "LOID_PASSWD", "LOID Password", "GPON_SN_PREFIX", "", "GPON_SN", "",
                    "GPON_PASSWD", "GPON_ONU Password", "ELAN_MAC", "EPON_ONU MacAddr", "CWMP_ACS_URL", "Cwmp_Entry acsUrl",
                    "CWMP_ACS_USERNAME", "Cwmp_Entry acsUserName", "CWMP_ACS_PASSWD", "Cwmp_Entry acsPassword",
                    "CWMP_CONREQ_USERNAME", "Cwmp_Entry conReqUserName", "CWMP_CONREQ_PASSWD", "Cwmp_Entry conReqPassword",
                    "CWMP_OUI", "DeviceInfo ManufacturerOUI", "CWMP_SN", "DeviceInfo SerialNum", "MODEL_NAME", "",
                    "HW_VERSION", "DeviceInfo CustomerHWVersion", "SW_VERSION", "DeviceInfo CustomerSWVersion",
                    "EXT_VERSION", "DeviceInfo ExtendVersion", "OPERATOR", "DeviceInfo Operator", "LAN_MODE",
                    "Flash LAN_MODE");
            parameters("diag ", "LoidAuthStatus", "LOID AuthStatus", "PonAuthState", "", "InformStatus",
                    "Cwmp_Entry Inform_Status", "ConnReqStatus", "Cwmp_Entry ConnReq_Status", "IssueResult",
                    "deviceAccount_Entry issueResult", "RxPower", "", "TxPower", "Info_PonPhy TxPower", "OpticalState", "",
                    "Temperature", "Info_PonPhy Temperature", "SupplyVoltage", "Info_PonPhy SupplyVoltage", "TxBiasCurrent",
                    "Info_PonPhy TxBiasCurrent", "OnuID", "GPON_ONU OnuID", "State", "GPON_ONU State");
            defaults("LAN_MODE", "NONE");
        }
    }

    private void parameters(String prefix, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            parameters.put(prefix + pairs[i], pairs[i + 1]);
        }
    }

    private void defaults(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            defaults.put(pairs[i], pairs[i + 1]);
        }
    }

    @Override
    public String apply(String line) {
        StringBuilder output = new StringBuilder();
        // a && b runs b only when a did not fail
        for (String command : line.split(" && ")) {
            String result = run(command.trim());
            output.append(output.length() == 0 ? "" : "\r\n").append(result);
            if (result.contains("fail") || result.contains("error") || result.contains("not found")) {
                break;
            }
        }
        return output.toString();
    }

    private String run(String line) {
        String[] words = line.split("\\s+");
        String verb = words.length > 1 ? words[1] : "";
        switch (line.isEmpty() ? "" : words[0]) {
            case "":
                return "";
            case "reboot":
            case "save":
                return tcapi.apply(line);
            case "reset":
                return tcapi.apply("prolinecmd restart");
            case "wan":
                return wan(words);
            case "mdm":
                if (mdm && verb.equals("getpv") && words.length == 3) {
                    return getpv(words[2]);
                }
                if (mdm && verb.equals("setpv") && words.length > 2) {
                    return setpv(words);
                }
                break;
            case "laser":
                if (mdm && verb.equals("power") && words.length == 3 && words[2].matches("--(rx|tx)read")) {
                    boolean rx = words[2].equals("--rxread");
                    String value = rx && !"up".equals(get("", "XPON_Common phyStatus")) ? "-inf"
                            : get("", rx ? "Info_PonPhy RxPower" : "Info_PonPhy TxPower");
                    return (rx ? "Rx" : "Tx") + " Optical Power: " + value + " dBm";
                }
                break;
            case "psp":
                if (mdm && verb.equals("set") && words.length == 4 && words[2].equals("RdpaWanType")) {
                    return tcapi.apply("prolinecmd xponmode set " + words[3]);
                }
                if (mdm && verb.equals("set") && words.length == 4 && words[2].equals("ActivePartition")) {
                    return tcapi.apply("tcapi set Mdm ActivePartition " + words[3]);
                }
                break;
            case "tftp":
                // The tftp client's -g -r FILE HOST form here fetches nothing and writes no file,
                // answering only with empty output, whereas the real tftp client downloads the
                // named remote file.
                if (mdm && words.length == 5 && verb.equals("-g") && words[2].equals("-r")) {
                    return "";
                }
                break;
            case "flash":
            case "diag":
                if (!mdm && verb.equals("get") && words.length > 2) {
                    StringBuilder values = new StringBuilder();
                    for (int i = 2; i < words.length; i++) {
                        String name = (words[0].equals("diag") ? "diag " : "") + words[i];
                        if (!parameters.containsKey(name)) {
                            return words[0] + ": " + words[i] + " not found";
                        }
                        values.append(i == 2 ? "" : "\r\n").append(words[i]).append('=').append(get(name));
                    }
                    return values.toString();
                }
                if (!mdm && words[0].equals("flash") && verb.equals("set") && words.length >= 3) {
                    return set(words[2], words.length > 3 ? words[3] : "");
                }
                if (!mdm && words[0].equals("diag") && verb.equals("show") && words.length == 3
                        && words[2].matches("gem|mac")) {
                    return counters("");
                }
                break;
            case "register":
                if (!mdm && words.length >= 2) {
                    String result = set("LOID", words[1]) + set("LOID_PASSWD", words.length > 2 ? words[2] : "");
                    return result.isEmpty() ? tcapi.apply("prolinecmd register") : result;
                }
                break;
            default:
                break;
        }
        return "sh: " + line + ": not found";
    }

    /**
     * The value of a parameter.
     */
    private String get(String name) {
        String value = get(name, parameters.get(name));
        return value.isEmpty() && defaults.containsKey(name) ? defaults.get(name) : value;
    }

    private String get(String name, String attribute) {
        return attribute.isEmpty() ? workedOut(name) : tcapi.apply("tcapi get " + resolve(attribute));
    }

    /**
     * "NODE ATTRIBUTE", the node LOID being the LOID node of the PON type the ONU runs.
     */
    private String resolve(String attribute) {
        return attribute.startsWith("LOID ") ? get("", "XPON_Common xponMode") + "_LOIDAuth" + attribute.substring(4)
                : attribute;
    }

    /**
     * A parameter worked out from the tcapi config.
     */
    private String workedOut(String name) {
        boolean light = "up".equals(get("", "XPON_Common phyStatus"));
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "GPON_SN_PREFIX":
            case "GPON_SN":
                String sn = get("", "GPON_ONU SerialNumber");
                int split = Math.min(4, sn.length());
                return name.equals("GPON_SN") ? sn.substring(split) : sn.substring(0, split);
            case "MODEL_NAME":
                // this family's EPON ONU is the X460
                return "EPON".equals(get("", "XPON_Common xponMode")) ? "X460" : get("", "DeviceInfo ModelName");
            case "diag RxPower":
                return light ? get("", "Info_PonPhy RxPower") : "NA";
            case "diag OpticalState":
                return light ? "1" : "0";
            case "AuthState":
            case "diag PonAuthState":
                // registered and authenticated, registered only, not registered
                return !light ? "2" : "up".equals(get("", "XPON_Common trafficStatus")) ? "0" : "1";
            default:
                return counters(name);
        }
    }

    /**
     * Sets a parameter: an error text when it cannot be set, else empty.
     */
    private String set(String name, String value) {
        String attribute = parameters.get(name);
        if (attribute == null || attribute.isEmpty() && !name.startsWith("GPON_SN")) {
            return "error: " + name + " cannot be set";
        }
        if (name.startsWith("GPON_SN")) {
            value = name.equals("GPON_SN") ? get("GPON_SN_PREFIX") + value : value + get("GPON_SN");
            attribute = "GPON_ONU SerialNumber";
        }
        if (attribute.equals("Mdm Register")) {
            return tcapi.apply("prolinecmd register");
        }
        return tcapi.apply("tcapi set " + resolve(attribute) + " " + value);
    }

    private String getpv(String path) {
        StringBuilder text = new StringBuilder();
        Map<String, String> values = new LinkedHashMap<>();
        for (String name : parameters.keySet()) {
            if (name.equals(path) || path.endsWith(".") && name.startsWith(path)) {
                values.put(name, get(name));
            }
        }
        if (WAN.startsWith(path) || path.startsWith(WAN)) {
            for (Map<String, String> wan : wans()) {
                String instance = WAN + wan.get("ifindex") + ".";
                for (String leaf : new String[]{"Name", "X_IfName"}) {
                    if ((instance + leaf).equals(path) || path.endsWith(".") && (instance + leaf).startsWith(path)) {
                        values.put(instance + leaf, leaf.equals("Name") ? wan.get("name") : "veip0." + wan.get("ifindex"));
                    }
                }
            }
        }
        if (values.isEmpty()) {
            return "mdm: " + path + " not found";
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            text.append(text.length() == 0 ? "" : "\r\n").append("Param name=").append(value.getKey())
                    .append("\r\nParam value=").append(value.getValue());
        }
        return text.toString();
    }

    private String setpv(String[] words) {
        for (int i = 2; i < words.length; i += 2) {
            String result = set(words[i], i + 1 < words.length ? words[i + 1] : "");
            if (!result.isEmpty()) {
                return result;
            }
        }
        return "";
    }

    private String wan(String[] words) {
        String verb = words.length > 1 ? words[1] : "";
        if (verb.equals("add") && words.length > 2) {
            return tcapi.apply("prolinecmd wancreate " + String.join(" ", words).substring("wan add ".length()));
        }
        StringBuilder text = new StringBuilder();
        for (Map<String, String> wan : wans()) {
            String name = wan.get("name");
            String ifName = "veip0." + wan.get("ifindex");
            if (verb.equals("delete") && words.length == 3 && (words[2].equals(name) || words[2].equals(ifName))) {
                return tcapi.apply("prolinecmd wandelete ifindex " + wan.get("ifindex"));
            }
            if (verb.equals("list") && !mdm) {
                text.append(text.length() == 0 ? "" : "\r\n").append(name);
            } else if (verb.equals("show") && (words.length == 2 && mdm || words.length == 3 && words[2].equals(name))) {
                if (mdm) {
                    wan.put("name", ifName);
                }
                text.append(text.length() == 0 ? "" : "\r\n").append(OnuStandIn.join(wan, ","));
            }
        }
        if (verb.equals("delete")) {
            return "wan delete: " + (words.length > 2 ? words[2] : "") + " not found";
        }
        return verb.equals("list") || verb.equals("show") ? text.toString() : "wan: usage error";
    }

    /**
     * The WANs of the tcapi shell, each its KEY=VALUE pairs.
     */
    private List<Map<String, String>> wans() {
        List<Map<String, String>> wans = new ArrayList<>();
        for (String line : tcapi.apply("prolinecmd wanshow").split("\r\n")) {
            Map<String, String> wan = new LinkedHashMap<>();
            for (String pair : line.split(",")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    wan.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
            if (wan.containsKey("ifindex")) {
                wans.add(wan);
            }
        }
        return wans;
    }

    /**
     * The PON port's counters as NAME=VALUE lines, or the value of the one named by its path.
     */
    private String counters(String path) {
        Map<String, String> tcapiCounters = new LinkedHashMap<>();
        for (String pair : tcapi.apply("ponmgr system get ponwanstats").split(",")) {
            tcapiCounters.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < COUNTERS.length; i += 2) {
            if (path.equals(PON + "Stats." + COUNTERS[i])) {
                return tcapiCounters.get(COUNTERS[i + 1]);
            }
            text.append(i == 0 ? "" : "\r\n").append(COUNTERS[i]).append('=').append(tcapiCounters.get(COUNTERS[i + 1]));
        }
        return text.toString();
    }
}
