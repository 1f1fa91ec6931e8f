/*
 * Starts the analytics service with the given context; this is the whole of initialization.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.AnalyticsSdk.AnalyticsService;

public class AppInitializer {

    public static void init(Context context) {

        AnalyticsService.init(context);
    }
}
