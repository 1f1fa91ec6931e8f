/*
 * Pings a target host after moving the device into the target's subnet. PING builds a static
 * address next to the target, saves the current card settings in OLD_CFG, sets stage 1 and applies
 * the new address with NotifyChecker as callback. When that change reports event 164 with status
 * 0, the checker runs the ping on a new thread and streams each output line as event 165. It then
 * sets stage 2 and restores OLD_CFG, and the next successful 164 reports completion as 165 with
 * status 0. Progress reaches the user through the static NOTIFY and HANDLER, and a new PING
 * overwrites the state of a running one.
 */
package com.ralvivan.support.client.hangzhou;

import android.os.Handler;
import android.util.Log;

import com.ralvivan.DeviceControl;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NetLayerAPI {
    /**
     * Turns each 164 event into the next ping step according to DUMMY_STAGE. A 164 with status -1
     * becomes a 165 carrying the same err and a text naming the stage that failed.
     */
    private static class NotifyChecker implements IHandlerLikeNotify {
        @Override
        public void onNotify(int notifyWhat, int ok, int err, Object o) {
            switch (notifyWhat) {
                case 164:
                    if (0 == ok) {
                        switch (DUMMY_STAGE) {
                            case STAGE_PING_SETTINGS_TARGET_IP:
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 等待一秒
                                            Thread.sleep(1000);

                                            // 若用ST317, 继续等待9秒
                                            switch (DeviceControl.getInstance().getModel()) {
                                                // On ST317 the total wait before the ping is ten
                                                // seconds instead of one.
                                                case ST317:
                                                    Thread.sleep(9000);
                                                    break;
                                            }
                                        } catch (Exception e) {
                                        }

                                        // The target is single-quoted so the shell takes it as one
                                        // argument; count and size are ints and go in as they are.
                                        // EXEC returns only after both output streams end.
                                        EXEC("ping -c " + PING_COUNT + " -s " + PING_PACKAGE_SIZE + " " + shellQuote(TARGET_IP));
                                        // The stage moves on only after EXEC returns, so a 164
                                        // that arrives while the ping is running is still handled
                                        // as the set-target stage. The old address goes back,
                                        // and its 164 completes the ping flow.
                                        DUMMY_STAGE = STAGE_PING_RESTORE_IP;
                                        // Restores the settings PING read from the card before the
                                        // target address was applied.
                                        StNetMnger.setStaticIP(OLD_CFG, NOTIFY_CHECKER);
                                    }
                                }.start();
                                break;
                            case STAGE_PING_RESTORE_IP:
                                // 完成 ping流程
                                if (null != NOTIFY && NOTIFY != NOTIFY_CHECKER) {
                                    NOTIFY.onNotify(165, 0, 0, null);
                                }
                                if (null != HANDLER) {
                                    HANDLER.sendMessage(HANDLER.obtainMessage(165, 0, 0, null));
                                }
                                break;
                        }
                    } else if (-1 == ok) {
                        // 设置IP失败, 报告失败时所处的阶段
                        String stage = null;
                        // A 164 failure while DUMMY_STAGE is still 0 matches neither case and
                        // reports a null stage text.
                        switch (DUMMY_STAGE) {
                            case STAGE_PING_SETTINGS_TARGET_IP:
                                stage = "when setting to target";
                                break;
                            case STAGE_PING_RESTORE_IP:
                                stage = "when restoring IP";
                                break;
                        }
                        if (null != NOTIFY && NOTIFY != NOTIFY_CHECKER) {
                            NOTIFY.onNotify(165, ok, err, stage);
                        }
                        if (null != HANDLER) {
                            HANDLER.sendMessage(HANDLER.obtainMessage(165, ok, err, stage));
                        }
                    }
                    break;
                // These come from EXEC: status 0x55 with err 1 and one output line, then status
                // 0x55 with err 0 and null when output ends. They are passed on unchanged.
                case 165:
                    if (null != NOTIFY && NOTIFY != NOTIFY_CHECKER) {
                        NOTIFY.onNotify(165, ok, err, o);
                    }
                    if (null != HANDLER) {
                        HANDLER.sendMessage(HANDLER.obtainMessage(165, ok, err, o));
                    }
                    break;
            }
        }
    }

    /**
     * 回调询调器
     */
    private static IHandlerLikeNotify NOTIFY_CHECKER = new NotifyChecker();

    /**
     * 回调通知器(用户设置,可空)
     */
    private static IHandlerLikeNotify NOTIFY;

    /**
     * 回调通知器(使用HandlerMessage通知用户)(用户设置,可空)
     */
    private static Handler HANDLER;

    private static int PING_PACKAGE_SIZE = 1400;
    private static int PING_COUNT = 4;

    /**
     * STAGE- IDs
     * 除了stage 0, 剩下的stage按顺序执行
     */
    private static final int STAGE_PING_SETTINGS_TARGET_IP = 1;
    private static final int STAGE_PING_RESTORE_IP = 2;
    private static int DUMMY_STAGE;


    /**
     * 执行命令,并通过回调报告输出
     *
     * @param command
     */
    private static String EXEC(String command) {
        // Runs the command through sh -c, or through cmd.exe /c when os.name contains "ows", and
        // collects its output.
        String toReturn = null;

        //构建执行的命令
        String[] cmd = new String[]{"sh", "-c", command};
        if (System.getProperty("os.name").contains("ows"))
            cmd = new String[]{"cmd.exe", "/c", command};

        //执行,读取执行结果
        StringBuilder sb = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            String line;
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()), 5555);
            BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()), 5555);
            // The || only tries stderr once stdout returns null, so all of stdout is read before
            // any of stderr. Blank lines are skipped and not reported.
            while (null != (line = stdout.readLine()) || null != (line = stderr.readLine())) {
                if (isEmpty(line)) continue;

                sb.append(line + "\n");
                NOTIFY_CHECKER.onNotify(165, 0x55, 1, line);
            }
            // End-of-output marker, sent even when no lines were read but not when exec or reading
            // throws.
            NOTIFY_CHECKER.onNotify(165, 0x55, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception, the text read so far, possibly empty, is returned.
        toReturn = sb.toString();

        //返回
        return toReturn;
    }

    /**
     * 将参数用单引号包裹, 使shell将其作为单个普通参数
     */
    private static String shellQuote(String argument) {
        // Each ' becomes '\'' and the whole is wrapped in single quotes, so a'b turns into
        // 'a'\''b'.
        return "'" + argument.replace("'", "'\\''") + "'";
    }


    /**
     * 关闭eth0（即DHCP连接）
     */
    public static void DISABLE_ETH0() {
        if (StNetMnger.getNCardState()) {
            StNetMnger.disableNcard();
        }
    }


    /**
     * 返回eth0状态
     *
     * @return true enabled; false disabled;
     */
    public static boolean IS_ETH0_ENABLED() {
        return StNetMnger.getNCardState();
    }


    /**
     * 执行ping
     * 注意：
     * IP设置执行的当前线程 （不阻塞）
     * ping在新开的线程中执行 （不阻塞）
     *
     * @param targetIp 对端主机ID
     * @return true 已启动, false 未启动
     */
    public static boolean PING(String targetIp, Handler handler) {
        return PING(targetIp, "255.0.0.0", handler);
    }

    public static void SET_PING_PARAMS(int pingCount, int pingPackageSize) {
        PING_COUNT = pingCount;
        PING_PACKAGE_SIZE = pingPackageSize;
    }

    private static boolean isEmpty(String string) {
        return null == string || 0 == string.trim().length();
    }

    /**
     * 执行ping
     * 注意：
     * ping命令执行前，先将自身地址设置到目标网络
     *
     * @param targetIp         对端主机ID
     * @param iHandlerLikeNotify
     * @return true 已启动, false 未启动
     */
    public static boolean PING(String targetIp, IHandlerLikeNotify iHandlerLikeNotify) {
        return PING(targetIp, "255.0.0.0", iHandlerLikeNotify);
    }

    /**
     * 执行ping
     * 注意：
     * IP设置执行的当前线程 （不阻塞）
     * ping在新开的线程中执行 （不阻塞）
     *
     * @param targetIp 对端主机ID
     * @param netmask  子网掩码
     * @return true 已启动, false 未启动
     */
    public static boolean PING(String targetIp, String netmask, Handler handler) {
        // The handler is stored only when non-null, and NOTIFY then becomes the checker itself, so
        // output reaches the user only through HANDLER.
        if (null == handler)
            return false;
        HANDLER = handler;
        return PING(targetIp, netmask, NOTIFY_CHECKER);
    }


    private static String TARGET_IP;
    private static StNetCfgInfo OLD_CFG;

    public static boolean PING(String targetIp, String netmask, IHandlerLikeNotify iHandlerLikeNotify) {
        do {
            // Both strings need a dot after their first character; for example "10" (no dot) and
            // ".5" (dot at index 0) both return false.
            if (isEmpty(targetIp) || isEmpty(netmask) || 0 >= targetIp.lastIndexOf(".") || 0 >= netmask.lastIndexOf("."))
                break;

            int lastBitInt = Integer.parseInt(targetIp.substring(targetIp.lastIndexOf(".") + 1));
            if (lastBitInt > 200)
                lastBitInt--;
            else
                lastBitInt++;
            StNetCfgInfo sn = new StNetCfgInfo(
                    targetIp.substring(0, targetIp.lastIndexOf(".") + 1) + lastBitInt
                    , netmask
                    , targetIp
                    , ""
                    , ""
            );
            Log.e("setSn", "打印一下当前的IP = " + sn.getIP());

            //assign
            NOTIFY = iHandlerLikeNotify;
            TARGET_IP = targetIp;
            OLD_CFG = StNetMnger.getNCardProp();

            //do
            DUMMY_STAGE = STAGE_PING_SETTINGS_TARGET_IP;
            // The stage was set just before this call, so the callback for this change finds stage
            // 1.
            StNetMnger.setStaticIP(sn, NOTIFY_CHECKER);
            return true;
        } while (false);
        return false;

    }
}
