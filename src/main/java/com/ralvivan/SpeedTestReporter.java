/*
 * Turns speed-test results into display text. update parses the result's speedResult JSON into a
 * SpeedTestData and stores it. getLeftTip, getRightTip and formatSpeed read only that stored
 * object, never their result argument, so update must run before any of them. formatSpeed chooses
 * text by result code: a string resource for codes 4, 3, 168 and 2; a work-order check report for
 * 19; a summary of speeds and quality for 10; the bare current speed for 0; and an empty string
 * for any other code. String resources come from a static context that every instance shares.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.BTBlueBallActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;
import com.google.gson.annotations.SerializedName;

public class SpeedTestReporter extends ResultFormatter {
    /**
     * Static, so each new instance replaces the context for all instances, including ones created
     * earlier.
     */
    static Context appContext = null;
    /**
     * Stays null until update runs; every tip and format method reads through it.
     */
    SpeedTestReporter.SpeedTestData result;

    /**
     * Gson target for the speedResult JSON; each field is filled from the key named in its
     * SerializedName annotation.
     */
    private class SpeedTestData extends SpeedTestOpenApi.SpeedTestResult {

        @SerializedName("currentSpeed")
        private double currentSpeed = 0;

        @SerializedName("downPeakSpeed")
        private double downPeakSpeed = 0;
        @SerializedName("downAvgSpeed")
        private double downAvgSpeed = 0;
        @SerializedName("downMinSpeed")
        private double downMinSpeed = 0;

        @SerializedName("bandWidth")
        private double bandWidth = 0;
        @SerializedName("assessSpeed")
        private double assessSpeed = 0;
        @SerializedName("other")
        private String other = "";// 评估质量
        @SerializedName("authInfo")
        private AuthInfo authInfo = null;

        /**
         * Parsed separately, from the string form of authInfo, when formatSpeed handles code 19;
         * keys such as "aaa_No" and "sys_nasportID" map to the fields below.
         */
        public class WorkOrder {
            @SerializedName("checkcode")
            private int checkCode = 0;
            @SerializedName("taskID")
            private String taskId;
            @SerializedName("aaa_No")
            private String accountNo;
            @SerializedName("sys_NO")
            private String sysNo;
            @SerializedName("aaa_nasportID")
            private String accountNasportId;
            @SerializedName("sys_nasportID")
            private String sysNasportId;
        }
    }

    public SpeedTestReporter(Context context) {
        appContext = context;
    }

    @Override
    public int getDirection() {
        // Always 0, whatever the result.
        return 0;
    }

    @Override
    public String getTitle() {
        // Always null.
        return null;
    }

    @Override
    public String getLeftTip(int i, SpeedTestOpenApi.SpeedTestResult result) {
        // A zero average suppresses the tip and gives "". Otherwise the label and the value sit on
        // separate lines; the value is converted to Mbps and shown with two decimals, so a
        // converted 12.3456 appears as "12.35 Mbps".
        if (this.result.downAvgSpeed != 0) {
            return appContext.getString(R.string.key_avg_speed) + "\r\n"
                    + String.format("%.2f Mbps", DeviceUtils.convertSpeed("Mbps", (float) this.result.downAvgSpeed));
        } else {
            return "";
        }
    }

    @Override
    public String getRightTip(int i, SpeedTestOpenApi.SpeedTestResult result) {
        // Same layout as the left tip, but driven by the peak speed; a zero peak gives "".
        if (this.result.downPeakSpeed != 0) {
            return appContext.getString(R.string.key_max_speed) + "\r\n"
                    + String.format("%.2f Mbps", DeviceUtils.convertSpeed("Mbps", (float) this.result.downPeakSpeed));
        } else {
            return "";
        }
    }


    @Override
    public SpeedTestOpenApi.SpeedTestResult update(SpeedTestOpenApi.SpeedTestResult result) {
        // The returned object is the newly parsed one, not the argument passed in.
        this.result = JsonUtils.fromJson(result.speedResult, SpeedTestReporter.SpeedTestData.class);
        return this.result;
    }


    @Override
    public String formatSpeed(int resultCode, SpeedTestOpenApi.SpeedTestResult result, String unit) {
        // Starts empty, so a code that matches no branch returns "".
        String str = "";

        // Codes 4, 3, 168 and 2 each return only the matching string resource, with nothing
        // appended.
        if (resultCode == 4) {
            str = appContext.getString(R.string.key_net_break);
        } else if (resultCode == 3) {
            str = appContext.getString(R.string.key_speedtest_url_err);
        } else if (resultCode == 168) {
            str = appContext.getString(R.string.key_speedtest_initiative_stop);
        } else if (resultCode == 2) {
            str = appContext.getString(R.string.key_net_channel_not_create);
        } else if (resultCode == 19) {
            //获取错误信息
            SpeedTestReporter.SpeedTestData.WorkOrder authInfo = JsonUtils.fromJson(this.result.authInfo.toString(), SpeedTestReporter.SpeedTestData.WorkOrder.class);
            // Every value shown for code 19 comes from the WorkOrder parsed above.
            int checkCode = authInfo.checkCode;

            String taskId = authInfo.taskId;
            String accountNo = authInfo.accountNo;
            String sysNo = authInfo.sysNo;
            String accountNasportId = authInfo.accountNasportId;
            String sysNasportId = authInfo.sysNasportId;
            // testType is a static field read from another activity; when it equals 17, the report
            // gets a header line here and a closing hint at the end.
            if (BTBlueBallActivity.testType == 17) {
                str += "当前测速宽带信息与工时池中宽带信息比对不一致 ，请至宽带用户家中测试。\r\n";
            }
            // Each identifier line is added only when its value is neither null nor empty. The
            // report keeps a fixed order: header, task ID, tested account, work-order account,
            // error line, tested port ID, work-order port ID, hint.
            if (taskId != null && !"".equals(taskId)) {
                str += "工单流水号 ：" + taskId + "\r\n";
            }
            if (accountNo != null && !"".equals(accountNo)) {
                str += "测速宽带帐号 ：" + accountNo + "\r\n";
            }
            if (sysNo != null && !"".equals(sysNo)) {
                str += "工单宽带账号 ：" + sysNo + "\r\n";
            }
            // A check code of 0 adds no error line. Any other code adds the "错误信息：" prefix and
            // then one message; checkCode 2, for example, yields "错误信息：NASPORTID校验不一致" followed by
            // CRLF.
            if (checkCode != 0) {
                //错误信息
                str += "错误信息：";

                switch (checkCode) {
                    case 1:
                        str += "帐号校验不一致" + "\r\n";
                        break;
                    case 2:
                        str += "NASPORTID校验不一致" + "\r\n";
                        break;
                    case 3:
                        str += "vlanid1校验不一致" + "\r\n";
                        break;
                    case 4:
                        str += "vlanid2校验不一致" + "\r\n";
                        break;
                    case 5:
                        str += "工单流水号不存在" + "\r\n";
                        break;
                    case 6:
                        str += "您当前输入的工单状态为完成，请确认输入信息，谢谢！" + "\r\n";
                        break;
                    case 7:
                        str += "您当前输入的工时池流水号工单状态为退单，请确认输入信息，谢谢！" + "\r\n";
                        break;
                    case 8:
                        str += "您当前输入的工时池流水号工单状态为挂起，请确认输入信息，谢谢！" + "\r\n";
                        break;
                    case 9:
                        str += "无法获取用户帐号信息，请连网进入四川掌管签到获取。" + "\r\n";
                        break;
                    case 10:
                        str += "您输入的工单是智能组网工单，请在智慧门户下的智慧营维中进行测试，谢谢。" + "\r\n";
                        break;
                    case 31:
                        str += "存量用户信息不存在。" + "\r\n";
                        break;
                    case 1001:
                        str += "您当前输入的工时池流水号不存在或则输入有误，请确认后，重新输入，谢谢!" + "\r\n";
                        break;
                    case 1002:
                        str += "您好,ip校验不通过，请您核实，谢谢！" + "\r\n";
                        break;
                    case 1003:
                        str += "您当前输入的工单状态为完成，请核实,谢谢！" + "\r\n";
                        break;
                    case 1004:
                        str += "您当前输入的工时池流水号工单状态为退单，请核实,谢谢！" + "\r\n";
                        break;
                    case 1005:
                        str += "您当前输入的工时池流水号工单状态为挂起，请核实,谢谢！" + "\r\n";
                        break;
                    case 1006:
                        str += "您的工单类型校验不通过，请核实，谢谢！" + "\r\n";
                        break;
                    // Codes outside the listed ones still produce a line that carries the raw
                    // number, so checkCode 42 gives "未知错误，错误码：42".
                    default:
                        str += "未知错误，错误码：" + checkCode + "\r\n";
                        break;
                }
            }
            if (accountNasportId != null && !"".equals(accountNasportId)) {
                str += "测速端口ID ：" + accountNasportId + "\r\n";
            }
            if (sysNasportId != null && !"".equals(sysNasportId)) {
                str += "工单端口ID ：" + sysNasportId + "\r\n";
            }

            // The closing hint has no trailing CRLF, so it is always the last text in the string.
            if (BTBlueBallActivity.testType == 17) {
                str += "提示：只有在账号和端口ID一致的情况下才允许测速。";
            }
        } else if (resultCode == 10) {

            // Code 10 builds a summary from the stored download figures, not from the result
            // argument.
            double avgSpeed = this.result.downAvgSpeed;
            double maxSpeed = this.result.downPeakSpeed;
            double minSpeed = this.result.downMinSpeed;
            double assessSpeed = this.result.assessSpeed;
            double bandWidth = this.result.bandWidth;
            String strQuality = this.result.other ;

            // Starts with the test-over resource. Each metric is then appended on its own line,
            // and only when it is nonzero, in this order: bandwidth, average, peak, minimum,
            // assessed speed. Each value is converted with the caller's unit and printed with two
            // decimals plus that unit.
            str = appContext.getString(R.string.key_testover) + "\r\n";

            if (bandWidth != 0) {
                str += appContext.getString(R.string.key_band)
                        + String.format("%.2f " + unit, DeviceUtils.convertSpeed(unit, (float) bandWidth)) + "\r\n";
            }

            if (avgSpeed != 0) {
                str += appContext.getString(R.string.key_avg_speed)
                        + String.format("%.2f " + unit, DeviceUtils.convertSpeed(unit, (float) avgSpeed)) + "\r\n";
            }

            if (maxSpeed != 0) {
                str += appContext.getString(R.string.key_max_speed)
                        + String.format("%.2f " + unit, DeviceUtils.convertSpeed(unit, (float) maxSpeed)) + "\r\n";
            }

            if (minSpeed != 0) {
                str += appContext.getString(R.string.key_min_speed)
                        + String.format("%.2f " + unit, DeviceUtils.convertSpeed(unit, (float) minSpeed)) + "\r\n";
            }

            if (assessSpeed != 0) {
                str += appContext.getString(R.string.key_assess_speed)
                        + String.format("%.2f " + unit, DeviceUtils.convertSpeed(unit, (float) assessSpeed)) + "\r\n";
            }
            // The quality field holds an integer as text. Codes 0 to 6 map to short ratings, and
            // 1000 to 1011 map to three-line texts covering the download result, the connectivity
            // result and the overall verdict. Any other number maps to "", which leaves only the
            // quality label.
            if (strQuality != null) {
                int quality = Integer.parseInt(strQuality);

                String strTestQuality = (quality == 0) ? "很好" :
                        (quality == 1) ? "好" :
                                (quality == 2) ? "较好" :
                                        (quality == 3) ? "一般" :
                                                (quality == 4) ? "偏慢" :
                                                        (quality == 5) ? "无评估" :
                                                                (quality == 6) ? "未能获取服务器评估" :
                                                                        (quality == 1000) ? "下载测速达标（很好）" +
                                                                                "\r\n联通性测速达标" +
                                                                                "\r\n测速结果达标" :
                                                                                (quality == 1001) ? "下载测速达标（很好）" +
                                                                                        "\r\n联通性测速不达标" +
                                                                                        "\r\n测速结果不达标" :
                                                                                        (quality == 1002) ? "下载测速不达标（很好）" +
                                                                                                "\r\n联通性测速目的地址不可达" +
                                                                                                "\r\n测速结果不达标" :
                                                                                                (quality == 1003) ? "下载测速不达标（较好）" +
                                                                                                        "\r\n联通性测速达标" +
                                                                                                        "\r\n测速结果不达标" :
                                                                                                        (quality == 1004) ? "下载测速不达标（较好）" +
                                                                                                                "\r\n联通性测速不达标" +
                                                                                                                "\r\n测速结果不达标" :
                                                                                                                (quality == 1005) ? "下载测速不达标（较好）" +
                                                                                                                        "\r\n联通性测速目的地址不可达" +
                                                                                                                        "\r\n测速结果不达标" :
                                                                                                                        (quality == 1006) ? "下载测速不达标（一般）" +
                                                                                                                                "\r\n联通性测速达标" +
                                                                                                                                "\r\n测速结果不达标" :
                                                                                                                                (quality == 1007) ? "下载测速不达标（一般）" +
                                                                                                                                        "\r\n联通性测速不达标" +
                                                                                                                                        "\r\n测速结果不达标" :
                                                                                                                                        (quality == 1008) ? "下载测速不达标（一般）" +
                                                                                                                                                "\r\n联通性测速目的地址不可达" +
                                                                                                                                                "\r\n测速结果不达标" :
                                                                                                                                                (quality == 1009) ? "下载测速不达标（偏慢）" +
                                                                                                                                                        "\r\n联通性测速达标" +
                                                                                                                                                        "\r\n测速结果不达标" :
                                                                                                                                                        (quality == 1010) ? "下载测速达标（偏慢）" +
                                                                                                                                                                "\r\n联通性测速不达标" +
                                                                                                                                                                "\r\n测速结果不达标" :
                                                                                                                                                                (quality == 1011) ? "下载测速达标（偏慢)" +
                                                                                                                                                                        "\r\n联通性测速目的地址不可达" +
                                                                                                                                                                        "\r\n测速结果不达标" :
                                                                                                                                                                        "";
                // Appended straight after the last metric line; the quality text is the last part
                // and gets no line break.
                str += appContext.getString(R.string.key_assess_quality) + strTestQuality;
            }
        } else if (resultCode == 0) {
            // Code 0 gives only the converted current speed with two decimals and no unit or
            // label, such as "45.60".
            str += String.format("%.2f", DeviceUtils.convertSpeed(unit, (float) this.result.currentSpeed));

        }
        return str;
    }
}
