/*
 * Id provider registered under the key "android_id" whose getId asks DeviceIdUtil for the device
 * id of the stored Context on every call.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.AnalyticsSdk.DeviceIdUtil;
import com.ralvivan.AnalyticsSdk.IdProviderBase;

public class DeviceIdProvider extends IdProviderBase {
    private Context context;

    private static final String ANDROID_ID_KEY = "android_id";

    public DeviceIdProvider(Context context) {
        super(ANDROID_ID_KEY);
        this.context = context;
    }

    @Override
    public String getId() {
        return DeviceIdUtil.getDeviceId(context);
    }

}
