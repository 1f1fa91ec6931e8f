/*
 * Pairs the test screen's view and control interfaces: the view receives int results through
 * onDataReceived, and the control starts and stops the test.
 */
package com.ralvivan.speedtest.supermodule.bocetest;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;

public class BoceContract {
    interface BoceView extends BlueToothView<BoceControl, ActivityEvent> {

        void onDataReceived(int data);
    }

    interface BoceControl extends BlueToothPresenter{
        void startBoce();
        void stopBoce();
    }
}
