/*
 * Presenter for the network-layer test entry screen. It hands its context, activity and view to
 * the shared Bluetooth presenter base, keeps its own references to them, and exposes initApi,
 * which initialises the network-layer test API.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import android.app.Activity;
import android.content.Context;

import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

public class NetLayerTestInitPresenter extends BaseBlueToothPresenter implements NetLayerTestContract.InitPresenter {
    private NetLayerTestContract.InitView view;
    private static final String TAG = "NetLayerTestPresenter";
    private Activity activity;
    private Context context;

    /**
     * init runs before the fields are set and setPresenter runs last, so the view only receives this
     * presenter once it is fully set up.
     */
    public NetLayerTestInitPresenter(Context context, Activity activity, NetLayerTestContract.InitView initView) {
        this.init(context, activity, initView);
        this.view = initView;
        this.context = context;
        this.activity = activity;
        refresh();
        initView.setPresenter(this);
    }

    @Override
    public void init(Context context, Activity activity, BlueToothView initView) {
        // Only forwards to the base. The constructor calls it before this class's own fields are
        // assigned, so an override here must not read view, context or activity.
        super.init(context, activity, initView);
    }


    @Override
    public void initApi() {
        GigaMNetworkLayerTestApi.init();

    }

    @Override
    public void refresh() {
        super.refresh();
    }

}
