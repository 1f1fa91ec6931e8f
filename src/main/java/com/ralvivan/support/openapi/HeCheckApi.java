/*
 * Drives a powered self-check session and reports its status and results. heCheckPowerOn creates a
 * HeCheckManager in the shared static field and powers it on with the caller's callback.
 * startHeCheck then uses that same field, so it returns false if neither power method has run.
 * Exceptions from powering on or starting are printed and turned into false. heCheckPowerOff lets
 * them propagate instead. Status codes and the list of HeCheckInfoBean rows come back through
 * HeCheckResultCallback.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.HeCheckControl;
import com.ralvivan.HeCheckManager;

import java.util.List;

public class HeCheckApi {
    public static final int STATE_HECHECK_POWERON_SUCCESS = 0xa1;                  //上电成功
    public static final int STATE_HECHECK_POWERON_FAIL = 0xa2;                   //上电失败
    public static final int STATE_HECHECK_POWEROFF_SUCCESS = 0xa3;                  //关电成功
    public static final int STATE_HECHECK_POWEROFF_FAULT = 0xa4;                 //关电失败
    public static final int STATE_HECHECK_START_SUCCESS = 0xa5;                   //启动工具成功
    public static final int STATE_HECHECK_START_FAULT = 0xa6;                   //启动工具失败
    public static final int STATE_HECHECK_MESSAGE = 0xa7;                      //回显消息
    public static final int STATE_HECHECK_FRONT_OK = 0xa8;                     //前端自检成功
    public static final int STATE_HECHECK_FRONT_FAIL = 0xa9;                      //前端自检失败
    /**
     * Same value, 0xe1, as BarCodeScanApi.Report_Sort_Bar_TimeOut.
     */
    public static final int STATE_HECHECK_TIMEOUT_EXIT = 0xe1;                      //超时退出
    public static final int STATE_HECHECK_TIMEOUT = 0xe2;                      //此条码连续两次超时


    public static HeCheckControl heCheckOpenApiHelper = null;

    public static boolean heCheckPowerOn(HeCheckResultCallback resultCallback) throws InterruptedException {
        boolean flag = false;
        // Replaces any earlier manager, so later startHeCheck calls act on this one.
        heCheckOpenApiHelper = new HeCheckManager();
        if (heCheckOpenApiHelper != null) {
            try {
                // Any exception here is printed and the method reports false.
                flag = heCheckOpenApiHelper.powerOn(resultCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 上 pon 之后，贫血模式可以直接开启自检，面板模式需要先扫描诺西条码后才可以开启
     *
     * @return
     * @throws InterruptedException
     */
    public static boolean startHeCheck() throws InterruptedException {
        boolean flag = false;
        try {
            // Null before any power call, in which case false is returned without starting.
            if (heCheckOpenApiHelper != null) {
                flag = heCheckOpenApiHelper.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean heCheckPowerOff() throws InterruptedException {
        boolean flag = false;
        // Uses a fresh manager rather than the one powered on, and overwrites the shared field. A
        // later startHeCheck therefore runs on this new object.
        heCheckOpenApiHelper = new HeCheckManager();
        flag = heCheckOpenApiHelper.powerOff();
        return flag;
    }

    public abstract static class HeCheckResultCallback {
        /**
         * @param paramInt 状态消息码
         * @param msg      消息具体描述
         */
        public abstract void onRevState(int paramInt, String msg);

        /**
         * 返回自检查测信息
         *
         * @param heCheckResult 实时数据，所有数据 归一 次性，直接显示在列表的数值
         */
        public abstract void onRevHeChececkState(List<HeCheckInfoBean> heCheckResult);
    }

    /**
     * One row of check results; every value is kept as a string, ready for display.
     */
    public static class HeCheckInfoBean {
        public String pon;
        public String sn;
        public String pwd1;
        public String loid;
        public String pwd2;
        public String opm1;

        @Override
        public String toString() {
            return "HeCheckInfoBean{" +
                    "pon='" + pon + '\'' +
                    ", sn='" + sn + '\'' +
                    ", pwd1='" + pwd1 + '\'' +
                    ", loid='" + loid + '\'' +
                    ", pwd2='" + pwd2 + '\'' +
                    ", opm1='" + opm1 + '\'' +
                    '}';
        }
    }
}
