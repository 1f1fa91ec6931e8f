package com.ralvivan.speedtest.lookfor;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;

public class LookForContracts {

    /**
     * Controller side: the look-for commands plus the front-desk check. The result arrives through
     * showCheckResult, not the return value.
     */
    interface LookForController extends BlueToothPresenter {
        void startLookfor();

        void stopLookfor();

        int checkFrontDeskFunction();
    }

    interface LookForView extends BlueToothView<LookForController, ActivityEvent> {
        void setFlashing(boolean flag);

        /**
         * Status 0x10 means usable; the presenter uses 0xe1 for every error message.
         */
        void showCheckResult(int status, String msg);
    }

}
