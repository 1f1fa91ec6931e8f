package com.ralvivan;

import android.content.Context;

/**
 * The region the module reported (its region number, stored as the "region" preference), as the
 * settings dialogs read it.
 */
public class RegionConfig {
    /**
     * The region number; 0 when the stored region is no number.
     */
    public static int regionCode = 0;

    public static void updateRegion(Context context, String region) {
        regionCode = region != null && region.matches("\\d{1,9}") ? Integer.parseInt(region) : 0;
    }
}
