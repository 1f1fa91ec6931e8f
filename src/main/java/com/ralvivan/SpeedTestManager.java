/*
 * Drives a speed-test box over a TCP socket on port 15566 and adds a static facade that forwards
 * to whichever SpeedTestManagerBase is current. Box commands are JSON packets sent through
 * writeAndRecord, which stamps the send time; many then start a one-second timeout watch held in
 * the shared timers list, and most answers or a timeout cancel the newest watch. Socket
 * notifications pass through NotifyDispatcher to the protocol object built around ProtocolHandler,
 * which maps each frame type to the UI callback or the network-result callback. A 0xA9 answer
 * starts the heartbeat timer and a watchdog that drops and reconnects the link after ten seconds
 * of silence. The instance, the callbacks, the timestamps and the timers are static, so one box
 * manager is active at a time.
 */
package com.ralvivan;

import android.os.Handler;
import android.util.Log;

import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManager extends SpeedTestManagerBase {
    public static String TAG = "M2pBoxSpeedTestManager";
    private static SpeedTestManager instance;
    /**
     * Static UI callback that openChannel, setCallback and setUiCallback fill; most frame reports
     * and every timeout go to it.
     */
    private static SpeedTestOpenApi.UICallback speedTestCallback;
    /**
     * Set by the scan, AP-state and startNetTest calls and cleared by commands whose answers
     * should reach the UI callback; for 0xA6 its presence decides which callback gets the result.
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultCallback;
    private static final int PORT = 15566;
    public static int STATE_OPEN = 1;
    private static int STATE_CLOSED = 0;
    /**
     * Set to STATE_OPEN by the thread openChannel starts.
     */
    public static int channelState;
    /**
     * 180000 ms, three minutes; every command that arms a timeout watch passes this value.
     */
    public static int TIMEOUT_MILLIS = 180000;
    public static int SHORT_TIMEOUT_MILLIS = 10000;
    private static Timer heartbeatTimer;
    private static TimerTask heartbeatTask;
    /**
     * -1 until a 0xA9 or 0xA8 answer stores its arg1.
     */
    public static int areaNumber = -1;    // 区域号
    // IP地址和网络掩码
    private static final String DEFAULT_IP = "192.168.2.2";
    private static final String DEFAULT_NETMASK = "255.255.255.0";
    /**
     * Stamped by writeAndRecord and openChannel; the timeout watch measures from it.
     */
    private static long lastSendTime;
    /**
     * Working mark of the timeout watch: reset to lastSendTime on each received frame and moved
     * forward by the watch.
     */
    private static long lastActivityTime;
    /**
     * Stamped on each frame ProtocolHandler receives; the watchdog compares it with
     * idleThresholdMillis.
     */
    private static long lastReceiveTime;
    private static long idleDuration;

    private NotifyDispatcher dispatcher;
    private TcpSocketClient connection;
    private Protocol protocol = null;
    private HeartbeatThread heartbeatThread;
    private ConnectionWatchdog watchdogThread;
    boolean running = false;
    boolean paused = false;
    boolean closing = false;
    /**
     * Silence in ms after which the watchdog drops and reconnects the link.
     */
    long idleThresholdMillis = 10000;
    /**
     * Stack of active timeout watches, newest last; every constructor replaces the list, which
     * drops the old timers from it.
     */
    static ArrayList<Timer> timers;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the watchdog's reconnect
     * runs there.
     */
    Handler handler;
    private ProtocolHandler protocolListener;


    /**
     * Must run on a thread that has a Looper, because the Handler needs one. The socket client
     * gets the dispatcher, so its notifications reach this manager's protocol.
     */
    public SpeedTestManager() {
        timers = new ArrayList<>();

        dispatcher = new NotifyDispatcher();
        connection = new TcpSocketClient(dispatcher, PORT);
        Log.i(TAG, "mIConnection == " + connection);

        Log.i(TAG, "TCP服务起");
        handler = new Handler();
        protocolListener = new ProtocolHandler();
        protocol = new BoxProtocolHandler(protocolListener);

    }

    /**
     * Each call builds a new manager and makes it the one that the static members and
     * NotifyDispatcher use.
     */
    public static SpeedTestManagerBase createInstance() {
        Log.i(TAG, "sMM2PBoxSpeedTestManager == " + instance);
        if (instance != null) {
            instance = null;
        }
        instance = new SpeedTestManager();
        Log.e("", "重新生成BananaM2plusSpeedTestManager");
        return instance;
    }

    /*
     * The static side: the speed-test facade of SpeedTestOpenApi and SuperModuleSpeedTestOpenApi.
     * It forwards to the manager initSpeedManager made (SpeedTestManagerBase.instance): this box
     * manager over TCP, or OnuSpeedModuleProvider over the serial port.
     */

    private static SpeedTestOpenApi.EnvironmentEnum environment = SpeedTestOpenApi.EnvironmentEnum.BT;
    /**
     * What the module reported in its last 0xA9 frame; null before.
     */
    static ProtocolFrame.FrameInfo moduleInfo;
    /**
     * The last test result the module reported (0x0C); null before.
     */
    static SpeedTestResultBean lastResult;

    /**
     * Null only logs; each facade method then returns false or does nothing.
     */
    private static SpeedTestManagerBase manager() {
        if (SpeedTestManagerBase.instance == null) {
            Log.w(TAG, "no speed-test manager: call initSpeedManager first");
        }
        return SpeedTestManagerBase.instance;
    }

    /**
     * Sets how the app reaches the speed module: BT (through the box or the serial port) or
     * APWIFI (the speed-test box over its Wi-Fi).
     */
    public static void initEnvironment(SpeedTestOpenApi.EnvironmentEnum env) {
        environment = env;
    }

    /**
     * Makes the manager of the environment: the AP box for APWIFI, else the one of the current
     * process.
     */
    public static void initManager() throws IOException {
        initSpeedManager(environment == SpeedTestOpenApi.EnvironmentEnum.APWIFI
                ? SuperModuleConst.ProcessEnum.SpeedTestAPBox : SuperModuleConst.currentProcess);
    }

    public static void initSpeedManager(SuperModuleConst.ProcessEnum pe) throws IOException {
        SpeedTestManagerBase.create(pe);
    }

    /**
     * Opens the link to the module; its version and region come to uiCallback.
     */
    public static boolean initModule(SpeedTestOpenApi.UICallback uiCallback) {
        SpeedTestManagerBase manager = manager();
        // The box manager's openChannel opens the link on a background thread and returns false,
        // so here initModule reports false even when opening has started; the outcome arrives
        // through uiCallback.
        return manager != null && manager.openChannel(uiCallback);
    }

    public static boolean destroyModule(int worktype) throws IOException {
        SpeedTestManagerBase manager = manager();
        // The box manager's selectChannel ignores worktype and closes the whole link.
        return manager != null && manager.selectChannel(worktype);
    }

    /**
     * Destroys the manager; true also when there is none.
     */
    public static boolean destroy() {
        SpeedTestManagerBase manager = SpeedTestManagerBase.instance;
        return manager == null || manager.destroy(SuperModuleConst.currentProcess);
    }

    public static void setUiCallback(SpeedTestOpenApi.UICallback uiCallback) {
        SpeedTestManagerBase manager = SpeedTestManagerBase.instance;
        if (manager != null) {
            // The box manager stores this in the same static field that the else branch sets.
            manager.setCallback(uiCallback);
        } else {
            // kept for the box manager made next
            speedTestCallback = uiCallback;
        }
    }

    public static boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config) {
        SpeedTestManagerBase manager = manager();
        return manager != null && manager.applySpeedTestConfig(config);
    }

    public static boolean stopSpeedTest() {
        SpeedTestManagerBase manager = manager();
        return manager != null && manager.requestStop();
    }

    public static boolean transparentTransfer(JSONObject jsonObject) {
        SpeedTestManagerBase manager = manager();
        return manager != null && manager.applyConfig(jsonObject);
    }

    public static void setSleepTime(int sleepTime) {
        SpeedTestManagerBase manager = manager();
        if (manager != null) {
            manager.sendSleepTime(sleepTime);
        }
    }

    public static void requestRegionAndVer() {
        SpeedTestManagerBase manager = manager();
        if (manager != null) {
            manager.queryRegionAndVersion();
        }
    }

    public static void connect() {
        SpeedTestManagerBase manager = manager();
        if (manager != null) {
            manager.connectServer();
        }
    }

    public static void uploadResult() {
        SpeedTestManagerBase manager = manager();
        if (manager != null) {
            manager.uploadRecord();
        }
    }

    /**
     * 升级阿甘: has the module update its agent, identified by the MEID.
     */
    public static void refreshAgency() {
        SpeedTestManagerBase manager = manager();
        if (manager != null) {
            manager.sendMeid(getImei());
        }
    }

    /**
     * As refreshAgency, from the given controller server.
     */
    public static void updateAgencyWith(String controllerServer) {
        SpeedTestManagerBase manager = manager();
        if (manager != null) {
            manager.sendMeid(getImei(), controllerServer);
        }
    }

    /**
     * The MEID the module is known by: its MAC, as stored from its last property report.
     */
    public static String getImei() {
        return DeviceUtils.getMeid(SpeedTestApplication.appContext);
    }

    /**
     * Whether the module that answered last (0xA9) speaks the given protocol version: a module
     * reporting version 1 (or none: the parsers then give "Ver1.0") is the legacy one, a later one
     * the Q version. False before any module answered.
     */
    public static boolean hasQModule(SpeedTestOpenApi.VersionEnum version) {
        if (moduleInfo == null) {
            return false;
        }
        String ver = moduleInfo.getSpeedModuleSoftVersion();
        // Example: "Ver2.1" loses "Ver", splits at the dot to "2", and is not legacy, so only
        // NORMALQVERSION matches; "Ver1.0" gives "1" and matches LEGACYVERSION; a null version
        // counts as "1".
        String major = ver == null ? "1" : ver.replace("Ver", "").trim().split("\\.")[0];
        boolean legacy = "1".equals(major) || "".equals(major);
        return version == (legacy ? SpeedTestOpenApi.VersionEnum.LEGACYVERSION
                : SpeedTestOpenApi.VersionEnum.NORMALQVERSION);
    }

    /**
     * From the line bandwidth (Mbps) of the last test result: up to 100 FE, 1000 and more GE,
     * between them GEQ; null before a result with a bandwidth arrived.
     */
    public static SpeedTestOpenApi.DeviceSpeedType getDeviceSpeedType() {
        // A bandwidth of zero or below counts as no result.
        if (lastResult == null || lastResult.getBandwidth() <= 0) {
            return null;
        }
        double bandwidth = lastResult.getBandwidth();
        if (bandwidth <= 100) {
            return SpeedTestOpenApi.DeviceSpeedType.FE;
        } else if (bandwidth >= 1000) {
            return SpeedTestOpenApi.DeviceSpeedType.GE;
        }
        return SpeedTestOpenApi.DeviceSpeedType.GEQ;
    }

    /**
     * 以json格式发送时间同步
     */
    private void sendTimeSync() {
        JSONObject jsonObject = new JSONObject();
        Date recentTime = new Date();
        // The time is formatted as yyyyMMddHHmmss in local time and sent as
        // {"param":{"time":...}}.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTimeStr = sdf.format(recentTime);
        JSONObject outterJson = new JSONObject();
        try {
            jsonObject.put("time", currentTimeStr);
            outterJson.put("param", jsonObject);
        } catch (JSONException e) {
            // A JSON error is only printed, and the packet still goes out with what was built.
            e.printStackTrace();
        }
        byte[] mPaket2 = PacketBuilder.buildTimeSyncPacket(outterJson.toString());
        writeAndRecord(mPaket2);

    }

    private void sendHeartbeat() {
        try {
            // The exception is caught so that a failed write cannot end the Timer thread that
            // sends every heartbeat.
            byte[] heart = FlashLightCommand.Heartbeat.toBytes();
            instance.connection.write(heart);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    public void stopThreads() {
        // The heartbeat runs on heartbeatTimer's own thread, so cancelling the timer is what stops
        // it; clearing running also ends the watchdog loop.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
            running = false;
        }

        // Interrupting the watchdog ends its loop, and dropping both thread references lets
        // startThreads build a fresh pair.
        if (instance.watchdogThread != null) {
            instance.watchdogThread.interrupt();
            boolean isAlive = watchdogThread.isAlive();
            instance.watchdogThread = null;
        }

        if (instance.heartbeatThread != null) {
            instance.heartbeatThread.interrupt();
            boolean isAlive = heartbeatThread.isAlive();
            instance.heartbeatThread = null;
        }
        // The connection is dropped on every call, even when no threads were running.
        instance.connection.disconnect();
        System.gc();
    }

    public void startThreads() {
        // The check on heartbeatThread means that repeated 0xA9 answers do not start a second
        // heartbeat or watchdog.
        if (instance.heartbeatThread == null) {
            instance.heartbeatThread = new HeartbeatThread();
            instance.watchdogThread = new ConnectionWatchdog();
            instance.watchdogThread.start();
            running = true;
            instance.heartbeatThread.start();
        }
    }

    /**
     * Cancels and removes the count newest watches, one at a time. Example: with three watches,
     * cancelTimers(1) stops only the one started last. count must not exceed timers.size().
     */
    public static void cancelTimers(int count) {
        if (timers.size() > 0) {
            Log.v(TAG, "计时器关闭");
            for (int i = 0; i < count; i++) {
                timers.get(timers.size() - 1).cancel();
                timers.get(timers.size() - 1).purge();
                timers.remove(timers.size() - 1);
            }
        }
    }

    @Override
    public void setCallback(SpeedTestOpenApi.UICallback reportInfo) {
        speedTestCallback = reportInfo;
    }

    @Override
    public boolean resumeTest() {
        // Clearing the network callback sends later 0xA6-style results to the UI callback. The
        // result is the socket write's own return value.
        netResultCallback = null;
        boolean sendReuslt = true;
        byte[] recoverCmd = PacketBuilder.buildResumePacket();
        sendReuslt = instance.connection.write(recoverCmd);
        return sendReuslt;
    }

    @Override
    public void sendSleepTime(int time) {
        try {
            JSONObject mOutJson = new JSONObject();
            JSONObject mInJson = new JSONObject();
            mInJson.put("time", time);
            mOutJson.put("param", mInJson);
            byte[] mpacket = PacketBuilder.buildSleepTimePacket(mOutJson.toString());
            // Nothing is written when the builder gives null or an empty packet.
            if (mpacket != null && mpacket.length > 0) {
                writeAndRecord(mpacket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean openChannel(SpeedTestOpenApi.UICallback reportInfo) {
        // The callback is set before the thread starts, so frames that arrive early already have a
        // receiver.
        speedTestCallback = reportInfo;
        new Thread() {
            @Override
            public void run() {
                channelState = STATE_CLOSED;
                Log.i(TAG, "通道打开");
                channelState = STATE_OPEN;
                // Sends null through the connection, then stamps the send time and arms a watch
                // for 0xA9 (169), the answer that carries version and region.
                instance.connection.send(null);
                Log.i(TAG, "界面回调赋值，界面可接收数据");
                lastActivityTime = lastSendTime = System.currentTimeMillis();
                startTimeoutWatch(TIMEOUT_MILLIS, 169);
            }
        }.start();
        // Returns false at once, whether or not the background open succeeds.
        return false;
    }

    @Override
    public boolean reconnectServer(int reConnectTime) {
        // Reports true once the write call returns without throwing, whatever write itself
        // returned.
        netResultCallback = null;
        boolean connect = false;
        try {
            byte[] reConnect = PacketBuilder.buildReconnectPacket();
            instance.connection.write(reConnect);
            connect = true;
        } catch (Exception e) {

        }
        return connect;
    }

    /**
     * 设置网络模式
     *
     * @param netconfigurate :网络接属性模式
     * @return :是否设置成功
     */
    @Override
    public boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        // The network callback is cleared, so the box's 0xA6 answer to this command goes to the UI
        // callback.
        netResultCallback = null;
        boolean sendCmdResult;
        JSONObject innerJson = new JSONObject();
        // Each config subtype picks a networkMode and its own fields; any other type sends
        // {"param":{}}.
        if (netconfigurate instanceof DhcpNetconfigurate) {
            innerJson.put("networkMode", "0xC2");

        } else if (netconfigurate instanceof NetConfiguration) {
            innerJson.put("networkMode", "0xC3");
            innerJson.put("pppoeName", ((NetConfiguration) netconfigurate).host);
            innerJson.put("pppoePassword", ((NetConfiguration) netconfigurate).password);
        } else if (netconfigurate instanceof StaticNetconfigurate) {
            innerJson.put("networkMode", "0xC1");
            innerJson.put("staticIp", ((StaticNetconfigurate) netconfigurate).ip);
            innerJson.put("staticMask", ((StaticNetconfigurate) netconfigurate).mask);
            innerJson.put("staticGateway", ((StaticNetconfigurate) netconfigurate).gateway);
            innerJson.put("staticDns", ((StaticNetconfigurate) netconfigurate).dns);
        } else if (netconfigurate instanceof ApConnectBean) {
            innerJson.put("networkMode", "0xC4");
            innerJson.put("apEssid", ((ApConnectBean) netconfigurate).getEssid());
            innerJson.put("apPassword", ((ApConnectBean) netconfigurate).getPassword());
            innerJson.put("apSecurityPolicy", ((ApConnectBean) netconfigurate).getSecurityPolicy());
            innerJson.put("apFrequency", ((ApConnectBean) netconfigurate).getFrequency());
            innerJson.put("apMac", ((ApConnectBean) netconfigurate).getMac());
            innerJson.put("apChannel", ((ApConnectBean) netconfigurate).getChannel());
        }
        JSONObject outterJson = new JSONObject();
        outterJson.put("param", innerJson);
        sendCmdResult = writeAndRecord(PacketBuilder.buildCmdA6(outterJson.toString()));
        // 发送后开启超时定时器
        startTimeoutWatch(TIMEOUT_MILLIS, 166);
        return sendCmdResult;
    }

    /**
     * 扫描wifi热点
     */
    @Override
    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback) {
        // The callback is stored so that the 0xB1 frames of the scan reach it; the watch stays
        // armed until the frame with arg1 1 arrives.
        netResultCallback = netResultInfoUiCallback;
        byte[] mTestData = FlashLightCommand.ScanRemoteAp.buildWithData(new byte[]{(byte) 0x00});
        writeAndRecord(mTestData);
        Logger.info(TAG, "当前命令字--->" + mTestData[7]);
        startTimeoutWatch(TIMEOUT_MILLIS, 166);
    }

    /**
     * 连接服务器
     */
    @Override
    public void connectServer() {
        Logger.debug(TAG, "连接服务端");
        // Opens the socket only; no packet and no timeout watch.
        instance.connection.connect();
    }

    @Override
    public void sendMeid(String meid, String controllerServer) {
        netResultCallback = null;
        // The newest pending watch is cancelled first, so repeated commands do not pile up watches
        // before the new one is armed.
        cancelTimers(1);
        JSONObject jsonObject = new JSONObject();
        JSONObject outterJson = new JSONObject();
        try {
            jsonObject.put("meid", meid);
            if (controllerServer != null) {
                // the server the agent is updated from; without it the module uses its own
                jsonObject.put("controllerServer", controllerServer);
            }
            outterJson.put("param", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeAndRecord(PacketBuilder.buildCmd2E(outterJson.toString()));
        startTimeoutWatch(TIMEOUT_MILLIS, 12);
    }

    @Override
    public boolean applySpeedTestConfig(SpeedTestOpenApi.NetSpeedTestConfigBean config) {
        netResultCallback = null;
        boolean sendCmdResult;
        cancelTimers(1);
        JSONObject jsonObject = new JSONObject();
        JSONObject outterJson = new JSONObject();
        try {
            try {
                // An order that is not a JSON object is wrapped instead. Example: "abc" is sent as
                // {"param":{"zjparam":"abc"}}.
                jsonObject = new JSONObject(config.speedTestOrder);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject.put("zjparam", config.speedTestOrder);
            }
            outterJson.put("param", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCmdResult = writeAndRecord(PacketBuilder.buildCmd0C(outterJson.toString()));
        // 发送后开启超时定时器
        startTimeoutWatch(TIMEOUT_MILLIS, 12);
        return sendCmdResult;
    }


    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum pprocessEnum) {
        // Clears the callbacks' route, stops the threads, cancels every watch and nulls both
        // static instances, so manager() returns null until a new one is made.
        netResultCallback = null;
        stopThreads();
        cancelTimers(timers.size());
        Log.e(TAG, "mBananaM2plusSpeedTestManager销毁了");
        instance = null;
        SpeedTestManagerBase.instance = null;
        Log.i(TAG, "sMM2PBoxSpeedTestManager == " + instance);
        return true;
    }


    /**
     * 查询远端AP的连接状态
     */
    @Override
    public void queryApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback) {
        netResultCallback = netResultInfoUiCallback;
        byte[] mTestData = FlashLightCommand.GetRemoteApConnectState.buildWithData(new byte[]{(byte) 0x00});
        writeAndRecord(mTestData);
        Logger.info(TAG, "当前命令字--->" + mTestData[7]);
        startTimeoutWatch(TIMEOUT_MILLIS, 166);
    }

    /**
     * 发送后开启超时定时器
     *
     * @param netconfigurate          :参数属性
     * @param netResultInfoUiCallback :设置结果回调
     * @return :设置结果
     */
    @Override
    public boolean startNetTest(SuperModuleNetSetOpenApi.BaseNetconfigurate netconfigurate,
                     SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback) {
        netResultCallback = netResultInfoUiCallback;
        // Unlike applyNetConfig, this keeps the network callback for the 0xA6 answer and returns
        // false if building the JSON throws.
        boolean sendCmdResult = false;
        JSONObject innerJson = new JSONObject();
        try {
            if (netconfigurate instanceof DhcpNetconfigurate) {
                innerJson.put("networkMode", "0xC2");
                sendCmdResult = true;
            } else if (netconfigurate instanceof NetConfiguration) {
                innerJson.put("networkMode", "0xC3");
                innerJson.put("pppoeName", ((NetConfiguration) netconfigurate).host);
                innerJson.put("pppoePassword", ((NetConfiguration) netconfigurate).password);
                sendCmdResult = true;
            } else if (netconfigurate instanceof StaticNetconfigurate) {
                innerJson.put("networkMode", "0xC1");
                innerJson.put("staticIp", ((StaticNetconfigurate) netconfigurate).ip);
                innerJson.put("staticMask", ((StaticNetconfigurate) netconfigurate).mask);
                innerJson.put("staticGateway", ((StaticNetconfigurate) netconfigurate).gateway);
                innerJson.put("staticDns", ((StaticNetconfigurate) netconfigurate).dns);
                sendCmdResult = true;
            } else if (netconfigurate instanceof ApConnectBean) {
                innerJson.put("networkMode", "0xC4");
                innerJson.put("apEssid", ((ApConnectBean) netconfigurate).getEssid());
                innerJson.put("apPassword", ((ApConnectBean) netconfigurate).getPassword());
                innerJson.put("apSecurityPolicy", ((ApConnectBean) netconfigurate).getSecurityPolicy());
                innerJson.put("apFrequency", ((ApConnectBean) netconfigurate).getFrequency());
                innerJson.put("apMac", ((ApConnectBean) netconfigurate).getMac());
                innerJson.put("apChannel", ((ApConnectBean) netconfigurate).getChannel());
            }
            JSONObject outterJson = new JSONObject();
            outterJson.put("param", innerJson);
            // The write's result replaces the true set for known types; an unknown type still
            // sends an empty param.
            sendCmdResult = writeAndRecord(PacketBuilder.buildCmdA6(outterJson.toString()));
            // 发送后开启超时定时器
            startTimeoutWatch(TIMEOUT_MILLIS, 166);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return sendCmdResult;
    }

    /**
     * 停止测速: the box answers 0xA8, reported as 168.
     */
    @Override
    public boolean requestStop() {
        netResultCallback = null;
        cancelTimers(1);
        boolean sendCmdResult = writeAndRecord(PacketBuilder.buildCmdA8());
        startTimeoutWatch(TIMEOUT_MILLIS, 0xA8);
        return sendCmdResult;
    }

    /**
     * Closes the link to the box: heartbeat, watchdog, connection and every timeout watch.
     */
    @Override
    public boolean selectChannel(int channel) {
        // The channel argument is not read; every call closes everything.
        stopThreads();
        cancelTimers(timers.size());
        return true;
    }

    /**
     * 查询区域号和版本: the box answers 0xA9.
     */
    @Override
    public boolean queryRegionAndVersion() {
        boolean sendCmdResult = writeAndRecord(FlashLightCommand.GetVersionAndRegion.toBytes());
        startTimeoutWatch(TIMEOUT_MILLIS, 0xA9);
        return sendCmdResult;
    }

    /**
     * 上报测试记录: the box answers 0x3E, reported as 227.
     */
    @Override
    public boolean uploadRecord() {
        netResultCallback = null;
        cancelTimers(1);
        boolean sendCmdResult = writeAndRecord(PacketBuilder.buildCmd3E());
        startTimeoutWatch(TIMEOUT_MILLIS, 0x3E);
        return sendCmdResult;
    }

    @Override
    public void setNetResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        netResultCallback = callback;
    }

    @Override
    public void removeNetResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        // Clears the callback only when it is the one passed in, so a stale caller cannot remove a
        // newer callback.
        if (netResultCallback == callback) {
            netResultCallback = null;
        }
    }

    private boolean writeAndRecord(byte[] content) {
        // Both marks are set to the send moment, which restarts the clock that the timeout watches
        // measure.
        boolean sendCmdResult = instance.connection.write(content);
        lastActivityTime = lastSendTime = System.currentTimeMillis();
        return sendCmdResult;
    }

    /**
     * 超时等待时间
     *
     * @param timeoutMillis       超时时间
     * @param specialCommandByte
     */
    public static void startTimeoutWatch(final int timeoutMillis,
                                         final int specialCommandByte) {
        // Each call adds a Timer with its own thread, first run at once and then every second,
        // until cancelTimers removes it.
        Timer timer = new Timer();
        timers.add(timer);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.v(TAG, "计时器计时");
                // Example: with timeoutMillis 180000 and a send at time T, the first tick after T
                // plus 180000 ms passes the check, cancels the newest watch and reports 225
                // "timeout".
                if (lastActivityTime == lastSendTime) {
                    lastActivityTime = System.currentTimeMillis();
                }
                idleDuration = (lastActivityTime - lastSendTime);
                if ((idleDuration >= timeoutMillis)
                        || ((System.currentTimeMillis() - lastSendTime) > timeoutMillis)) {
                    // Cancels the newest watch in the list, which is this one only when no other
                    // watch was started after it.
                    cancelTimers(1);
                    speedTestCallback.ReportTest(
                            225, "timeout");
                }
            }
        }, 0, 1000);
    }

    /**
     * 心跳 7秒发送一次
     */
    private class HeartbeatThread extends Thread {
        @Override
        public void run() {
            // run only schedules the timer and then the thread ends; the timer's thread sends a
            // heartbeat at once and then every 7000 ms.
            heartbeatTimer = new Timer();
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            };
            heartbeatTimer.schedule(heartbeatTask, 0, 7000);
        }
    }

    public class ProtocolHandler extends ProtocolListener {

        @Override
        public void onResult(int event, int arg1, int arg2, Object attachedObject) {

            Log.e(TAG, "arg1 == " + arg1 + "arg2 == " + arg2);
            // Resets the activity mark to the send time, so the next timeout tick moves it forward
            // again; lastReceiveTime feeds the watchdog.
            lastActivityTime = lastSendTime;
            lastReceiveTime = System.currentTimeMillis();
            // The event is cast to byte so that frame codes above 127 match the (byte) cases,
            // which are negative; for example 0xA9 becomes -87 on both sides.
            switch ((byte) event) {
                // Code 0 asks the UI to prompt for an app upgrade.
                case 00:
                    speedTestCallback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    Log.e(TAG, "告诉界面升级");
                    cancelTimers(1);
                    break;
                case 0x0C:
                    SpeedTestResultBean resultBean = (SpeedTestResultBean) attachedObject;
                    lastResult = resultBean;
                    SpeedTestOpenApi.SpeedTestResult speedTestResult = resultBean.toOpenApiResult(resultBean);
                    speedTestCallback.speedTestResultReport(arg1, speedTestResult);
                    // A report with arg1 0 leaves the watch running, so more reports can follow;
                    // any other arg1 ends the command.
                    if (arg1 != 0) {
                        cancelTimers(1);
                    }
                    break;
                case 0x2E: // 升级结果
                    cancelTimers(1);
                    String message = "未知异常";
                    // Result codes 0 to 5 get their own message; any other code keeps the default
                    // unknown-error text, and all of them are reported as 17.
                    switch (arg1) {
                        case 0:
                            message = "无须升级";
                            break;
                        case 1:
                            message = "升级成功";
                            break;
                        case 2:
                            message = "连不上服务器";
                            break;
                        case 3:
                            message = "服务器无响应";
                            break;
                        case 4:
                            message = "下载文件异常";
                            break;
                        case 5:
                            message = "服务端响应异常";
                            break;
                        default:
                            break;
                    }
                    speedTestCallback.ReportTest(
                            17, message);
                    break;
                case (byte) 0xA9:
                    cancelTimers(1);
                    // Region and module info are only stored when a UI callback exists, but the
                    // threads below start in either case.
                    if (speedTestCallback != null) {
                        areaNumber = arg1; // 区域号
                        ProtocolFrame.FrameInfo mFrameInfo = (ProtocolFrame.FrameInfo) attachedObject;
                        moduleInfo = mFrameInfo;
                        speedTestCallback.speedModulePropertyReport(mFrameInfo);
                        Logger.warn(TAG, "收到区域号：" + areaNumber);
                    }
                    try {
                        // Waits 600 ms on the thread that delivers the frame before the heartbeat
                        // and watchdog start.
                        Thread.sleep(600);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    startThreads();
                    break;

                case (byte) 0xA6: // 网络配置结果
                    cancelTimers(1);
                    // A registered network callback gets the result; otherwise the UI callback
                    // does. 0x01 reports 114, and 0x11, 0x12, 0x13 and any other value report 115
                    // with their own message.
                    if (netResultCallback != null) {
                        if (arg1 == 0x01) {
                            netResultCallback.reportState(
                                    114, null);
                        } else if (arg1 == 0x13) {
                            netResultCallback.reportState(
                                    115, "参数配置有误");
                        } else if (arg1 == 0x11) {
                            netResultCallback.reportState(
                                    115, "用户名密码错误");
                        } else if (arg1 == 0x12) {
                            netResultCallback.reportState(
                                    115, "网络不通");

                        } else {
                            netResultCallback
                                    .reportState(115, "网络配置失败");
                        }
                    } else {

                        if (arg1 == 0x01) {
                            speedTestCallback.ReportTest(
                                    114, null);
                        } else if (arg1 == 0x13) {
                            speedTestCallback.ReportTest(
                                    115, "参数配置有误");
                        } else if (arg1 == 0x11) {
                            speedTestCallback.ReportTest(
                                    115, "用户名密码错误");
                        } else if (arg1 == 0x12) {
                            speedTestCallback.ReportTest(
                                    115, "网络不通");

                        } else {
                            speedTestCallback.ReportTest(
                                    115, "网络配置失败");
                        }
                    }
                    break;
                case 0x2B:
                    cancelTimers(1);
                    speedTestCallback.ReportTest(
                            43, "" + arg1);
                    break;
                case 0x3E:
                    cancelTimers(1);
                    speedTestCallback.ReportTest(
                            227, arg1 + "-" + arg2);
                    break;
                // Reports a module timeout as 225 to the network callback and leaves the watches
                // as they are.
                case (byte) 0xC1:
                    netResultCallback.reportState(
                            225, "模块超时未响应");
                    break;
                case (byte) 0xB1:
                    // only the frame that ends the scan ends the command
                    if (arg1 == 1) {
                        cancelTimers(1);
                    }
                    netResultCallback.reportState(
                            177, (String) attachedObject);
                    Logger.warn(TAG, "收到的wifi :-------->" + attachedObject);
                    break;
                case (byte) 0xE1:
                    cancelTimers(1);
                    Logger.warn(TAG, "收到AP的状态为" + arg1);
                    String state;
                    // Only 0x01 counts as connected; any other value is reported as disconnected,
                    // with code 179.
                    if (arg1 == 0x01) {
                        state = "ApConnected";
                    } else {
                        state = "ApDisConnected";
                    }
                    netResultCallback.reportState(179, state);
                    break;
                case (byte) 0xA8:
                    cancelTimers(1);
                    // The stop answer carries a result, which is reported as 168; the region
                    // number is taken from arg1 as in 0xA9.
                    if (speedTestCallback != null) {
                        areaNumber = arg1; // 区域号
                        SpeedTestResultBean resultBean1 = (SpeedTestResultBean) attachedObject;
                        SpeedTestOpenApi.SpeedTestResult speedTestResult1 = resultBean1.toOpenApiResult(resultBean1);
                        speedTestCallback.speedTestResultReport(168, speedTestResult1);
                        Logger.warn(TAG, "收到区域号：" + areaNumber);
                    }
                    break;

                case (byte) 0xB3: // 发送时间同步
                    // The box asks for the time, and the answer is sent without a timeout watch.
                    sendTimeSync();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 长时间未收到数据时断开连接并重新连接
     */
    private class ConnectionWatchdog extends Thread {

        @Override
        public void run() {

            // Runs until stopThreads clears running or interrupts this thread.
            while (running && !isInterrupted()) {
                try {
                    long idleFor = System.currentTimeMillis() - lastReceiveTime;

                    // The threads start only from the 0xA9 handler, after lastReceiveTime was
                    // stamped, so the first check does not see its zero start value.
                    if (idleFor > idleThresholdMillis) {
                        if (instance.connection != null) {
                            instance.connection.disconnect();
                            // The reconnect is posted to the handler's thread; stopThreads then
                            // interrupts this thread and drops the connection, which ends the
                            // loop.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    instance.connection.connect();

                                }
                            });
                            stopThreads();
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the watchdog: the UI gets 225 and the newest timeout
                    // watch is cancelled.
                    Log.i(TAG, "出现异常，跳出循环->" + e.getMessage());
                    speedTestCallback.ReportTest(
                            225, "Ap disconnect");
                    cancelTimers(1);
                    e.printStackTrace();
                    break;
                }

            }

        }

    }

    public static class NotifyDispatcher implements NotifyListener {

        @Override
        public void onNotify(int major, int minor, int param, Object obj) {
            // Notification 180 means the box link was lost; the UI gets a null result with 115 and
            // a disconnect message with 180.
            if (major == 180) {

                speedTestCallback.speedTestResultReport(
                        115, null);
                speedTestCallback.ReportTest(180, "与测速盒子断开连接");
            } else {
                if (instance != null) {
                    Log.e(TAG, "mBananaM2plusSpeedTestManager不为空");
                    if (instance.protocol != null) {
                        Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol不是空的");
                    } else {
                        Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol是空的");
                    }
                    // Other notifications go to the protocol object that the constructor built
                    // around ProtocolHandler.
                    instance.protocol.onNotify(major, minor, param, obj);
                } else {
                    Log.e(TAG, "mBananaM2plusSpeedTestManager是空的");
                }

            }
        }

    }

}
