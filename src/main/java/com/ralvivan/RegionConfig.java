/*
 * Shared static settings: updateRegion parses the region text into regionCode and swaps the global
 * formatter to match it.
 */
package com.ralvivan;

import android.content.Context;

/**
 * The region the module reported (its region number, stored as the "region" preference), as the
 * settings dialogs and the result texts read it.
 */
public class RegionConfig {
    /**
     * The region number; 0 when the stored region is no number.
     */
    public static int regionCode = 0;

    /**
     * The test time, in seconds, a dialog sends when its test time field is left empty.
     */
    public static int defaultTestTime = 20;

    /**
     * Takes the region and picks the result texts of its module (ResultFormatter.formatter).
     */
    public static void updateRegion(Context context, String region) {
        // Only one to nine digits are accepted, so parseInt cannot overflow; "430000" gives
        // 430000, while null, "" or "43a" give 0.
        regionCode = region != null && region.matches("\\d{1,9}") ? Integer.parseInt(region) : 0;
        // Runs even for 0, which selects the default formatter.
        ResultFormatter.formatter = ResultFormatter.forRegion(context, regionCode);
    }
}
