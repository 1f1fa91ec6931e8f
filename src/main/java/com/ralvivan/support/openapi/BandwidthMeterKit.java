package com.ralvivan.support.openapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BandwidthMeterKit {
    /**
     * 发送Handler消息的消息类型<br>
     */
    public final static int WHAT = 0xAA;
    /**
     * 第一扩展字段，表示进度区间<br>
     *
     * @see ARG1_END
     * @see ARG1_ERROR
     */
    public final static int ARG1_WORKING = 0x01;
    /**
     * 第一扩展字段，表示进度区间<br>
     *
     * @see ARG2_END_WITH_TIME_UP
     * @see ARG2_END_BY_FILE_TOO_SMALL
     * @see ARG2_END_BY_FORCE
     */
    public final static int ARG1_STOPPED = 0x02;
    /**
     * 第一扩展字段，表示进度区间<br>
     *
     * @see ARG1_WORKING
     * @see ARG1_STOPPED
     */
    public final static int ARG1_END = 0x03;
    /**
     * 第一扩展字段，表示进度区间<br>
     *
     * @see ARG2_ERROR_NOT_STARTED
     * @see ARG2_ERROR_ALREADY_WORKING
     * @see ARG2_ERROR_TIMEOUT_WHEN_CONNECT
     * @see ARG2_ERROR_WORKER_THREAD_EXCEPTION
     * @see ARG2_ERROR_BAD_RESPONSE_CODE
     * @see ARG2_ERROR_WORKER_THREAD_BAD_RESPONSE_CODE
     * @see ARG2_ERROR_TOO_MANY_CONNECT_TIMEOUT
     */
    public final static int ARG1_ERROR = 0x04;

    /**
     * entity byte
     */
    public final static int ARG2_WORKING_BUILD = 0x01;
    /**
     * connect time out
     */
    public final static int ARG2_WORKING_STAGE_1 = 0x02;
    /**
     * timer : 0x02x
     */
    public final static int ARG2_WORKING_STAGE_2 = 0x03;
    /**
     * close connect,report
     */
    public final static int ARG2_WORKING_REPORT = 0x05;

    /**
     * End by running out of time.
     */
    public final static int ARG2_END_WITH_TIME_UP = 0x01;
    /**
     * End by file too small.
     */
    public final static int ARG2_END_BY_FILE_TOO_SMALL = 0x02;
    /**
     * End by force.
     */
    public final static int ARG2_END_BY_FORCE = 0x03;
    /**
     * Not start yet.
     */
    public final static int ARG2_ERROR_NOT_STARTED = 0x02;
    /**
     * Will not start while the worker thread is already working.
     */
    public final static int ARG2_ERROR_ALREADY_WORKING = 0x01;
    /**
     * When connect with server ,get bad response code
     */
    public final static int ARG2_ERROR_BAD_RESPONSE_CODE = 0x03;
    /**
     * When connect with server ,timeout
     */
    public final static int ARG2_ERROR_TIMEOUT_WHEN_CONNECT = 0x04;
    /**
     * When connect with server ,get RuntimeException
     */
    public final static int ARG2_ERROR_WORKER_THREAD_EXCEPTION = 0x05;
    /**
     * When connect with server ,get bad response code >=400
     */
    public final static int ARG2_ERROR_WORKER_THREAD_BAD_RESPONSE_CODE = 0x06;
    /**
     * When connect with server ,get too many connect timeout
     */
    public final static int ARG2_ERROR_TOO_MANY_CONNECT_TIMEOUT = 0x07;

    /**
     * 是否以比特进度显示
     */
    private boolean isBitShow = false;

    private float current;
    private float maximum;
    private float average;
    private float evaluation;

    public void reset() {
        current = 0;
        average = 0;
        maximum = 0;
        evaluation = 0;
    }

    private String genStringSpeed(float speedByte) {
        String unit;
        if (isBitShow) {
            // Bit display multiplies the byte rate by 8 before the unit is picked, so 200 B/s
            // shows as "1.60 Kbps".
            speedByte *= 8;
            unit = "bps";
        } else {
            unit = "Bps";
        }

        // Uses 1024-based steps and strict greater-than, so exactly 1024 stays in the plain unit,
        // while 2048 shows as "2.00 KBps".
        if (speedByte > 1024 * 1024) {
            return String.format("%.2f M%s", speedByte / 1024F / 1024f, unit);
        } else if (speedByte > 1024) {
            return String.format("%.2f K%s", speedByte / 1024F, unit);
        } else {
            return String.format("%.2f %s", speedByte, unit);
        }
    }

    public static boolean isNetworkURL(String url) {
        Pattern p = Pattern.compile("^http://([\\w-]+.)+[\\w-]+(/[\\w- ./?%&=+-_]*)?$", Pattern.CASE_INSENSITIVE);
        // A null url throws NullPointerException inside matcher().
        Matcher m = p.matcher(url);
        return m.find();
    }

    public float getAverage() {
        return average;
    }

    public String getAvgString() {
        return genStringSpeed(average);
    }

    public String getCurrString() {
        return genStringSpeed(current);
    }

    public float getCurrent() {
        return current;
    }

    public String getEvaString() {
        // A negative evaluation means no estimate, and it is shown as "N/A".
        if (evaluation < 0) {
            return "N/A";
        }
        return genStringSpeed(evaluation);
    }

    public float getEvaluation() {
        return evaluation;
    }

    public String getMaxString() {
        return genStringSpeed(maximum);
    }

    public float getMaximum() {
        return maximum;
    }

    public void recheckEva() {
        // Converts bytes/s to Mbps and scales by 10, so the tenths digit becomes the last integer
        // digit.
        float x = evaluation / 1024 / 1024 * 8;
        x *= 10;
        int y = (int) x % 10;
        // If the tenths digit is above 5, it is raised to 9. For example, 1.7 Mbps becomes 1.9
        // Mbps and is stored back in bytes/s; a digit of 5 or less leaves evaluation unchanged.
        if (y > 5) {
            x = x - y + 9;
            evaluation = (x / 10) * 1024 * 1024 / 8;
        }
    }

    public void setAverage(float average) {
        this.average = average;
    }

    /**
     * 是否以比特进度显示<br>
     *
     * @param isBitShow
     */
    public void setBitShow(boolean isBitShow) {
        this.isBitShow = isBitShow;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public void setEvaluation(float evaluation) {
        this.evaluation = evaluation;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }
}
