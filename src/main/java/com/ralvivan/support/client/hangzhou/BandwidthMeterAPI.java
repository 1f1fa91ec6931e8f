/*
 * Brings up a network link and then runs a bandwidth test over it. START checks the options and
 * either dials PPPoE (bridge mode) or starts DHCP, passing NotifyChecker as the callback. When the
 * checker sees event 162 or 163 with status 0, it waits 1.5 seconds on a new thread and starts
 * StBandwidthMeter with the stored URL, unless STOP has set IS_FORCE_QUIT. The checker also
 * forwards every event to the user's Handler and notifier. All state is static, so a second START
 * replaces the options and notifier of the first.
 */
package com.ralvivan.support.client.hangzhou;

import android.os.Handler;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StBandwidthMeter;
import com.ralvivan.support.openapi.StNetMnger;

public class BandwidthMeterAPI {
    /**
     * Passed to the dial, DHCP and meter calls, so it receives both link events and test events.
     */
    private static class NotifyChecker implements IHandlerLikeNotify {
        @Override
        public void onNotify(int notifyWhat, int ok, int arg2, Object arg3) {
            //拨号或DHCP成功回调处理--延时后异步启动带宽测试
            if ((162 == notifyWhat || 163 == notifyWhat)
                    && 0 == ok
            ) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            //若中断， 也启动测试
                        } finally {
                            // Checked after the delay, so a STOP during the wait keeps the test
                            // from starting.
                            if (!IS_FORCE_QUIT)
                                StBandwidthMeter.START(NOTIFY_CHECKER, OPTION.getUrl());
                        }
                    }
                }.start();
            }

            if (null != HANDLER) {
                HANDLER.sendMessage(HANDLER.obtainMessage(notifyWhat, ok, arg2, arg3));
            }
            // After the Handler overload of START, NOTIFY is this checker itself, and skipping it
            // here prevents endless recursion.
            if (null != NOTIFY && NOTIFY_CHECKER != NOTIFY) {
                NOTIFY.onNotify(notifyWhat, ok, arg2, arg3);
            }
        }
    }

    /**
     * 回调询调器
     */
    private static NotifyChecker NOTIFY_CHECKER = new NotifyChecker();

    /**
     * 回调通知器(用户设置,可空)
     */
    private static IHandlerLikeNotify NOTIFY;

    /**
     * 回调通知器(使用HandlerMessage通知用户)(用户设置,可空)
     */
    private static Handler HANDLER;

    /**
     * BandwidthMeterAPI option
     */
    private static BMOptions OPTION;

    private static boolean IS_FORCE_QUIT;

    /**
     * 关闭eth0（即DHCP连接）
     */
    public static void DISABLE_ETH0() {
        if (StNetMnger.getNCardState()) {
            StNetMnger.disableNcard();
        }
    }

    /**
     * disconnect pppoe
     */
    public static void DISCONN_PPPOE() {
        if (1 == StNetMnger.getPPPoEState())
            StNetMnger.stopPPPoEDial();
    }

    /**
     * 返回eth0状态
     *
     * @return true enabled; false disabled;
     */
    public static boolean IS_ETH0_ENABLED() {
        return StNetMnger.getNCardState();
    }

    public static boolean IS_PPPOE_CONN() {
        return 1
                == StNetMnger.getPPPoEState();
    }

    /**
     * 设置并启动测试
     *
     * @return true 已启动, false 未启动
     */
    public static boolean START(BMOptions option, IHandlerLikeNotify notify) {
        do {
            if (null == option)
                break;
            if (option.isBridge())
                if (option.getUser().length() < 1 || option.getPwd().length() < 1)
                    break;
            // Timeout must be 6 to 20 inclusive; 5 or 21 returns false before anything is stored.
            if (6 > option.getTimeout() || 20 < option.getTimeout())
                break;
            if (null == notify)
                break;

            //set
            OPTION = option;
            NOTIFY = notify;
            IS_FORCE_QUIT = false;
            StBandwidthMeter.SET_TIMEOUT(option.getTimeout());

            //do
            if (OPTION.isBridge()) {
                if (1
                        != StNetMnger.getPPPoEState()
                        ) {
                    StNetMnger.startPPPoEDial(OPTION.getUser(), OPTION.getPwd(), NOTIFY_CHECKER);
                } else {
                    // PPPoE is already connected, so a success event is fed in directly and the
                    // test starts without redialing.
                    NOTIFY_CHECKER.onNotify(162, 0, 0, null);
                }

            } else {
                StNetMnger.startDHCP(NOTIFY_CHECKER);
            }

            return true;
        } while (false);
        return false;
    }

    /**
     * 停止带宽测试
     */
    public static void STOP() {
        IS_FORCE_QUIT = true;
        StBandwidthMeter.STOP(new NotifyChecker());
    }


    /**
     * 设置并启动测试
     *
     * @return true 已启动, false 未启动
     */
    public static boolean START(BMOptions option, Handler handler) {
        if (null == option)
            return false;
        if (null == handler)
            return false;

        // Stored before START's checks, so it stays set even when START returns false.
        HANDLER = handler;

        return START(option, NOTIFY_CHECKER);
    }
}
