/*
 * Declares the two screens of the network-layer test and their presenters. The init pair only
 * loads the test API. The result presenter reads the chosen test from the launching intent, starts
 * or stops it, and pushes each piece of output to the result view tagged with a kind.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 无线网络分析测试界面 接口
 */

public class NetLayerTestContract {
    interface InitPresenter extends BlueToothPresenter {
        void initApi();

    }


    interface InitView extends BlueToothView<InitPresenter, ActivityEvent> {
    }

    interface ResultView extends BlueToothView<ResultPresenter, ActivityEvent> {
        public static final int KIND_START = 0;

        public static final int KIND_OUTPUT = 1;

        public static final int KIND_END = 2;

        /**
         * kind is one of the three constants above. body is the text for that kind, and the
         * presenters pass an empty string with KIND_START.
         */
        void showResult(int kind, String body);
    }

    interface ResultPresenter extends BlueToothPresenter {
        int dispatchByType();

        void startRoute(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean overtime);

        void startIfconfig(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean overtime);

        void startTracert(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean overtime);

        void startPing(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean overtime);

        void stopTracert();

        void stopPing();
    }
}
