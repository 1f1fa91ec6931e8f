/*
 * Registers under the key "idmd5" and computes the id from the stored Context through DeviceIdUtil
 * on every getId call.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.AnalyticsSdk.DeviceIdUtil;
import com.ralvivan.AnalyticsSdk.IdProviderBase;

public class IdMd5Provider extends IdProviderBase {
    private Context context;
    private static final String idKey = "idmd5";

    public IdMd5Provider(Context context) {
        super(idKey);
        this.context = context;
    }


    @Override
    public String getId() {
        return DeviceIdUtil.computeIdMd5(context);
    }
}
