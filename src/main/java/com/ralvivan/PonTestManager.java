/*
 * Runs an optical power test and its calibration over ReceiveThreadController. init routes device
 * notifications through NotifyForwarder into a PonProtocolHandler, which reports each parsed
 * response to OpticalResponseHandler, so init must run before start. start stores the caller's
 * callback and sends the start command. Response 0x7 and each value response 0x8 trigger another
 * value request, so readings keep arriving in a loop until stop sets the stopped flag and sends
 * the stop command. A calibration string given to setCommand is sent in place of the next value
 * request, and response 0xb resumes polling.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.util.ByteUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class PonTestManager implements PonTestHelper {

    /**
     * Set by init; NotifyForwarder dereferences it, so notifications must not arrive before init.
     */
    private Protocol protocolHandler = null;

    /**
     * Static, so all instances share it; start overwrites it, and every response and send timeout
     * reports through it.
     */
    public static PonTestOpenApi.OpticalPowerResultCallback callback;
    public static String LOG_TAG = "PonManager";

    /**
     * Set by stop and cleared by start; only the 0x8 branch reads it, to end the polling loop.
     */
    private boolean stopped = false;

    /**
     * Empty means plain polling; a string containing "C" is a calibration to send on the next 0x8
     * response.
     */
    private String pendingCommand = "";

    private class NotifyForwarder implements NotifyListener {

        @Override
        public void onNotify(int notification, int param1, int param2,
                             Object message) {
            protocolHandler.onNotify(notification, param1, param2, message);
        }

    }

    private class OpticalResponseHandler extends ProtocolListener {
        @Override
        public void onResult(int responseCode, int status, int length, Object value) {
            // Casting both sides to byte lets a code such as 0xe1 match whether it arrives as 225
            // or as -31.
            switch ((byte) responseCode) {
                case (byte) 0xe1:
                    callback.onRevState(0xe1, "光功超时未返回");
                    ReceiveThreadController.clearTimeout();
                    break;
                case (byte) 0x8:
                    try {
                        // Blocks the calling thread for 200 ms before the next request, pacing the
                        // loop.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!stopped) {
                        if (pendingCommand.equals("")) {
                            // The next reading is requested before this one is passed to the
                            // callback, whose value must be a PonValueBean.
                            requestPowerValue();
                            callback.onRevOpticalPowerValue((PonTestOpenApi.PonValueBean) value);
                            callback.onRevState(0x4b, "光功测试中...");
                        } else if (pendingCommand.contains("C")) {
                            sendCalibration();
                            if (!pendingCommand.equals("")) {
                                // "ceiling" has no capital C, so later 0x8 responses neither
                                // resend nor poll until 0xb clears the field; if a timeout already
                                // emptied it, polling has resumed.
                                pendingCommand = "ceiling";
                            }
                        }
                    }
                    break;
                case (byte) 0x7:
                    callback.onRevState(0x4b, "光功测试开始,或切换波长");
                    requestPowerValue();
                    // Status 0 adds state 0xe2 after the request has already been sent.
                    if (status == 0) {
                        callback.onRevState(0xe2, "此光功模块不支持该波长");
                    }
                    break;
                case (byte) 0x9:
                    ReceiveThreadController.clearTimeout();
                    callback.onRevState(0x4c, "光功测试停止");
                    break;
                case (byte) 0xb:
                    if (status == 1) {
                        callback.onRevState(0x4d, "光功校准成功");
                    } else {
                        callback.onRevState(0x4e, "光功校准失败");
                    }
                    // Calibration ends either way: the pending command is cleared and polling
                    // restarts.
                    pendingCommand = "";
                    requestPowerValue();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void init() {
        ReceiveThreadController.setNotifyListener(new NotifyForwarder());
        protocolHandler = new PonProtocolHandler(new OpticalResponseHandler());
    }

    @Override
    public boolean stop() {
        // Set before sending so that a 0x8 response arriving meanwhile requests nothing more.
        stopped = true;
        byte[] buffer2 = PowerCommand.PonStopOrder.toBytes();
        try {
            ReceiveThreadController.send(buffer2,
                    1500);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.onRevState(0xe1, "光功超时未返回");
            ReceiveThreadController.clearTimeout();
        }
        Logger.info(LOG_TAG, "光功停止指令下发");
        // Returns true even when the send failed; failures surface only through the callback.
        return true;
    }

    private void requestPowerValue() {
        byte[] buffer1 = PowerCommand.RevPonValueOrder.toBytes();
        try {
            ReceiveThreadController.send(buffer1,
                    1500);// 获取光功测试的数据
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.onRevState(0xe1, "光功超时未返回");
            ReceiveThreadController.clearTimeout();
        }
        Logger.info(LOG_TAG, "索要光功测试数据");
    }

    @Override
    public boolean start(PonTestOpenApi.OpticalParamWaveLength waveLength, PonTestOpenApi.OpticalPowerResultCallback callback) {
        if (waveLength == null || callback == null)
            throw new IllegalArgumentException();

        PonTestManager.callback = callback;
        stopped = false;

        // Payload is {0x1, wavelength code}; for example, 1550 gives {0x1, 0x4}.
        byte[] buffer = PowerCommand.StartPonTest
                .buildWithData(waveLengthCode(waveLength));
        Logger.debug(LOG_TAG, "发出光功指令-->" + ByteUtils.toHexString(buffer));
        try {
            ReceiveThreadController.send(buffer, 3000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            PonTestManager.callback.onRevState(0xe1, "光功超时未返回");
            ReceiveThreadController.clearTimeout();
        }
        return true;
    }

    private byte[] waveLengthCode(PonTestOpenApi.OpticalParamWaveLength waveLength) {
        int code = 0;
        if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1310)
            code = 0x2;
        else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_850)
            code = 0x0;
        else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1300)
            code = 0x01;
        else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1490)
            code = 0x3;
        else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1550)
            code = 0x4;
        else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1577)
            code = 0x5;
        else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1270)
            code = 0x7;
        else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1625)
            code = 0x6;
        // A wavelength matched by no branch keeps code 0, the same as 850.
        return new byte[]{0x1, (byte) code};
    }

    /**
     * 发送校准数据
     */
    private void sendCalibration() {
        // Example: "C 2 -3.456" gives index 2, sign byte 1 and formatted text "03.46".
        byte[] cmd = PowerCommand.PonCeilOrder.buildWithData(
                buildCalibrationOrder(pendingCommand));
        try {
            ReceiveThreadController.send(cmd, 3000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.onRevState(0xe1, "光功校准超时未返回");
            ReceiveThreadController.clearTimeout();
            pendingCommand = "";
            requestPowerValue();
        }
        Logger.info(LOG_TAG, "索要光功测试数据");
    }

    private byte[] buildCalibrationOrder(String command) {
        // The command needs at least three space-separated parts: part 1 an integer index and part
        // 2 a float power.
        String[] str = command.split(" ");
        String contentText = str[2];
        byte i = (byte) Integer.parseInt(str[1]);
        float power = Float.parseFloat(contentText);
        int c;
        // The sign byte is 0 for positive power and 1 for zero or negative power.
        if (power > 0) {
            c = 0;
        } else {
            c = 1;
        }
        byte[] bytes = FrameUtil.stringToBytes(
                formatPower(power));
        // Only the first five bytes of the formatted text are sent, after command byte 0x7, the
        // index and the sign.
        return new byte[]{0x7, i, (byte) c, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4]};
    }

    @Override
    public void setCommand(String command) {
        // Takes effect on the next 0x8 response, not immediately.
        pendingCommand = command;
    }

    public String formatPower(float s) {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // The sign travels in its own byte. "00.00" forces two integer digits and two decimals,
        // e.g. 3.456 gives "03.46"; the separator is always a point.
        s = Math.abs(s);
        String style = "00.00";
        df.applyPattern(style);
        return df.format(s);
    }

}
