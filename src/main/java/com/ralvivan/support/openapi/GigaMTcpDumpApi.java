package com.ralvivan.support.openapi;

import com.ralvivan.TcpDumpControl;

public class GigaMTcpDumpApi {

    /**
     * 开始截取当前eth0 网口的数据包
     */
    public static final int STATE_TCPDUMP_START = 0X11;
    /**
     * 关闭eth0 tcpdump
     */
    public static final int STATE_TCPDUMP_CLOSE = 0X22;
    /**
     * 关闭eth0 tcpdump :正常关闭
     */
    public static final int STATE_TCPDUMP_CLOSE_NOMAL = 0X00;
    /**
     * 关闭eth0 tcpdump :非正常关闭
     */
    public static final int STATE_TCPDUMP_CLOSE_ABNOMAL = 0X01;

    public static void init() {
        TcpDumpControl.init();
    }

    /**
     * 开启tcpdump
     *
     * @param dumpType
     * @param callBack
     */
    public static void startTcpDump(DumpType dumpType, TcpDumpCallBack callBack) {
        // The outcome is reported through callback.resultRve, not through a return value.
        TcpDumpControl.start(dumpType, callBack);
    }

    /**
     * 关闭tcpdump 监听的eth0网口的数据
     */
    public static void stopTcpDump() {
        TcpDumpControl.stop();
    }

    /**
     * disMonitor also intercepts traffic, while monitor only listens.
     */
    public static enum DumpType {
        /**
         * 监听
         */
        monitor,
        /**
         * 监听并劫持
         */
        disMonitor
    }

    public abstract static class TcpDumpCallBack {
        /**
         * @param code  protect : 截取数据包配置是否成功<br>
         *              close :  关闭截取数据包 <br>
         * @param state protect：成功（1）OR 失败（0）<br>
         *              close：正常关闭（OX00），异常关闭（0x01）
         * @param msg
         */
        public abstract void resultRve(int code, int state, String msg);
    }

}
