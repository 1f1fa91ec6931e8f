/*
 * Gives device-control subclasses shared defaults for network power and PPPoE handling, all driven
 * through shell commands and system properties. PPPoE dialing starts and stops as an init service.
 * Its account lives in one text file, written by setPppoeAccount and parsed back by
 * readPppoeAccount. Its state and exit code are read from the ppp0 operstate file and from service
 * properties. Icon visibility changes by broadcasting intents, and several lifecycle hooks are
 * empty defaults. Polling reads switch shell debug output off and restore it with clearDebug right
 * after.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ShellCommand;
import com.ralvivan.support.util.SystemProps;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

abstract class BasePowerControl extends DeviceControl.Base {
    private static final String TAG = "SystemControl";
    private static String CMD_START_DHCP = "start dhcpcd-eth";
    private static String AIM_INFO_PATH = "/data/aimInfo";
    private static String PPP0_OPERSTATE_PATH = "cat /sys/class/net/ppp0/operstate";
    private static String CMD_START_PPPOE = "start pppd_aim_pppoe";
    private static String CMD_STOP_PPPOE = "stop pppd_aim_pppoe";
    /**
     * Matches only an all-digit or empty string, so a property such as "-3" or "12a" leaves the
     * exit code at 0.
     */
    private Pattern NUMERIC_PATTERN = Pattern.compile("[0-9]*");

    /**
     * Reads the ppp exit property. Empty or non-digit text gives 0, while "7" gives 7. A digit
     * string beyond int range makes Integer.parseInt throw NumberFormatException.
     */
    private int readPppoeExitCode() {
        int errcode = 0;
        ShellCommand.setDebug(false);
        String str = SystemProps.getSysProp("net.gprs.ppp-exit").trim();
        ShellCommand.clearDebug();

        if (str.length() > 0) {
            if (NUMERIC_PATTERN.matcher(str).matches())
                errcode = Integer.parseInt(str);
        }
        if (DebugLog.isEnabled())
            DebugLog.info(TAG, "检查pppoe错误码:" + errcode + " raw:" + str);
        return errcode;
    }

    private void startPppoeDial() {
        ShellCommand.exec2(CMD_START_PPPOE);
    }

    private void stopPppoeDial() {
        ShellCommand.exec2(CMD_STOP_PPPOE);
    }

    @Override
    public void startDhcp() {
        ShellCommand.exec2(CMD_START_DHCP);
    }

    /**
     * Returns {user, password} from the account file, or null when the output is empty or isn't
     * exactly four words with user first and password third, compared case-insensitively. Example:
     * "user  bob   password  s3" collapses to four words and yields {"bob", "s3"}. A leading space
     * leaves an empty first word, giving five words and so null.
     */
    @Override
    public String[] readPppoeAccount() {
        String[] ret = new String[]{"", ""};

        String cat_cmd = "cat " + AIM_INFO_PATH;
        List<String> rst = ShellCommand.exec2(cat_cmd);
        // drop echoed command lines from the shell output
        while (rst.size() > 0) {
            if (rst.get(0).contains(cat_cmd)) {
                rst.remove(0);
            } else {
                break;
            }
        }

        if (rst.size() == 0 || rst.get(0) == null)
            return null;
        String rstStr = rst.get(0);

        // expected format: "user <name> password <password>"
        if (!rstStr.toUpperCase().contains("user".toUpperCase()))
            return null;
        rstStr = rstStr.replaceAll("\\s+", " ");
        String[] user_info = rstStr.split(" ");
        if (user_info.length != 4)
            return null;
        if (user_info[0].toLowerCase().equals("user".toLowerCase())) {
            ret[0] = user_info[1];
        } else {
            return null;
        }

        if (user_info[2].toLowerCase().equals("password".toLowerCase())) {
            ret[1] = user_info[3];
        } else {
            return null;
        }
        return ret;
    }

    /**
     * True when any output line, trimmed, starts with eth0. Awk prints only the interface field,
     * e.g. "eth0:", so the presence of the interface in the list is all that is checked.
     */
    @Override
    public boolean isEth0Powered() {
        boolean rst = false;
        ShellCommand.setDebug(false);
        List<String> out = ShellCommand.exec2("cat /proc/net/dev|busybox grep eth0|busybox awk '{ print $1}'");
        ShellCommand.clearDebug();
        for (int i = 0; i < out.size(); ++i) {
            String tmp = out.get(i).trim();
            if (tmp.startsWith("eth0")) {
                rst = true;
                break;
            }
        }
        if (DebugLog.isEnabled())
            DebugLog.debug("checkEth0Powered", "检测到网卡 " + (rst ? "已" : "未") + " 加电：");
        return rst;
    }

    @Override
    public void startPppoe() {
        startPppoeDial();
    }

    @Override
    public final int getPppoeErrorCode() {
        return readPppoeExitCode();
    }

    @Override
    public void stopPppoe() {
        stopPppoeDial();
    }

    /**
     * Does nothing without a context; otherwise it broadcasts the netcard action carrying the
     * ShowNetcard flag to registered receivers.
     */
    @Override
    public final void setNetcardIconVisible(Context context, boolean v) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.netcard");
        intent.putExtra("ShowNetcard", v);
        context.sendBroadcast(intent);
        if (DebugLog.isEnabled())
            DebugLog.debug("网络", v ? "网卡图标 显示" : "网卡图标 隐藏");
    }

    /**
     * The operstate output list is turned into one string, e.g. "[unknown]", and checked by
     * substring. An operstate containing unknown is checked first and gives 1 whatever the service
     * property says. Otherwise, a service that isn't running gives 3 when stopped or empty, and -1
     * for any other value such as "restarting". A running service gives 2.
     */
    @Override
    public int getPppoeState() {
        int res = -1;
        ShellCommand.setDebug(false);
        String linesPppoeState = ShellCommand.exec2(PPP0_OPERSTATE_PATH).toString();
        String linesServicePppd = SystemProps.getSysProp("init.svc.pppd_aim_pppoe");
        // 1: dialed, 2: dialing, 3: not dialing, -1: unexpected service state
        if (linesPppoeState.contains("unknown")) {
            res = 1;
            if (DebugLog.isEnabled())
                DebugLog.debug("checkPPPoEState", "Pppoe状态值：PPPOE_DIALSUC");
        } else if (!linesServicePppd.contains("running") || linesPppoeState.contains("unknown")) {
            if (linesServicePppd.contains("stopped") || linesServicePppd.isEmpty()) {
                res = 3;
                if (DebugLog.isEnabled())
                    DebugLog.debug("checkPPPoEState", "Pppoe状态值：PPPOE_NODIAL");
            } else {
                for (int i = 0; i < 100; i++) {
                    if (DebugLog.isEnabled())
                        DebugLog.warn(TAG, "PPPoEState 当前出现不应出现的值  -1");
                }
                res = -1;
            }
        } else {
            res = 2;
            if (DebugLog.isEnabled())
                DebugLog.debug("checkPPPoEState", "Pppoe状态值：PPPOE_DIALING");

        }
        ShellCommand.clearDebug();

        if (DebugLog.isEnabled()) {
            DebugLog.debug("checkPPPoEState", "Pppoe状态值" + res + " "
                    + "{Pppoe状态文件内容:" + linesPppoeState + " 系统属性内容:" + linesServicePppd + "}");
        }
        return res;
    }

    /**
     * Same pattern as the netcard icon: no context means no broadcast.
     */
    @Override
    public final void setPppoeIconVisible(Context context, boolean v) {

        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.pppoe");
        intent.putExtra("ShowPppoe", v);
        context.sendBroadcast(intent);
        if (DebugLog.isEnabled())
            DebugLog.debug("网络", v ? "PPPOE图标 显示" : "PPPOE图标 隐藏");
    }

    /**
     * Overwrites the account file with one line, e.g. user 'bob' password 's3', which the shell
     * writes without the quotes in the form readPppoeAccount parses. A value containing spaces
     * makes more than four words, so readPppoeAccount would return null for it.
     */
    @Override
    public final void setPppoeAccount(String user, String password) {
        String cat_cmd = "echo " + "user " + shellQuote(user) + " " + "password " + shellQuote(password) + " " + ">" + AIM_INFO_PATH;
        ShellCommand.exec2(cat_cmd);
    }

    // wraps a value in single quotes so the shell treats it as one literal word
    private static String shellQuote(String value) {
        // Closes the quote, emits an escaped quote and reopens, so it's becomes 'it'\''s'. A null
        // value becomes the literal word null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Reports no colliding functions for any argument; the set is empty and can't be modified.
     */
    @Override
    public Set<DeviceControl.FunctionId> getCollidingFunctions(DeviceControl.FunctionId fracture) {
        return Collections.unmodifiableSet(new HashSet<DeviceControl.FunctionId>());
    }

    /**
     * Only the first output line containing = decides. "enable = 1" gives true and "enable = 0"
     * gives false, and any value containing the digit 1, such as 10, also gives true. A line like
     * "enable=" has no second part, so the index error is caught and printed and the scan moves
     * on. Output with no = gives false.
     */
    static boolean readConfigFlag(String nodePath) {
        List<String> out = ShellCommand.exec2("cat " + nodePath);
        for (int i = 0; i < out.size(); ++i) {
            try {
                String line = out.get(i);
                if (line.contains("=")) {
                    return line.split("=")[1].trim().contains("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    interface PinControl {
        void setEnabled(boolean enabled);

        String getIdentification();

        Boolean isEnabled();

        /**
         * What a function wants of a pin: l high, o low, x left as it is.
         */
        enum PinState {
            l,
            o,
            x;

            /**
             * Whether a pin at the given level meets this state.
             */
            public boolean apply(boolean currentState) {
                // Example: state o with the pin low (false) returns true, and x accepts either
                // level. None of the three constants reaches the default branch.
                switch (this) {
                    case l:
                        return currentState;
                    case o:
                        return !currentState;
                    case x:
                        return true;
                    default:
                        throw new IllegalStateException();
                }
            }
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onAttach(Context context) {
    }

    /**
     * Subclasses that support a device override this; the base reports unsupported and a baud rate
     * of 9600.
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public int getBaudRate() {
        return 9600;
    }
}
