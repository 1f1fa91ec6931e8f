/*
 * Base class for region-specific report formatters. RegionConfig.updateRegion calls forRegion and
 * stores the chosen subclass in the static formatter. SpeedResultText uses that formatter by
 * handing it the report first and then asking for the main text. Because the text methods describe
 * the last report taken, update must be called before them.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * The texts of a speed-test report as the region's module words them. The region (updateRegion,
 * regionCode) picks the formatter; a screen hands each report to update, then asks for the texts.
 */
public abstract class ResultFormatter extends RegionConfig {
    /**
     * The formatter of the region set last by updateRegion.
     */
    public static ResultFormatter formatter;

    /**
     * Set by a formatter for its region's own settings; nothing else reads it.
     */
    public int regionSetting = 0;
    /**
     * Cleared when the user confirms the upload prompt (195).
     */
    public String protocolVersion = "";

    /**
     * Several region numbers share a formatter class; for example 500000 gives
     * SpeedTestReportFormatter, and any number not listed, including 0, gives
     * SpeedTestStatusProvider.
     */
    static ResultFormatter forRegion(Context context, int region) {
        switch (region) {
            case 430000:
                return new HuNanTelecomSpeedTest(context);
            case 510000:
                return new SpeedTestReporter(context);
            case 3700001:
            case 320000:
            case 3400001:
                return new SpeedTestResultFormatter(context);
            case 330000:
            case 350000:
            case 500000:
            case 410000:
            case 140000:
                return new SpeedTestReportFormatter(context);
            default:
                return new SpeedTestStatusProvider(context);
        }
    }

    /**
     * The region as shown to the user.
     */
    public static String getRegionName(String region) {
        // Returns the input unchanged, so the name shown is the region text itself.
        return region;
    }

    /**
     * Takes a report; the text methods below describe the report taken last.
     */
    public abstract SpeedTestOpenApi.SpeedTestResult update(SpeedTestOpenApi.SpeedTestResult result);

    /**
     * The main text of a report with the given state (0 testing, 1 or 10 done, other codes
     * failures), speeds in unit ("Mbps" or "KB/s").
     */
    public abstract String formatSpeed(int state, SpeedTestOpenApi.SpeedTestResult result, String unit);

    /**
     * These side texts use the same state codes as formatSpeed.
     */
    public abstract String getLeftTip(int state, SpeedTestOpenApi.SpeedTestResult result);

    public abstract String getRightTip(int state, SpeedTestOpenApi.SpeedTestResult result);

    /**
     * The direction of the report taken last: 1 download, 2 upload.
     */
    public abstract int getDirection();

    public abstract String getTitle();

    /**
     * Static entry point for callers that do not hold a formatter.
     */
    public static class SpeedResultText {
        /**
         * The main text of a report through the region's formatter.
         */
        public static String format(int state, SpeedTestOpenApi.SpeedTestResult result, String unit) {
            // formatter is null until updateRegion has run once; the report must be taken before
            // formatSpeed reads it, and update's return value is ignored.
            formatter.update(result);
            // The same result is passed again because formatSpeed takes it as an argument.
            return formatter.formatSpeed(state, result, unit);
        }
    }
}
