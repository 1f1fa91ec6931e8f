/*
 * Pairs the check screen's presenter and view: the presenter extends the shared Bluetooth
 * presenter with state check, test start and power control, and the view receives result lists and
 * numeric events, with ActivityEvent used for lifecycle binding.
 */
package com.ralvivan.speedtest.hecheck;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.HeCheckApi;

import java.util.List;

public class HeCheckContract {
    interface HeCheckActions extends BlueToothPresenter {
        int checkFunctionState();
        void startTest();
        void powerOn();
        void powerOff();
    }

    interface HeCheckView extends BlueToothView<HeCheckActions, ActivityEvent> {
        void onInfoReceived(List<HeCheckApi.HeCheckInfoBean> e);
       void onTestEvent(int msgType,String msg);
    }
}
