/*
 * Contract between the module access-point screen and its presenter. The presenter connects,
 * disconnects and checks the AP, and it reports progress through onApState using one of the four
 * state constants.
 */
package com.ralvivan.speedtest.supermodule.snsuperap;

import android.content.Context;

import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class ApContract {


    interface ApPresenter extends BlueToothPresenter {
       void disconnectAp(Context context);

       void connectAp(Context context);

       boolean isConnectedAp(Context context);
    }

    interface ApView extends BlueToothView<ApPresenter, ActivityEvent> {
        /**
         * 正在连接
         */
        int STATE_CONNECTING = 1;
        /**
         * 连接成功
         */
        int STATE_CONNECTED = 2;

        /**
         * 连接失败
         */
        int STATE_FAILED = 3;
        /**
         * 连接断开
         */
        int STATE_DISCONNECTED = 4;
        /**
         * 显示连接状态
         */
        void onApState(int state);
    }

}
