/*
 * Runs one network-layer test (ping, ifconfig, route or traceroute), chosen by the launching
 * intent, and streams its text to the result view. dispatchByType reads the test type and
 * parameters from the intent and calls the matching start method. Each start method hands the
 * parameters and the shared resultCallback to the test API and sends KIND_START to the view. The
 * API reports back through resultCallback, and every callback re-posts to the UI thread before
 * calling showResult, with KIND_OUTPUT for text and KIND_END when a test finishes.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

public class NetResultPresenterImpl extends BaseBlueToothPresenter implements NetLayerTestContract.ResultPresenter {
    private NetLayerTestContract.ResultView view;
    private static final String TAG = "NetResultPresenter";
    private Activity activity;
    private Context context;

    /**
     * init runs before the fields are set and setPresenter runs last, so the view never gets a half-built
     * presenter.
     */
    public NetResultPresenterImpl(Context context, Activity activity, NetLayerTestContract.ResultView resultView) {
        this.init(context, activity, resultView);
        this.view = resultView;
        this.context = context;
        this.activity = activity;
        refresh();
        resultView.setPresenter(this);
    }

    @Override
    public int dispatchByType() {
        // Expects extras holding an int under "type" and a serializable NetworkLayerTestParamBean
        // under "param". A missing type reads as 0.
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("type");
        GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param = (GigaMNetworkLayerTestApi.NetworkLayerTestParamBean) bundle.getSerializable("param");
        // Mapping: 1 ping, 2 ifconfig, 3 route, 4 traceroute. Any other value starts nothing, and
        // type is returned unchanged in every case.
        switch (type) {
            case 1:
                //ping
                startPing(param);
                break;
            case 2:
                //Ifconfig
                startIfconfig(param);
                break;
            case 3:
                //Route
                startRoute(param);
                break;
            case 4:
                //traceroute
                startTracert(param);

        }
        return type;
    }

    /**
     * 使用指定的网络层分析参数开始trace route网络层分析
     *
     * @param param 进行trace route网络层分析所使用的网络层分析测试参数
     */
    @Override
    public void startTracert(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param) {
        // Like ifconfig and route, and unlike ping, the API call is made on the calling thread and
        // the START notice follows it.
        GigaMNetworkLayerTestApi.startTracert(param, resultCallback);
        Log.e(TAG, "超时间2" + param.overtime);
        view.showResult(NetLayerTestContract.ResultView.KIND_START, "");


    }

    /**
     * 使用指定的网络层分析参数开始ping网络层分析
     *
     * @param param 进行ping网络层分析所使用的网络层分析测试参数
     */
    @Override
    public void startPing(final GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param) {
        // START is sent before the worker thread starts, so it reaches the view ahead of any
        // output from this run. The ping itself runs on its own thread, leaving the caller free.
        view.showResult(NetLayerTestContract.ResultView.KIND_START, "");
        new Thread() {
            @Override
            public void run() {
                GigaMNetworkLayerTestApi.startPing(param, resultCallback);
            }
        }.start();
    }

    /**
     * 停止trace route网络层测试
     */
    @Override
    public void stopTracert() {
        GigaMNetworkLayerTestApi.stopTracert();
    }

    /**
     * 停止ping网络层测试
     */
    @Override
    public void stopPing() {
        GigaMNetworkLayerTestApi.stopPing();
    }


    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void init(Context context, Activity activity, BlueToothView view) {
        super.init(context, activity, view);
    }


    /**
     * 使用指定的网络层分析参数开始Ifconfig网络层分析
     *
     * @param param 进行ifconfig网络层分析所使用的网络层分析测试参数
     */
    @Override
    public void startIfconfig(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param) {
        GigaMNetworkLayerTestApi.startIfconfig(param, resultCallback);
        view.showResult(NetLayerTestContract.ResultView.KIND_START, "");
    }

    /**
     * 使用指定的网络层分析参数开始Route网络层分析
     *
     * @param param 进行route网络层分析所使用的网络层分析测试参数
     */
    @Override
    public void startRoute(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param) {
        GigaMNetworkLayerTestApi.startRoute(param, resultCallback);
        view.showResult(NetLayerTestContract.ResultView.KIND_START, "");

    }

    /**
     * Created with the instance, before the constructor body runs, so every start method has it to
     * pass. The callbacks use view and activity, which the constructor sets before any test can
     * start.
     */
    GigaMNetworkLayerTestApi.NetLayerTestResultCallBack resultCallback = new GigaMNetworkLayerTestApi.NetLayerTestResultCallBack() {

        /**
         * ifconfig分析结果回调, 在界面线程中输出结果
         */
        @Override
        public void ifconfigResultRve(int code, final String body) {
            // The code is ignored, and every body, even an empty one, is shown as output.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showResult(NetLayerTestContract.ResultView.KIND_OUTPUT, body);
                }
            });
        }

        /**
         * ping分析结果回调
         * 0：输出结果
         * 1：ping分析完成
         */
        @Override
        public void pingResultRve(final int code, final String result) {
            Log.d(TAG, "ping结果："+code+"-->"+result);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes other than 0 and 1 are dropped. For example, code 1 with text "done"
                    // shows "done" as the end line.
                    if(code == 0){
                        view.showResult(NetLayerTestContract.ResultView.KIND_OUTPUT, result);
                    }else if(code == 1){
                        view.showResult(NetLayerTestContract.ResultView.KIND_END, result);
                    }
                }
            });
        }

        /**
         * route分析结果回调, 在界面线程中输出结果
         */
        @Override
        public void routeResultRve(int code, final String body) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // As with ifconfig, the code is ignored and the body always goes out as
                    // output.
                    view.showResult(NetLayerTestContract.ResultView.KIND_OUTPUT, body);
                }
            });
        }

        /**
         * tracert分析结果回调
         * 1：tracert分析完成
         */
        @Override
        public void tracertResultRve(final int code, final String result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Whitespace-only text is skipped, so a final call with code 1 and a blank
                    // result shows only the END line. A call with text and code 1 shows both,
                    // output first.
                    if (!"".equals(result.trim())) {
                        view.showResult(NetLayerTestContract.ResultView.KIND_OUTPUT, result);
                        Log.v(TAG, "收到的数据" + result);
                    }
                    if (code == 1) {
                        view.showResult(NetLayerTestContract.ResultView.KIND_END, "结束");
                        Log.v(TAG, "收到的数据" + result + "结束");
                    }

                }
            });
        }

        @Override
        public void stateReport(final int state, final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The state is passed straight through as the kind, so the view reads states
                    // 0, 1 and 2 as KIND_START, KIND_OUTPUT and KIND_END.
                    view.showResult(state, msg);
                }
            });
        }

    };


}
