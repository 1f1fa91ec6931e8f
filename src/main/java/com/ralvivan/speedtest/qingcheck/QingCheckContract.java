/*
 * Pairs the screen and its presenter: the view receives numeric result codes and test states, and
 * the presenter exposes the query, power and start steps for the module.
 */
package com.ralvivan.speedtest.qingcheck;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;

public class QingCheckContract {
    interface QingCheckView extends BlueToothView<QingCheckContract.QingCheckPresenter, ActivityEvent> {
        void onResult(int resultCode, String response);
        void onQingCheckState(int state);
    }

    interface QingCheckPresenter extends BlueToothPresenter {
        int queryFunction();
        void powerOff();
        void startQingCheck();
        void powerOn();
    }
}
