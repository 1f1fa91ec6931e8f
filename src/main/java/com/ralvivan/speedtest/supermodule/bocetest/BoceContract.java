package com.ralvivan.speedtest.supermodule.bocetest;

import com.ralvivan.tp0;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;

public class BoceContract {
    /**
     * The view side receives the raw integer result of each start or stop call.
     */
    interface BoceView extends BlueToothView<BoceControl, tp0> {

        void onDataReceived(int data);
    }

    interface BoceControl extends BlueToothPresenter{
        void startBoce();
        void stopBoce();
    }
}
