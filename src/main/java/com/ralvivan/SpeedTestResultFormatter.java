/*
 * Turns speed-test results that arrive as JSON text into display strings. update parses the
 * result's speedResult JSON into a SpeedTestResultBean2 and keeps it in the instance. getLeftTip,
 * getRightTip and formatSpeed read that stored bean, not the result passed to them, so update must
 * have run with non-empty JSON before they can show numbers. The constructor puts the Android
 * Context in a static field that every instance shares for localized strings, and formatSpeed
 * picks its message from the status code it is given.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

import java.util.HashMap;
import java.util.Locale;
import com.google.gson.annotations.SerializedName;

/**
 * Obtains test result information and parses it to get the appropriate string.
 */
public class SpeedTestResultFormatter extends ResultFormatter {
    /**
     * Maps platform error codes, kept as strings, to Chinese descriptions; the constructor fills
     * it and formatSpeed's code-6 branch reads it.
     */
    private  HashMap<String,String> errorMessages = new HashMap<>();
    /**
     * Last parsed result: null until update sees non-empty JSON, and left unchanged by later calls
     * whose JSON is empty.
     */
    SpeedTestResultBean2 result;
    private static final String REGION_TAG="RegionShandongUnicom";
     /**
      * Static, so each constructor call replaces the Context for every instance, and the last one
      * created wins.
      */
     static Context context;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getDirection() {
        return 0;
    }

    @Override
    public String getLeftTip(int unit, SpeedTestOpenApi.SpeedTestResult result){
        String ret="";
        // Any exception, including one raised because no result has been parsed yet, is printed
        // and leaves the empty string as the answer.
        try {
           double speed =  this.result.getAvgDownSpeed();
            // A zero average gives no tip, so an unparsed or missing speed shows nothing rather
            // than "0.00".
            if (speed != 0) {
                // Always formatted in Mbps whatever unit is asked for, with the label and value on
                // separate CRLF lines; Locale.ENGLISH keeps the decimal point a dot, so a
                // converted value of 12.3456 prints "12.35 Mbps".
                String avgSpeedText = SpeedTestResultFormatter.context.getString(R.string.key_avg_speed) + "\r\n" +
                        String.format(Locale.ENGLISH, "%.2f Mbps", DeviceUtils.convertSpeed("Mbps",(float)speed));
                ret= avgSpeedText ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String getRightTip(int unit,SpeedTestOpenApi.SpeedTestResult result){
        String ret = "";
        try {
            double peakDownSpeed = this.result.getPeakDownSpeed();
            if (peakDownSpeed != 0) {
                String maxSpeedText = SpeedTestResultFormatter.context.getString(R.string.key_max_speed) + "\r\n" +
                        String.format(Locale.ENGLISH, "%.2f Mbps", DeviceUtils.convertSpeed("Mbps",(float)peakDownSpeed));
                ret= maxSpeedText ;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }



    /**
     * Stores the Context before anything else, because every string lookup in this class goes
     * through the static field.
     */
    public SpeedTestResultFormatter(Context context){
        SpeedTestResultFormatter.context = context;
        errorMessages.put("400","请求格式(通用)错误");
        errorMessages.put("421","数据格式错误");
        errorMessages.put("422","用户名密码错误");
        errorMessages.put("423","请求超时");
        errorMessages.put("424","文件无法下载");
        errorMessages.put("425","上传数据错误");
        errorMessages.put("426","用户认证错误");
    }

    @Override
    public SpeedTestOpenApi.SpeedTestResult update(SpeedTestOpenApi.SpeedTestResult result){
        // An empty speedResult keeps the previously parsed bean, so the returned value may be an
        // older result or null.
        if(!"".equals(result.speedResult)) {
            this.result = JsonUtils.fromJson(result.speedResult, SpeedTestResultBean2.class);
        }
        return  this.result;
    }

    @Override
    public String formatSpeed(int what, SpeedTestOpenApi.SpeedTestResult result,String unitString) {
        String message = "";
        if(what == 4){
            message = SpeedTestResultFormatter.context.getString(R.string.key_net_break);
        }else if(what == 3){
            message = SpeedTestResultFormatter.context.getString(R.string.key_speedtest_url_err);
        }else if(what == 168){
            message = SpeedTestResultFormatter.context.getString(R.string.key_speedtest_initiative_stop);
        } else if(what== 2){
            message = SpeedTestResultFormatter.context.getString(R.string.key_net_channel_not_create);
        } else if(what == 1){
             double avgDownSpeed = this.result.getAvgDownSpeed();
             double peakDownSpeed = this.result.getPeakDownSpeed();
            String region = this.result.getRegion();
            String bandWidth = this.result.getBandWidth();
            String fileSize = this.result.getFileSize();
            String percent = this.result.getPercent();
            message =SpeedTestResultFormatter.context.getString(R.string.key_testover)+"\r\n";
            if (avgDownSpeed != 0) {
                 // unitString selects the conversion and is also printed as the unit label, with
                 // no separator after the label; with "Mbps" and an average of 12.3456, the line
                 // ends "12.35 Mbps" followed by CRLF.
                 message +=  SpeedTestResultFormatter.context.getString(R.string.key_avg_speed)  + String.format(Locale.ENGLISH, "%.2f "+unitString, DeviceUtils.convertSpeed(unitString,(float)avgDownSpeed))+"\r\n";
            }
            if (peakDownSpeed != 0) {
                message +=  SpeedTestResultFormatter.context.getString(R.string.key_max_speed)  + String.format(Locale.ENGLISH, "%.2f "+unitString, DeviceUtils.convertSpeed(unitString,(float)peakDownSpeed))+"\r\n";
            }
            // Region, bandwidth, file size and percent are plain strings printed as received, with
            // "M", "K" and "%" appended; the percent line is last and has no trailing CRLF.
            if (region!=null&&!"".equals(region)){
                message+="区域号:"+region+"\r\n";
            }
            if(region!=null&&!"".equals(bandWidth)){
                message+="用户签约带宽:"+bandWidth+"M\r\n";
            }
            if(region!=null&&!"".equals(fileSize)){
                message+="下载文件大小:"+fileSize+"K\r\n";
            }
            if(region!=null&&!"".equals(percent)){
                message+="百分比:"+percent+"%";
            }

        }else if(what== 6){
            String errorCode = this.result.getErrorCode();
            message="";
            if (!"".equals(errorCode)){
                // An unknown code finds no entry, so string concatenation prints "null" after the
                // semicolon; code 421 gives "平台错误：421;数据格式错误".
                message = "平台错误："+errorCode+";"+errorMessages.get(""+errorCode);
            }else{
                // An empty error code gives this fixed text instead of a lookup.
                message = "解析CodeNum";
            }
        } else if(what== 5){
            // Appends the string form of the result passed in, not the stored bean.
            message = "JSON错误"+result;
        } else if(what == 0){
            double currentSpeed = this.result.getCurrentSpeed();
            // Number only, two decimals and no unit label, for a live-speed readout.
            message = String.format(Locale.ENGLISH,  "%.2f", DeviceUtils.convertSpeed(unitString,(float)currentSpeed));
        }
        return message;
    }


    /**
     * Speed test result as delivered in JSON.
     */
    private static class SpeedTestResultBean2 extends SpeedTestOpenApi.SpeedTestResult {
        /**
         * JSON keys differ from the field names; the initializers default speeds to zero and
         * strings to empty, which the formatter reads as "hide this value" or "no error code".
         */
        @SerializedName("downPeakSpeed")
        private double peakDownSpeed=0;//峰值速率
        @SerializedName("downAvgSpeed")
        private double avgDownSpeed=0;//平均速率
        @SerializedName("downMinSpeed")
        private double minDownSpeed=0;//最小速率
        @SerializedName("currentSpeed")
        private double currentSpeed=0;//实时速率
        /**
         * Accepts the error code under either capitalization of its key.
         */
        @SerializedName(value = "codeNum", alternate = {"CodeNum"})
        private String errorCode="";//错误码
        @SerializedName("downloadBandWidth")
        private String bandWidth="";//用户带宽
        @SerializedName("account")
        private String account="";//账号信息
        @SerializedName("region")
        private String region="";//区域号
        @SerializedName("startTime")
        private String startTime="";//开始时间
        @SerializedName("stopTime")
        private String stopTime="";//结束时间
        @SerializedName("downloadFileSize")
        private String fileSize="";//文件大小
        @SerializedName("percent")
        private String percent="";
        @SerializedName("identify")
        private String identify="";

        public void setPeakDownSpeed(double peakDownSpeed) {
            this.peakDownSpeed = peakDownSpeed;
        }

        public void setAvgDownSpeed(double avgDownSpeed) {
            this.avgDownSpeed = avgDownSpeed;
        }

        public void setMinDownSpeed(double minDownSpeed) {
            this.minDownSpeed = minDownSpeed;
        }

        public void setCurrentSpeed(double currentSpeed) {
            this.currentSpeed = currentSpeed;
        }

        public double getMinDownSpeed() {
            return minDownSpeed;
        }


        public double getPeakDownSpeed() {
            return peakDownSpeed;
        }


        public String getBandWidth() {
            return bandWidth;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStopTime(String stopTime) {
            this.stopTime = stopTime;
        }

        public String getPercent() {
            return percent;
        }

        public String getRegion() {
            return region;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStopTime() {
            return stopTime;
        }

        public String getAccount() {
            return account;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public double getCurrentSpeed() {
            return currentSpeed;
        }

        public double getAvgDownSpeed() {
            return avgDownSpeed;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getIdentify() {
            return identify;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setBandWidth(String bandWidth) {
            this.bandWidth = bandWidth;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }
    }

}
