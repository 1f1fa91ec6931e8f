/*
 * Turns speed-test progress reports, which arrive as JSON in a result's speedResult text, into a
 * status line for display. update parses each report into SpeedStats and copies its generic
 * average, max and min into either the download or the upload slots, chosen by the reported test
 * method. formatSpeed then reads that shared stats object for status 0, or picks a fixed message
 * resource for the other statuses. getDirection and formatSpeed both rely on update having parsed
 * at least one report first.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;
import com.google.gson.annotations.SerializedName;

public class HuNanTelecomSpeedTest extends  ResultFormatter{
    /**
     * Static, so every instance uses the context from the most recent construction.
     */
    static Context appContext = null;
    double upAvgSpeed;
    double upPeakSpeed;
    double upMinSpeed;

    double downAvgSpeed;
    double downPeakSpeed;
    double downMinSpeed;

    private static final String REGION_TAG = "RegionHuNanTelecom";
    /**
     * Holds the last parsed report: it is replaced on each JSON report, returned unchanged
     * otherwise, and null until the first one.
     */
    SpeedStats stats = null;

    public HuNanTelecomSpeedTest(Context context) {
        this.appContext = context;
        regionSetting = 30;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public SpeedTestOpenApi.SpeedTestResult update(SpeedTestOpenApi.SpeedTestResult result){
        // A stop report carries the text "stop", no JSON: the last report stays.
        if (JsonUtils.isJsonObject(result.speedResult)) {
            stats = JsonUtils.fromJson(result.speedResult, SpeedStats.class);
            // Method 1 fills the download slots; any other value, including the default 0, fills
            // the upload slots.
            if (stats.testMethod ==  1) {
                stats.downAvgSpeed = stats.avgSpeed;
                stats.downPeakSpeed = stats.maxSpeed;
                stats.downMinSpeed = stats.minSpeed;
            } else {
                stats.upAvgSpeed = stats.avgSpeed;
                stats.upPeakSpeed = stats.maxSpeed;
                stats.upMinSpeed = stats.minSpeed;
            }
        }
        return stats;
    }
    @Override
    public int getDirection(){return stats.testMethod;}
    @Override
    public String formatSpeed(int status, SpeedTestOpenApi.SpeedTestResult result, String unit){
        String text = "";
        // Statuses 1 to 4 and 168 each map to one message resource; any other status returns an
        // empty string.
        if (status == 4) {
            text = appContext.getString(com.ralvivan.cherry.R.string.key_net_break);
        } else if (status == 3) {
            text = appContext.getString(com.ralvivan.cherry.R.string.key_speedtest_url_err);
        } else if (status == 168) {
            text = appContext.getString(com.ralvivan.cherry.R.string.key_speedtest_initiative_stop);
        } else if (status == 2) {
            text = appContext.getString(com.ralvivan.cherry.R.string.key_net_channel_not_create);
        } else if (status == 1) {
            text = appContext.getString(com.ralvivan.cherry.R.string.key_testover);
        } else if (status == 0) {
            if (stats.testMethod ==  1) {
                downAvgSpeed = stats.downAvgSpeed;
                downPeakSpeed = stats.downPeakSpeed;
                downMinSpeed = stats.downMinSpeed;

                // Each line is added only when its value is nonzero. The value is converted
                // through DeviceUtils.convertSpeed for the unit and printed with two decimals, so
                // a converted 12.3456 shows as 12.35.
                if (downAvgSpeed != 0) text += "\r\n"+"下行平均："+String.format("%.2f",DeviceUtils.convertSpeed(unit, (float) downAvgSpeed))+" "+unit;
                if (downPeakSpeed != 0) text += "\r\n"+"下行最大："+String.format("%.2f",DeviceUtils.convertSpeed(unit, (float) downPeakSpeed))+" "+unit;
                if (downMinSpeed != 0) text += "\r\n"+"下行最小："+String.format("%.2f",DeviceUtils.convertSpeed(unit, (float) downMinSpeed))+" "+unit;
                // This label for the current value is added even when all three values above were
                // zero.
                text += "\r\n"+"下行当前：";
            } else {
                upAvgSpeed = stats.upAvgSpeed;
                upPeakSpeed = stats.upPeakSpeed;
                upMinSpeed = stats.upMinSpeed;

                if (upAvgSpeed != 0) text += "\r\n"+"上行平均："+String.format("%.2f",DeviceUtils.convertSpeed(unit, (float) upAvgSpeed))+" "+unit;
                if (upPeakSpeed != 0) text += "\r\n"+"上行最大："+String.format("%.2f",DeviceUtils.convertSpeed(unit, (float) upPeakSpeed))+" "+unit;
                if (upMinSpeed != 0) text += "\r\n"+"上行最小："+String.format("%.2f",DeviceUtils.convertSpeed(unit, (float) upMinSpeed))+" "+unit;
                text += "\r\n"+"上行当前：";
            }
            float currentSpeed = (float) stats.currentSpeed;
            // Printed with two decimals but, unlike the lines above, without the unit.
            text += String.format("%.2f", DeviceUtils.convertSpeed(unit, currentSpeed));
        }
        return text;
    }
    @Override
    public String getLeftTip(int status, SpeedTestOpenApi.SpeedTestResult result) {
        String text = "";
        return text;
    }
    @Override
    public String getRightTip(int status, SpeedTestOpenApi.SpeedTestResult result){
        String text = "";
        return text;
    }

    /**
     * Gson target for one report, with field names taken from the SerializedName values. update
     * overwrites one direction's three fields from the generic avg, max and min; the other
     * direction keeps what the JSON supplied, or zero.
     */
    private class SpeedStats extends SpeedTestOpenApi.SpeedTestResult {
        @SerializedName("currentSpeedTestMethod")
        private int testMethod = 0;
        @SerializedName("avgspeed")
        private double avgSpeed  = 0;
        @SerializedName("maxspeed")
        private double maxSpeed  = 0;
        @SerializedName("minspeed")
        private double minSpeed = 0;
        @SerializedName("currentspeed")
        private double currentSpeed = 0;
        @SerializedName("downAvgSpeed")
        private double downAvgSpeed  = 0;
        @SerializedName("downPeakSpeed")
        private double downPeakSpeed  = 0;
        @SerializedName("downMinSpeed")
        private double downMinSpeed = 0;
        @SerializedName("upAvgSpeed")
        private double upAvgSpeed  = 0;
        @SerializedName("upPeakSpeed")
        private double upPeakSpeed  = 0;
        @SerializedName("upMinSpeed")
        private double upMinSpeed = 0;
    }
}
