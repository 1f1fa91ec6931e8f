/*
 * Pairs the view and presenter interfaces for the super module home screen. The view, which
 * SuperModuleHomeActivity implements, receives status, error, init, network-set and test
 * callbacks; the presenter takes module init, network configuration, test resume, cancel and
 * disconnect requests. Both extend the Bluetooth base interfaces, and the view is typed by the
 * RxLifecycle ActivityEvent.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import org.json.JSONObject;

public class SuperModuleHomeContract {

    interface SuperModuleHomeView extends BlueToothView< SuperModuleHomePresenter, ActivityEvent> {
        /**
         * Prompt types for the dialog helpers; the activity's listeners switch on them to choose
         * between closing the screen and shutting the module down.
         */
        int REQUEST_EXIT = 0X45;
        int REQUEST_FINISH = 8;

        void onSpeedTestResult(int errorCode,SpeedTestOpenApi.SpeedTestResult testResult);

        void showError(String message);

        void showResultMessage(int errorCode,String errorMessage);

        void onModuleDestroyed();

        void onModuleInitSuccess();

        void onNetSetSuccess();

        void onTestFinished();

    }

    public interface SuperModuleHomePresenter  extends BlueToothPresenter {

        void resumeTest();

        void startModuleInit();

        void applyNetConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate rawConfig);

        boolean parseNetConfig(JSONObject params);

        void cancelOperation();

        void resetState();

        void refreshDevice();

        void disconnectDevice();
    }
}
