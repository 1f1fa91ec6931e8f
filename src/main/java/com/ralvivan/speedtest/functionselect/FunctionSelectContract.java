/*
 * Pairs the launcher's presenter interface, which adds box-link and function-check calls to
 * BlueToothPresenter, with its view interface, which adds the module report and toasts to the
 * update-aware view in the contract package.
 */
package com.ralvivan.speedtest.functionselect;

import android.app.Activity;
import android.content.Context;

import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.FunctionRegisterApi;

/**
 * The launcher screen: the box link, the front-desk function check and the function tiles.
 */
public interface FunctionSelectContract {

    interface FunctionSelectActions extends BlueToothPresenter {
        void turnOffBluetooth();

        int getFunctionsCode();

        void disconnect();

        void refresh();

        void init(Context context, Activity activity, BlueToothView view);

        void connectDevice();

        int checkFunctionState();
    }

    /**
     * Extends the contract package's FunctionSelectView, which in turn names FunctionSelectActions
     * as its presenter type, so the two files refer to each other.
     */
    interface FunctionSelectView extends com.ralvivan.speedtest.functionselect.contract.FunctionSelectView {
        /**
         * @param loaded false when the module could not be read; module is null then
         */
        void onModuleLoaded(boolean loaded, FunctionRegisterApi.IStModuleManager module);

        void showToast(String text, int duration);
    }
}
