package com.ralvivan.speedtest.pon;

import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class PonContract {


    /**
     * View side of the optical power screen; the second type argument is what bindUntilEvent
     * receives to tie work to the view's lifecycle.
     */
    interface PonView extends BlueToothView<PonPresenter, ActivityEvent> {

        void showOpticalPower(PonTestOpenApi.PonValueBean ponValueBean);

        void showWaveGroup(int type);

        void handleStatus(int status, String message);

    }

    interface PonPresenter extends BlueToothPresenter {

        void stopMeasure();

        /**
         * Starts an asynchronous check; the returned number carries no result.
         */
        int checkFrontDesk();

        void setWaveLength(int waveLength);

        void startMeasure();
    }
}
