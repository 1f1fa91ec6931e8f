/*
 * Started, unbound service whose only work is to tear down the super module when the app's task is
 * removed. Binding is not supported, because onBind throws UnsupportedOperationException.
 */
package com.ralvivan.speedtest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class GpioControlService extends Service {
    public static final String TAG = "GpioControlService";
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        Log.i(TAG,"服务启");
        super.onCreate();
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // An interruption during teardown is printed, and super.onTaskRemoved still runs
        // afterwards.
        try {
            SuperModuleOpenApi.destroySuperModlue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }
}
