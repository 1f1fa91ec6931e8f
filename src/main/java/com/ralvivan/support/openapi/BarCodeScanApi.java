/*
 * Static facade over one shared BarCodeScanHelper. init must run first to create the helper with
 * the caller's callback. After that the port is started, scans are triggered, and the port is
 * finally closed. Before init, every call does nothing and returns its default: false, or the
 * initial empty message. Asynchronous scan values and power-state changes arrive through
 * BarCodeVarlueCallback.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.BarCodeScanHelper;
import com.ralvivan.BarCodeScanHelperImpl;

public class BarCodeScanApi {

    public static BarCodeScanHelper barCodeScanOpenApiHelper = null;
    public final static int Report_Sort_Bar_TimeOut = 0xe1;   //超时

    /**
     * 初始化扫码对象，请在整个主界面同一时间只使用一个对象实例
     *
     * @param callBack 回调，正常显示需在绘制线程中执行屏幕回显操作
     */
    public static void init(BarCodeVarlueCallback callBack) {
        // Each call replaces the shared helper. The previous instance is not closed here.
        barCodeScanOpenApiHelper = new BarCodeScanHelperImpl(callBack);
    }

    /**
     * 开启扫码口
     */
    public static boolean startBarCode() throws InterruptedException {
        boolean flag = false;
        // Without init the hardware is not touched and false is returned.
        if (barCodeScanOpenApiHelper != null) {
            flag = barCodeScanOpenApiHelper.start();
        }
        return flag;
    }

    /**
     * 同步触发扫码，等待扫码结果
     *
     * @return 返回扫码结果
     * @throws InterruptedException
     */
    public static String synTriggerBarCode() throws InterruptedException {
        String msg = "";
        if (barCodeScanOpenApiHelper != null) {
            // Blocks until the helper yields a result, and can be interrupted.
            msg = barCodeScanOpenApiHelper.synTrigger();
        }
        return msg;
    }

    /**
     * 触发扫码，扫码发生后，在回调里返回结果
     */
    public static void triggerBarCode() {
        if (barCodeScanOpenApiHelper != null) {
            barCodeScanOpenApiHelper.trigger();
        }
    }


    /**
     * 关闭扫码口
     */
    public static boolean closeBarCode() throws InterruptedException {
        boolean flag = false;
        if (barCodeScanOpenApiHelper != null) {
            flag = barCodeScanOpenApiHelper.close();
        }
        return flag;
    }

    /**
     * 开启扫码口
     */
    public static boolean startBarCodeInterior() throws InterruptedException {
        boolean flag = false;
        if (barCodeScanOpenApiHelper != null) {
            flag = barCodeScanOpenApiHelper.startInterior();
        }
        return flag;
    }


    public abstract static class BarCodeVarlueCallback {
        /**
         * Receives each scanned value; triggerBarCode reports its result only through this method.
         */
        public abstract void onRevBarCodeValue(String value);

        /**
         * 上电状态 ： 0 上电成功
         * 1 上电失败
         * 关电状态 ： 2  关电成功
         * 3  关电失败
         *
         * @param state   状态码
         * @param isFront true,为前置条件,自行检测的; false为敏捷检测结果 ,主要为Pon模块的检测结果
         */
        public abstract void onRevBarCodePowerState(int state, boolean isFront);
    }
}
