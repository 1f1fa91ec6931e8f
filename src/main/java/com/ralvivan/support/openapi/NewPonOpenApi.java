/*
 * Static facade over one PonPresenter for optical power measurement. startPon creates the
 * presenter and connects it with the UI callback. Every other method checks for a null presenter,
 * so before startPon they do nothing or return false. Readings and status text reach the UI
 * through NewPonUiCallBack as PonUiValueBean objects. Calibration takes a PonWavelength and a
 * reference dBm value.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.PonPresenter;

public class NewPonOpenApi {
    public static PonPresenter newPonHelper;

    public static boolean startPon(NewPonUiCallBack ponuiCallBack) {
        boolean flag = false;
        // Each start replaces the shared presenter. The previous one is not disconnected here.
        newPonHelper = new PonPresenter();
        flag = newPonHelper.connect(ponuiCallBack);
        return flag;
    }

    public static boolean closePon() {
        boolean flag = false;
        // Before startPon there is nothing to disconnect, and false is returned.
        if (newPonHelper != null) {
            flag = newPonHelper.disconnect();
        }
        return flag;
    }

    public static void darkPon() {
        if (newPonHelper != null) {
            // Ignored before startPon.
            newPonHelper.reset();
        }

    }

    /**
     * 设置校准
     *
     * @param enable
     */
    public static void setCalibraDisplay(boolean enable) {
        if (newPonHelper != null) {
            // Forwards the flag to setDeviceEnabled on the presenter.
            newPonHelper.setDeviceEnabled(enable);
        }
    }

    /**
     * 获取是否校准
     *
     * @return
     */
    public static boolean getCalibraDisplayFlag() {
        boolean flag = false;
        if (newPonHelper != null) {
            // Returns the presenter's isDeviceOk flag.
            flag = newPonHelper.isDeviceOk();
        }
        return flag;
    }


    public static boolean deleteCalibraParam() {
        boolean flag = false;
        if (newPonHelper != null) {
            // Returns the presenter's isDeviceReady result; this method itself changes nothing.
            flag = newPonHelper.isDeviceReady();
        }
        return flag;
    }

    /**
     * 校准
     *
     * @param value
     * @param dbmValue
     */
    public static void calibrationPon(PonWavelength value, float dbmValue) {
        if (newPonHelper != null) {
            // Ignored before startPon; the wavelength and dBm reference go straight to the
            // presenter.
            newPonHelper.startCalibration(value, dbmValue);
        }
    }


    /**
     * 在工具栏上显示 状态 和 波幅
     *
     * @param title   title
     * @param message 提示部分
     * @param isShow  true : 显示 ； false ： 消失
     */
    public interface NewPonUiCallBack {
        void reportMessage(String title, String message, boolean isShow);

        void reportPonValue(PonUiValueBean ponvalue);
    }


    public static class PonUiValueBean {
        /***
         * 波长，枚举类
         */
        public PonWavelength wavelength;

        /***
         * dbm功率值
         */
        public float dbmValue;
        /***
         * mW功率值
         */
        public float mwValue;

        /**
         * 单位
         */
        public String wUnit;

        @Override
        public String toString() {
            // Puts each field on its own indented line for readable logging.
            return "wavelength= " + wavelength +
                    "\n  dbmValue= " + dbmValue +
                    "\n   mwValue= " + mwValue +
                    "\n     wUnit= " + wUnit;
        }
    }


    /**
     * Pon光模块波长
     */
    public enum PonWavelength {
        Wave1310, Wave1490, Wave1550, Wave1270,
        Wave1577

    }

}
