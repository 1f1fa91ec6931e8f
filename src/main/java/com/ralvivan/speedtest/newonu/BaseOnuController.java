/*
 * Base for controllers that reach the ONU through ONUHelper on the BoxBt platform, using the
 * device address saved in preferences under "deviceaddress". The constructor registers a
 * connection-error listener and then loads the OnuApi configure from the helper. An error is
 * passed to the main-thread handler only while the static errorNotifyEnabled flag is set. The flag
 * is cleared after each error, so at most one alert follows each enabling. The handler picks a
 * message and shows it through the LoadingView as an alert with finish and reset both set.
 */
package com.ralvivan.speedtest.newonu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvivan.AppLog;
import com.ralvivan.OnuApi;
import com.ralvivan.TextHelper;
import com.ralvivan.WifiStateHolder;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.util.WifiUtils;

/**
 * Base for controllers talking to the ONU over Bluetooth; each has the ONU's device API as its
 * configure, while wifiInfo is static and shared by all instances.
 */
public abstract class BaseOnuController {
    protected Context context;
    protected OnuApi configure;
    protected ONUHelper onuHelper;
    protected static WifiStateHolder.WifiInfo wifiInfo;
    private LoadingView presenter;
    /**
     * Bound to the main looper, so the alert is shown on the UI thread whichever thread reported
     * the error.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String errorMsg = context.getString(R.string.key_blue_conn_error_msg);
            // Code 0 with a known target network is treated as a wifi fault. If the connected SSID
            // differs from the expected one, the message names the expected SSID; otherwise a
            // generic wifi message is used. Any other code keeps the Bluetooth message.
            if (msg.arg1 == 0 && wifiInfo != null) {
                String connWifiName = WifiUtils.getConnectedSsid(context);
                String shouldWifiName = wifiInfo.getSsid();
                if (shouldWifiName != null
                        && !shouldWifiName.equals(connWifiName)) {
                    errorMsg = String.format(
                            context.getString(R.string.key_wifi_conn_error_msg_make_sure_wifi),
                            shouldWifiName);
                } else {
                    errorMsg = context.getString(R.string.key_wifi_conn_error_msg);
                }
            }
            presenter.showAlertDialog(errorMsg, true, true);
        }
    };
    /**
     * Volatile so a write is visible to whichever thread runs the error callback.
     */
    protected static volatile boolean errorNotifyEnabled = false;
    public static void setErrorNotifyEnabled(boolean enabled){
        errorNotifyEnabled = enabled;
    }
    public void stop() {
    }

    public BaseOnuController(Context context, LoadingView presenter) {
        String connAddress = DeviceUtils.getStringPref(context,"deviceaddress","");
        this.context = context;
        this.presenter = presenter;
        onuHelper = ONUHelper.getInstance(context, ONUHelper.Platform.BoxBt,connAddress);
        onuHelper.setOnuStateListener(new ONUHelper.OnuStateListener() {
            @Override
            public void onConnectionError(Exception exception, int code) {
                AppLog.error("onConnectionError: code-->" + code);
                if(errorNotifyEnabled){
                    Message msg = uiHandler.obtainMessage();
                    msg.arg1 = code;
                    uiHandler.sendMessage(msg);
                }
                // Cleared even when notification was already off, so later errors stay silent
                // until setErrorNotifyEnabled(true) is called again.
                setErrorNotifyEnabled(false);
            }
        });
        // Runs after the listener is registered. A subclass override runs before the subclass's
        // own field initializers.
        loadConfigure();
    }
    protected void loadConfigure() {
        configure = (OnuApi) onuHelper.getConfigure();
    }
    /**
     * TextUtils.isEmpty covers both null and "", so either result from TextHelper.resolve gives
     * back defaultValue.
     */
    protected String resolveOrDefault(String format, String defaultValue) {
        String result = TextHelper.resolve(format);
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        }
        return result;
    }
}
