/*
 * Reads and writes Android system properties: reads go through SystemProperties.get, and writes
 * and the full listing run the setprop and getprop shell commands through ShellCommand.exec2. The
 * static net and dhcp fields expose nested singletons whose getters and setters each wrap one
 * fixed property key, so they share the checks and quoting of getSysProp and setSysProp.
 */
package com.ralvivan.support.util;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemProps {
    public static final NetConfig net = new NetConfig();
    public static final DhcpConfig dhcp = new DhcpConfig();

    public static String getSysProp(String name) {
        if (name == null)
            throw new IllegalArgumentException();
        return SystemProperties.get(name);
    }

    public static Map<String, String> getAllProps() {
        Map<String, String> map = new HashMap<String, String>();
        // A null result from the command gives an empty map.
        List<String> list = ShellCommand.exec2("getprop");
        if (list == null)
            return map;
        for (String temp : list) {
            if (TextUtils.isEmpty(temp))
                continue;
            // Splits on every colon and keeps the first two parts, so a line "a:b:c" maps key "a"
            // to value "b".
            String[] t = temp.split(":");
            if (t.length > 1)
                map.put(t[0], t[1]);
        }
        return map;
    }

    public static void setSysProp(String name, String value) {
        if (name == null || value == null)
            throw new IllegalArgumentException();
        // The name may have at most 31 characters, so a 32-character name is rejected.
        if (name.length() >= 32)
            throw new IllegalArgumentException("setSysProp 键最长可设置" + 31 + "个字符，当前" + name + "长度为" + name.length());
        // Values of 92 or more characters are rejected; a value that is blank after trimming is
        // sent as two double quotes, an empty shell argument, and any other value is sent quoted
        // but untrimmed.
        if (value.length() >= 92)
            throw new IllegalArgumentException("setSysProp 值最长可设置" + 91 + "个字符，当前" + value + "长度为" + value.length());
        else
            ShellCommand.exec2("setprop " + quoteArg(name) + " " + (value.trim().isEmpty() ? "\"\"" : quoteArg(value)));
    }

    /**
     * Wraps the argument in single quotes and turns each inner quote into '\'' so the shell keeps
     * it literal, e.g. it's becomes 'it'\''s'.
     */
    private static String quoteArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public static final class DhcpConfig {
        public Eth0DhcpConfig eth0 = new Eth0DhcpConfig();

        private DhcpConfig() {
        }

        /**
         * Each accessor pair maps to one dhcp.eth0 property key.
         */
        public static final class Eth0DhcpConfig {
            private Eth0DhcpConfig() {
            }

            public String getDns1() {
                return SystemProps.getSysProp("dhcp.eth0.dns1");
            }

            public void setDns1(String dns1) {
                SystemProps.setSysProp("dhcp.eth0.dns1", dns1);
            }

            public String getDns2() {
                return SystemProps.getSysProp("dhcp.eth0.dns2");
            }

            public void setDns2(String dns2) {
                SystemProps.setSysProp("dhcp.eth0.dns2", dns2);
            }

            public String getGateway() {
                return SystemProps.getSysProp("dhcp.eth0.gateway");
            }

            public void setGateway(String gateway) {
                SystemProps.setSysProp("dhcp.eth0.gateway", gateway);
            }

            public String getIpAddress() {
                return SystemProps.getSysProp("dhcp.eth0.ipaddress");
            }

            public void setIpAddress(String ipAddress) {
                SystemProps.setSysProp("dhcp.eth0.ipaddress", ipAddress);
            }

            public String getMask() {
                return SystemProps.getSysProp("dhcp.eth0.mask");
            }

            public void setMask(String mask) {
                SystemProps.setSysProp("dhcp.eth0.mask", mask);
            }
        }
    }

    public static final class NetConfig {
        public final Ppp0NetConfig ppp0 = new Ppp0NetConfig();
        public final Eth0NetConfig eth0 = new Eth0NetConfig();

        private NetConfig() {
        }

        /**
         * Reads the global DNS keys, which are not tied to a single interface.
         */
        @Deprecated
        public String getDns1() {
            return SystemProps.getSysProp("net.dns1");
        }

        @Deprecated
        public void setDns1(String dns1) {
            SystemProps.setSysProp("net.dns1", dns1);
        }

        @Deprecated
        public String getDns2() {
            return SystemProps.getSysProp("net.dns2");
        }

        @Deprecated
        public void setDns2(String dns2) {
            SystemProps.setSysProp("net.dns2", dns2);
        }

        /**
         * Each accessor pair maps to one net.eth0 property key.
         */
        public static final class Eth0NetConfig {
            private Eth0NetConfig() {
            }

            public String getDns1() {
                return SystemProps.getSysProp("net.eth0.dns1");
            }

            public void setDns1(String dns1) {
                SystemProps.setSysProp("net.eth0.dns1", dns1);
            }

            public String getDns2() {
                return SystemProps.getSysProp("net.eth0.dns2");
            }

            public void setDns2(String dns2) {
                SystemProps.setSysProp("net.eth0.dns2", dns2);
            }
        }

        /**
         * Each accessor pair maps to one net.ppp0 property key.
         */
        public static final class Ppp0NetConfig {
            private Ppp0NetConfig() {
            }

            public String getDns1() {
                return SystemProps.getSysProp("net.ppp0.dns1");
            }

            public void setDns1(String ppp0Dns1) {
                SystemProps.setSysProp("net.ppp0.dns1", ppp0Dns1);
            }

            public String getDns2() {
                return SystemProps.getSysProp("net.ppp0.dns2");
            }

            public void setDns2(String ppp0Dns2) {
                SystemProps.setSysProp("net.ppp0.dns2", ppp0Dns2);
            }

            public String getLocalIp() {
                return SystemProps.getSysProp("net.ppp0.local-ip");
            }

            public void setLocalIp(String ppp0LocalIp) {
                SystemProps.setSysProp("net.ppp0.local-ip", ppp0LocalIp);
            }

            public String getRemoteIp() {
                return SystemProps.getSysProp("net.ppp0.remote-ip");
            }

            public void setRemoteIp(String ppp0RemoteIp) {
                SystemProps.setSysProp("net.ppp0.remote-ip", ppp0RemoteIp);
            }
        }
    }
}
