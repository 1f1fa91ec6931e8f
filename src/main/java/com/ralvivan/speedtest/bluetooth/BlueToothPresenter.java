/*
 * Presenter contract: init binds a context, activity and view, then refresh redraws that view.
 */
package com.ralvivan.speedtest.bluetooth;

import android.app.Activity;
import android.content.Context;

/**
 * 蓝牙连接的发起端
 */
public interface BlueToothPresenter {

        void init(Context context,Activity activity, BlueToothView view);
        void refresh();

}
