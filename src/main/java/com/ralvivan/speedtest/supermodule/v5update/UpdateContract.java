package com.ralvivan.speedtest.supermodule.v5update;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;

public class UpdateContract {
    /**
     * Operations the update screen drives; each reports back through
     * UpdateResultListener.onUpdateResult with one of the TYPE values.
     */
    interface FirmwareUpdateOps extends BlueToothPresenter {
        // On success, the code given to the listener will be 3. On failure, it will be 4.
        public int TYPE_CHECK = 1;
        public int TYPE_UPDATE = 2;

        public int CODE_SUCCESS = 3;
        public int CODE_FAILURE = 4;

        void checkFirmware();

        void startFirmwareUpdate();
    }

    interface UpdateResultListener extends BlueToothView<FirmwareUpdateOps, ActivityEvent> {
        void onUpdateResult(int type, int code, String message);
    }
}
