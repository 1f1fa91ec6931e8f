/*
 * Turns the JSON payload of a speed-test result into display strings. update must run first: it
 * parses r.speedResult into a SpeedTestData and stores it in parsedResult. getLeftTip, getRightTip
 * and formatSpeed read only that stored data and ignore their own result argument. Each speed is
 * scaled by convertSpeed, and a speed equal to zero is left out of the text.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.cherry.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;
import com.google.gson.annotations.SerializedName;

public class SpeedTestReportFormatter extends ResultFormatter {
    /**
     * Static, so every instance shares one context, and each new formatter replaces it for all of
     * them.
     */
    static Context appContext;
    SpeedTestData parsedResult;

    public SpeedTestReportFormatter(Context context) {
        appContext = context;
    }

    /**
     * Fields are filled from the JSON keys named in each SerializedName; a missing key leaves its
     * initializer: "0" for the speeds, an empty string for the rest.
     */
    private static class SpeedTestData extends SpeedTestOpenApi.SpeedTestResult {

        @SerializedName("avgSpeed")
        private String avgSpeed = "0";
        @SerializedName("peakSpeed")
        private String peakSpeed = "0";
        @SerializedName("upPeakSpeed")
        private String upPeakSpeed = "0";
        @SerializedName("upAvgSpeed")
        private String upAvgSpeed = "0";
        @SerializedName("id")
        private String testId = "";
        @SerializedName("isCompliance")
        private String compliance = "";
        @SerializedName("Auth_lineman_configTestDesc")
        private String configTestDesc = "";
        @SerializedName("Auth_lineman_errorCode")
        private String errorCode = "";

    }
    @Override
    public String getLeftTip(int status, SpeedTestOpenApi.SpeedTestResult result) {
        String s = "";
        // Double.parseDouble throws NumberFormatException on non-numeric text, so this field must
        // hold a number.
        double avgSpeed = Double.parseDouble(parsedResult.avgSpeed);
        if (avgSpeed != 0){
            s = appContext.getString(R.string.key_avg_speed) + "\r\n" + String.format("%.2f Mbps", convertSpeed("Mbps", (float) avgSpeed));
        }
        return s;
    }

    @Override
    public String getRightTip(int status, SpeedTestOpenApi.SpeedTestResult result) {
        String s = "";
        double maxSpeed = Double.parseDouble(parsedResult.peakSpeed);
        if(maxSpeed != 0)
            s = appContext.getString(R.string.key_max_speed) + "\r\n" + String.format("%.2f Mbps", convertSpeed("Mbps", (float) maxSpeed));
        return s;
    }

    @Override
    public String getTitle() {
        return null;
    }
    @Override
    public int getDirection() {
        return 0;
    }
    @Override
    public SpeedTestOpenApi.SpeedTestResult update(SpeedTestOpenApi.SpeedTestResult r) {
        // The returned object is built only from the r.speedResult string, so it is a new object
        // and not r itself.
        SpeedTestData speedTestReportData = JsonUtils.fromJson(r.speedResult, SpeedTestData.class);
        parsedResult = speedTestReportData;
        return parsedResult;
    }

    @Override
    public String formatSpeed(int status, SpeedTestOpenApi.SpeedTestResult result, String defaultUnit) {
        String s = "";

        if (status == 1) {
            double downLoadSpeed = Double.parseDouble(parsedResult.avgSpeed);
            double downPeakSpeed = Double.parseDouble(parsedResult.peakSpeed);
            double upPeakSpeed = Double.parseDouble(parsedResult.upPeakSpeed);
            double upLoadSpeed = Double.parseDouble(parsedResult.upAvgSpeed);
            String testId = parsedResult.testId;
            String compilance = parsedResult.compliance;
            // The value "1" maps to the pass label and "0" to the fail label. Any other value
            // becomes empty, but the quality label is still added at the end.
            if (compilance.equals("1")) {
                compilance = "合格";
            } else if (compilance.equals("0")) {
                compilance = "不合格";
            } else {
                compilance = "";
            }
            // Every report line ends with "\r\n" except the final quality line. The test-id line
            // is added only when the id is non-empty.
            s = appContext.getString(R.string.key_testover) + "\r\n";
            if (!testId.equals(""))
                s += appContext.getString(R.string.key_test_id) + testId + "\r\n";
            if(downLoadSpeed != 0) {
                s += appContext.getString(R.string.key_downLoadSpeed) +
                        String.format("%.2f " + defaultUnit, convertSpeed(defaultUnit, (float)downLoadSpeed)) + "\r\n";
            }
            if(downPeakSpeed != 0){
                s+= appContext.getString(R.string.key_down_peak_speed) +
                        String.format("%.2f " + defaultUnit, convertSpeed(defaultUnit, (float)downPeakSpeed)) + "\r\n";
            }
            if(upPeakSpeed != 0){
                s+= appContext.getString(R.string.key_up_peak_speed) +
                        String.format("%.2f " + defaultUnit, convertSpeed(defaultUnit, (float)upPeakSpeed) )+ "\r\n";
            }
            if(upLoadSpeed != 0){
                s+= appContext.getString(R.string.upLoadSpeed) +
                        String.format("%.2f " + defaultUnit, convertSpeed(defaultUnit, (float)upLoadSpeed) ) + "\r\n";
            }
            s += appContext.getString(R.string.key_assess_quality)
                    + compilance;

        } else if(status == 9){
            // The failure text has the failure label, plus a reason line only when configTestDesc
            // is non-empty.
            String tips = parsedResult.configTestDesc;
            s = appContext.getString(R.string.key_testfalse) + "\r\n";
            if(!tips.equals(""))
                s += "原因：" + tips + "\r\n";
        }
        return s;
    }

    /**
     * Divides by 1024 for "Mbps" and by 8 for "KB/s". Any other unit returns 0, so formatSpeed
     * with such a unit prints "0.00" for each non-zero speed. For example, 800 with "KB/s" gives
     * 100.0.
     */
    public float convertSpeed(String unit, float speed){
        float convertedSpeed = 0;
        if (unit.equals("Mbps")){
            convertedSpeed = speed / 1024;
        }else if (unit.equals("KB/s")){
            convertedSpeed = speed / 8;
        }
        return convertedSpeed;
    }
}
