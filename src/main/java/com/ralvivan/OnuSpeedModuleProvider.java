/*
 * Drives a speed-test module over a serial port and reports its replies to a UI callback. Command
 * methods cancel the running timeout timer, build a frame with PacketBuilder and write it through
 * writer, which restarts the timeout clock; then they start a new one-second polling timer.
 * Incoming data goes from writer to SpeedTestNotifier, then into the transport built around
 * SpeedTestEventHandler, whose onResult dispatches on the frame flag to uiCallback. The callback,
 * timer, timing fields, area code and current instance are static and shared. getInstance must run
 * before data arrives, and openChannel must have run before selectChannel uses serialPort.
 */
package com.ralvivan;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OnuSpeedModuleProvider extends SpeedTestManagerBase {

    /**
     * Assigned on openChannel's background thread; selectChannel closes and releases it.
     */
    private DeviceControl serialPort;
    private static SpeedTestOpenApi.UICallback uiCallback;
    private Protocol transport = null;

    private static final String TAG = "BananaM2plusONUSpeedTestManager";

    private static OnuSpeedModuleProvider instance2;

    /**
     * Milliseconds: 180,000 (three minutes) after opening, stop, network and speed-test commands;
     * 70,000 after the region query and applyConfig. Both are public and mutable.
     */
    public static int OPEN_TIMEOUT = 180 * 1000;
    public static int QUERY_TIMEOUT = 70 * 1000;

    /**
     * startTime is reset by every writeFrame call, and the timeout task measures elapsedTime from
     * it, so the window counts from the latest frame written.
     */
    private static long lastActiveTime;
    private static long startTime;
    private static long elapsedTime;
    /**
     * Stays -1 until a 0xA9 report arrives while a callback is set; startCountdown and
     * waitForFinish do nothing while it is -1.
     */
    public static int areaCode = -1;
    /**
     * Holds at most one timer; cancelTimer stops it and clears the reference.
     */
    private static Timer timeoutTimer;

    private SpeedTestNotifier notifier = new SpeedTestNotifier();
    private SpeedTestEventHandler handler = new SpeedTestEventHandler();
    private SerialPortServer writer = new SerialPortServer(notifier);

    /**
     * Field initializers have already built notifier, handler and writer; the transport wraps
     * handler so parsed frames reach onResult.
     */
    public OnuSpeedModuleProvider() throws IOException {
        transport = new M2pProtocolHandler(handler);
    }

    public static void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * Forwards raw notifications to instance2's transport, so they reach whichever instance
     * getInstance last stored, not necessarily the one that built this notifier; instance2 must be
     * set first.
     */
    public static class SpeedTestNotifier implements NotifyListener {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            instance2.transport.onNotify(what, arg1, arg2, obj);
        }
    }

    public class SpeedTestEventHandler extends ProtocolListener {
        @Override
        public void onResult(int msgFlag, int result, int arg1, Object obj) {
            // Casting to byte lets the negative byte constants match: a flag of 0xA8 (168) becomes
            // -88, which equals (byte) 0xA8.
            switch ((byte) msgFlag) {
                case 0x05:
                    cancelTimer();
                    uiCallback.ReportTest(5,"json格式异常");
                    break;
                case (byte) 0xA8:
                    if (uiCallback != null) {
                        SpeedTestResultBean bean = (SpeedTestResultBean) obj;
                        SpeedTestOpenApi.SpeedTestResult result2 = bean.toOpenApiResult(bean);
                        uiCallback.speedTestResultReport(168, result2);
                        cancelTimer();
                    }
                    break;
                case (byte) 0xA5:
                    cancelTimer();
                    uiCallback.ReportTest(116,(String)obj);
                    break;
                case (byte) 0xA6:
                    cancelTimer();
                    // Result 0x01 reports 114 with no message; 0x11, 0x12 and 0x13 report 115 with
                    // specific messages, and any other value reports 115 with a general one.
                    if (result == 0x01) {
                        uiCallback.ReportTest(114,null);
                    } else if (result == 0x13) {
                        uiCallback.ReportTest(115,"参数配置有误");
                    } else if (result == 0x11) {
                        uiCallback.ReportTest(115,"用户名密码错误");
                    } else if (result == 0x12) {
                        uiCallback.ReportTest(115,"网络不通");
                    } else {
                        uiCallback.ReportTest(115,"网络配置失败");
                    }
                    break;
                // The bean is also kept in SpeedTestManager.lastResult. A zero result leaves the
                // timeout timer running, so later reports must still arrive within the window; any
                // other result stops it.
                case 0x0C: {
                    SpeedTestResultBean bean = (SpeedTestResultBean) obj;
                    SpeedTestManager.lastResult = bean;
                    SpeedTestOpenApi.SpeedTestResult result2 = bean.toOpenApiResult(bean);
                    uiCallback.speedTestResultReport(result, result2);
                    if (result != 0) {
                        cancelTimer();
                    }
                    break;
                }
                case (byte) 0xA9:
                    cancelTimer();
                    if (uiCallback != null) {
                        // A stored area code is what enables startCountdown and waitForFinish.
                        areaCode = result;
                        SpeedTestManager.moduleInfo = (ProtocolFrame.FrameInfo) obj;
                        uiCallback.speedModulePropertyReport(SpeedTestManager.moduleInfo);
                        Logger.warn(TAG, "收到区域号：" + areaCode);
                    }
                    break;
                case 0x00:
                    uiCallback.ReportTest(0,"发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    Logger.debug(TAG, "告诉界面升级");
                    cancelTimer();
                    break;
                // The module asks for the current time or the device identifier and is answered
                // without touching the timer.
                case (byte) 0xC1:
                    sendTimeParam();
                    break;
                case 0x0E:
                    sendMeid();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Always builds a fresh instance and makes it the one that notifications and timeout tasks
     * use; the previous instance is dropped.
     */
    public static SpeedTestManagerBase getInstance() throws IOException {
        if (instance2 != null) {
            instance2 = null;
        }
        instance2 = new OnuSpeedModuleProvider();
        Logger.debug(TAG, "原来没有重新生成mBananaM2plusONUSpeedTestManager");
        return instance2;
    }

    /**
     * Sends the local time formatted as yyyyMMddHHmmss, wrapped as {"param":{"time":...}}.
     */
    private void sendTimeParam() {
        JSONObject param = new JSONObject();

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowStr = dateFormat.format(now);

        JSONObject object2 = new JSONObject();
        try {
            param.put("time", nowStr);
            object2.put("param", param);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        byte[] frame = PacketBuilder.buildCmdC1(object2.toString());
        writeFrame(frame);
    }

    /**
     * Replies with the identifier from SpeedTestManager.getImei, wrapped as
     * {"param":{"meid":...}}.
     */
    private void sendMeid() {
        JSONObject param = new JSONObject();
        JSONObject object2 = new JSONObject();

        String meid = SpeedTestManager.getImei();

        try {
            param.put("meid", meid);
            object2.put("param", param);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        byte[] frame = PacketBuilder.buildCmd0E(object2.toString());
        writeFrame(frame);
    }

    /**
     * With seconds = 10 the background thread counts 8 one-second ticks before setting
     * testFinished, while the caller blocks 2 seconds here, so the whole countdown spans about 10
     * seconds.
     */
    public synchronized void startCountdown(final int seconds) {
        if (areaCode == -1) {
            return;
        }
        byte frame[] = PacketBuilder.buildCmd1E();
        writeFrame(frame);
        new Thread() {
            @Override
            public void run() {
                int s = 0;
                while (s < seconds - 2) {
                    s++;
                    Logger.debug(TAG, "计时" + s + "s");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                testFinished = true;
                Logger.debug(TAG, "计时时间到，可以断电");
            }

        }.start();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    public boolean testFinished = false;

    @Override
    public void stopTest() {
        super.stopTest();
    }

    /**
     * Polls once per second for up to timeout seconds and returns early once testFinished is true.
     */
    public void waitForFinish(int timeout) {
        if (areaCode == -1) {
            return;
        }
        int t = 0;
        while (testFinished == false && t < timeout) {
            t++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void setCallback(SpeedTestOpenApi.UICallback callback) {
        uiCallback = callback;
    }

    /**
     * Asks the module again for its version and region (it sends them by itself after power-on).
     */
    @Override
    public boolean queryRegionAndVersion() {
        cancelTimer();
        boolean result = writeFrame(FlashLightCommand.GetVersionAndRegion.toBytes());
        startTimeoutTimer(QUERY_TIMEOUT, 0xA9);
        return result;
    }

    /**
     * Returns false at once. Opening, reset, binding the writer to the port and starting the
     * OPEN_TIMEOUT timer all happen on a background thread, so serialPort can still be null right
     * after the return.
     */
    @Override
    public boolean openChannel(SpeedTestOpenApi.UICallback callback) {
        uiCallback = callback;
        new Thread(){
            @Override
            public void run() {
                serialPort = DeviceControl.getInstance();
                Logger.warn(TAG, "给猫加电，串口打开");
                serialPort.open();
                serialPort.startReceiving();
                DeviceControl.getInstance().reset();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                Logger.warn(TAG, "串口打开，开始接收串口过来数据");
                writer.send(serialPort);
                Logger.warn(TAG, "界面回调赋值，界面可接收数据");

                startTimeoutTimer(OPEN_TIMEOUT, 0xA9);
                startTime = System.currentTimeMillis();
                lastActiveTime = startTime;
            }
        }.start();

        return false;
    }

    /**
     * Runs the power-down sequence: countdown, stop the writer, wait, then close and release the
     * port and call powerOffReport.
     */
    @Override
    public boolean selectChannel(int channel) {
        startCountdown(10);
        writer.stop();
        // Reset after startCountdown returns, about 2 s in, and before its thread sets the flag at
        // about 8 s, so waitForFinish waits for this countdown.
        testFinished = false;

        cancelTimer();
        waitForFinish(10);

        serialPort.close();
        serialPort.release();
        Logger.debug(TAG, "倒计时到时，断电");
        uiCallback.powerOffReport();
        BaseProtocol.current = null;
        DeviceControl.getInstance().release();

        return true;
    }

    @Override
    public boolean requestStop() {
        cancelTimer();
        byte[] frame = PacketBuilder.buildCmdA8();
        boolean result = writeFrame(frame);
        startTimeoutTimer(OPEN_TIMEOUT, 0x0C);
        return result;
    }

    /**
     * Wraps the given object as {"param": object}, sends it and returns false whatever the write
     * result.
     */
    @Override
    public boolean applyConfig(JSONObject object) {
        cancelTimer();
        JSONObject object2 = new JSONObject();
        try {
            object2.put("param", object);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        writeFrame(PacketBuilder.buildCmdA5(object2.toString()));
        startTimeoutTimer(QUERY_TIMEOUT, 0x0C);

        return false;
    }

    @Override
    public boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        writer.reset();
        cancelTimer();

        JSONObject param = new JSONObject();

        // The mode is sent as a string such as "0xC2". A configuration of any other type sends an
        // empty param object, and JSON errors propagate to the caller, unlike in the other command
        // methods.
        if (netconfigurate instanceof DhcpNetconfigurate) {
            param.put("networkMode", "0xC2");
        } else if (netconfigurate instanceof NetConfiguration) {
            param.put("networkMode", "0xC3");

            NetConfiguration nc = (NetConfiguration) netconfigurate;
            param.put("pppoeName", nc.host);
            param.put("pppoePassword", nc.password);
        } else if (netconfigurate instanceof StaticNetconfigurate) {
            param.put("networkMode", "0xC1");

            StaticNetconfigurate sic = (StaticNetconfigurate) netconfigurate;
            param.put("staticIp", sic.ip);
            param.put("staticMask", sic.mask);
            param.put("staticGateway", sic.gateway);
            param.put("staticDns", sic.dns);

        }

        JSONObject object2 = new JSONObject();
        object2.put("param", param);

        boolean result = writeFrame(PacketBuilder.buildCmdA6(object2.toString()));
        startTimeoutTimer(OPEN_TIMEOUT, 0xA6);

        return result;
    }

    @Override
    public boolean applySpeedTestConfig(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        writer.reset();
        cancelTimer();

        JSONObject param = new JSONObject();
        try {
            // Valid JSON text becomes param itself; any other text, such as abc, is sent as
            // {"zjparam":"abc"}.
            param = new JSONObject(netSpeedTestConfigBean.speedTestOrder);
        } catch (JSONException e) {
            try {
                e.printStackTrace();
                param.put("zjparam", netSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        JSONObject object2 = new JSONObject();
        try {
            object2.put("param", param);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        boolean result = writeFrame(PacketBuilder.buildCmd0C(object2.toString()));
        startTimeoutTimer(OPEN_TIMEOUT, 0x0C);
        return result;
    }

    /**
     * Clears the static references; getInstance must be called again before notifications can be
     * routed.
     */
    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        instance2 = null;
        SpeedTestManagerBase.instance = null;
        Logger.debug(TAG, "mBananaM2plusONUSpeedTestManager销毁了");
        return true;
    }

    /**
     * Restarts the timeout window: startTime becomes now, so a running timer measures from this
     * write.
     */
    private boolean writeFrame(byte[] frame) {
        boolean isSuccess = writer.write(frame);
        lastActiveTime = System.currentTimeMillis();
        startTime = lastActiveTime;
        return isSuccess;
    }

    /**
     * Creates a new Timer and overwrites timeoutTimer, so any earlier timer must be cancelled
     * through cancelTimer beforehand. The task runs at once and then every second; once elapsed
     * reaches timeoutMillis, about 70 ticks for QUERY_TIMEOUT, it reports 225 "timeout", closes
     * the writer of the instance current at scheduling time and cancels itself.
     */
    public static void startTimeoutTimer(final int timeoutMillis, final int commandFlag) {
        timeoutTimer = new Timer();
        final OnuSpeedModuleProvider owner = instance2;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Logger.warn(TAG, "计时器计时");
                lastActiveTime = System.currentTimeMillis();
                elapsedTime = lastActiveTime - startTime;
                if (elapsedTime >= timeoutMillis) {
                    uiCallback.ReportTest(225, "timeout");
                    owner.writer.close();
                    cancelTimer();
                }
            }
        };
        timeoutTimer.schedule(task, 0, 1000);
    }
}
