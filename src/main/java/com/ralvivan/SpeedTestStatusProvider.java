/*
 * Turns speed-test status codes into display text and keeps the last code seen. getRightTip uses
 * that code to show the raw speed result only while the last status was 0.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.cherry.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

public class SpeedTestStatusProvider extends ResultFormatter {
    public int lastStatus = 0;
    /**
     * Static, so each new instance replaces the context that every instance uses for string
     * lookups.
     */
    static  Context appContext;

    public SpeedTestStatusProvider(Context context) {
        appContext = context;
    }

    @Override
    public int getDirection() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String formatSpeed(int status, SpeedTestResult testirl, String description) {
        // Recorded before the checks, so every call, including one with an unknown code, updates
        // the right-tip state.
        this.lastStatus = status;

        if (status == 1) return "测速结束";
        if (status == 18) return "测速程序超时未返回";
        if (status == 6) return "测速程序未知异常" + testirl;
        if (status == 5) return "JSON错误" + testirl;
        if (status == 7) return "代理未找到测速可执行程序";
        if (status == 4) return appContext.getString(R.string.key_net_break);
        if (status == 3) return appContext.getString(R.string.key_speedtest_url_err);
        if (status == 168) return appContext.getString(R.string.key_speedtest_initiative_stop);
        if (status == 2) return appContext.getString(R.string.key_net_channel_not_create);

        // Status 0 and any code not listed fall through to the in-progress text.
        return "测速中...";
    }

    @Override
    public String getLeftTip(int progress, SpeedTestResult testIrl) {
        return "";
    }

    @Override
    public String getRightTip(int state, SpeedTestResult testIrl) {
        // lastStatus starts at 0, so before any formatSpeed call the speed result is shown.
        if (lastStatus == 0) {
            return testIrl.speedResult;
        }
        return "";
    }

    @Override
    public SpeedTestResult update(SpeedTestResult testIrl) {
        return testIrl;
    }

}
