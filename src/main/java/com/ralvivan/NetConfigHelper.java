/*
 * Reads and writes network settings held as system properties: IP, subnet mask, gateway and two
 * DNS servers, plus persisted DNS copies and a DNS recovery switch. Getters return an empty string
 * in place of any value StringUtil does not accept. getNetCfgInfo submits all five reads before
 * collecting any, and clearAllNetConfig hands its eight resets to TaskExecutor together. Setters
 * turn null into an empty string before writing.
 */
package com.ralvivan;

import android.os.Build;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.StringUtil;
import com.ralvivan.support.util.SystemProps;
import com.ralvivan.support.util.TaskExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class NetConfigHelper {
    /**
     * The net.nc keys hold the live values. On Android, property names starting with persist. are
     * kept across reboots.
     */
    private final static String KEY_NET_IP = "net.nc.ip";
    private final static String KEY_NET_SUBMASK = "net.nc.submask";
    private final static String KEY_NET_GATEWAY = "net.nc.gateway";
    private final static String KEY_NET_DNS1 = "net.nc.dns1";
    private final static String KEY_NET_DNS2 = "net.nc.dns2";
    private final static String KEY_RECOVER_DNS = "persist.lan.recover_dns";
    /**
     * Only the exact string "1" reads as enabled; the switch is written as "1" or "0".
     */
    private final static String VALUE_ON = "1";
    private final static String VALUE_OFF = "0";
    private final static String KEY_PERSIST_DNS1 = "persist.lan.dns1";
    private final static String KEY_PERSIST_DNS2 = "persist.lan.dns2";

    /**
     * Null until isTimeValid first runs; a race between first calls only recomputes the same
     * value.
     */
    private static Boolean timeValidCache;

    protected static void clearAllNetConfig() {
        // The eight resets are independent of each other, so their order does not matter. The
        // recovery switch is set to "0" rather than emptied.
        TaskExecutor.runAllAndWait(
            new Runnable() {
                @Override
                public void run() {
                    setNetIp("");
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    setNetSubmask("");
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    setNetGateway("");
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    setNetDns1("");
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    setNetDns2("");
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    setDnsRecoveryEnabled(false);
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    setPersistDns1("");
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    setPersistDns2("");
                }
            }
        );
    }

    static boolean isDnsRecoveryEnabled() {
        // A missing property or any value other than "1" reads as disabled.
        return VALUE_ON.equals(SystemProps.getSysProp(KEY_RECOVER_DNS));
    }

    public static String getDns1() {
        String value = SystemProps.getSysProp(KEY_NET_DNS1);
        return StringUtil.isValid(value) ? value : "";
    }

    public static String getDns2() {
        String value = SystemProps.getSysProp(KEY_NET_DNS2);
        return StringUtil.isValid(value) ? value : "";
    }

    public static String getGateway() {
        String value = SystemProps.getSysProp(KEY_NET_GATEWAY);
        return StringUtil.isValid(value) ? value : "";
    }

    public static StNetCfgInfo getNetCfgInfo() throws InterruptedException {
        Callable<String> ipTask = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return NetConfigHelper.getIp();
            }
        };
        Callable<String> netmaskTask = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return NetConfigHelper.getNetmask();
            }
        };
        Callable<String> gatewayTask = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return NetConfigHelper.getGateway();
            }
        };
        Callable<String> dns1Task = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return NetConfigHelper.getDns1();
            }
        };
        Callable<String> dns2Task = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return NetConfigHelper.getDns2();
            }
        };
        // All five reads are submitted before any result is awaited, so they can overlap.
        Future ipFuture = TaskExecutor.submitCallable(ipTask);
        Future netmaskFuture = TaskExecutor.submitCallable(netmaskTask);
        Future gatewayFuture = TaskExecutor.submitCallable(gatewayTask);
        Future dns1Future = TaskExecutor.submitCallable(dns1Task);
        Future dns2Future = TaskExecutor.submitCallable(dns2Task);
        StNetCfgInfo info = new StNetCfgInfo();

        // Each get blocks until its task ends. An ExecutionException leaves only that field at its
        // StNetCfgInfo default and the remaining fields are still read, while an interrupt leaves
        // the method as InterruptedException.
        try {
            info.setIP((String)ipFuture.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        try {
            info.setNetmask((String)netmaskFuture.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        try {
            info.setGateway((String)gatewayFuture.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        try {
            info.setDNS1((String)dns1Future.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        try {
            info.setDNS2((String)dns2Future.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return info;
    }

    public static String getIp() {
        String value = SystemProps.getSysProp(KEY_NET_IP);
        return StringUtil.isValid(value) ? value : "";
    }

    public static String getNetmask() {
        String value = SystemProps.getSysProp(KEY_NET_SUBMASK);
        return StringUtil.isValid(value) ? value : "";
    }

    /**
     * Checks the build time against a fixed threshold; the result is cached after the first call.
     *
     * @return false if Build.TIME is below the threshold, true otherwise.
     */
    public static boolean isTimeValid() {
        if (timeValidCache == null) {
            boolean valid;
            // Build.TIME is the build time in milliseconds; any value at or above this cutoff
            // counts as valid.
            if (Build.TIME < -1753521160L) {
                valid = false;
            } else {
                valid = true;
            }
            // Stored after the first call, so later calls return it without reading Build.TIME
            // again.
            timeValidCache = valid;
        }
        return timeValidCache;
    }

    static void setDnsRecoveryEnabled(boolean enabled) {
        SystemProps.setSysProp(KEY_RECOVER_DNS, enabled ? VALUE_ON : VALUE_OFF);
    }

    static void setPersistDns1(String value) {
        SystemProps.setSysProp(KEY_PERSIST_DNS1, nullToEmpty(value));
    }

    static void setPersistDns2(String value) {
        SystemProps.setSysProp(KEY_PERSIST_DNS2, nullToEmpty(value));
    }

    static void setNetDns1(String value) {
        SystemProps.setSysProp(KEY_NET_DNS1, nullToEmpty(value));
    }

    static void setNetDns2(String value) {
        SystemProps.setSysProp(KEY_NET_DNS2, nullToEmpty(value));
    }

    static void setNetGateway(String value) {
        SystemProps.setSysProp(KEY_NET_GATEWAY, nullToEmpty(value));
    }

    static void setNetSubmask(String value) {
        SystemProps.setSysProp(KEY_NET_SUBMASK, nullToEmpty(value));
    }

    static void setNetIp(String value) {
        SystemProps.setSysProp(KEY_NET_IP, nullToEmpty(value));
    }

    /**
     * Keeps null away from setSysProp; for example, setNetIp(null) writes "" just as setNetIp("")
     * does.
     */
    private static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }
}
