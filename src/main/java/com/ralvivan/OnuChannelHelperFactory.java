/*
 * Picks the OnuChannelHelper for a platform. Only BoxBt is handled, giving a BoxBtOnuHelper built
 * from the context and params; any other platform, null included, throws IllegalArgumentException
 * that names it.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.ONUHelper;

/**
 * Makes the way to the ONU for a platform.
 */
public final class OnuChannelHelperFactory {
    private OnuChannelHelperFactory() {
    }

    /**
     * @param params for the box: its Bluetooth address
     */
    public static OnuChannelHelper create(Context context, ONUHelper.Platform platform, String... params) {
        if (platform == ONUHelper.Platform.BoxBt) {
            return new BoxBtOnuHelper(context, params);
        }
        throw new IllegalArgumentException("no way to the ONU on " + platform);
    }
}
