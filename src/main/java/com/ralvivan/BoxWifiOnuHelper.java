/*
 * Runs an ONU session through a box reached over Bluetooth. The constructor wraps the first MAC in
 * a Bluetooth channel and builds an OnuConnection over it. createChannel opens that channel.
 * initOnu then asks the box for its AP name, password and settings, saves some of them, sends the
 * phone's time, waits for the AP, connects a WifiConnection to it and gives both links to an
 * OnuSessionManager. setWorkMode starts a watchdog thread that closeConnection and pauseMonitor
 * stop; its flag and thread are static, so all instances share them.
 */
package com.ralvivan;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvivan.support.newonu.beans.ConnectionInfoBean;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.ProtocolUtils;
import com.ralvivan.support.util.WifiHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 使用Box时的ONU辅助类
 */
final class
BoxWifiOnuHelper
        extends OnuChannelHelper {
    
    private static final String logTag = "OnuHelperWifi";
    /**
     * Read by the watchdog loop between sleeps; clearing it ends the loop, and a failed feed
     * clears it too, so feeding stops until startMonitor runs again.
     */
    private static boolean monitorRunning = true;
    /**
     * Holds the current watchdog thread for all instances; startMonitor stops whatever is stored
     * here before replacing it.
     */
    private static Thread monitorThread;
    /**
     * Command side of the box link, built over boxChannel; it is what the watchdog feeds and is
     * handed to the session manager in initOnu.
     */
    private OnuConnection.ConnectionListener boxHelper;
    
    /**
     * 每4分钟，监控onu服务的运行状态
     */
    private Runnable monitorTask = new Runnable() {
        
        @Override
        public void run() {
            DebugLog.debug(logTag, "ONU踢狗线程开启");
            while (monitorRunning) {
                try {
                    // Sleeps 240 s (4 minutes) per round; the interrupt from stopMonitor breaks
                    // this sleep and ends the thread at once.
                    Thread.sleep(240 * 1000L);
                } catch (InterruptedException e) {
                    DebugLog.debug(logTag, "ONU踢狗线程退出");
                    return;
                }
                // The flag is checked again after waking so no feed is sent once a stop has
                // cleared it.
                if (monitorRunning && !boxHelper.feedWatchdog()) {
                    monitorRunning = false;
                    DebugLog.warn(logTag, "踢狗失败了！");
                }
            }
            DebugLog.debug(logTag, "ONU踢狗线程退出");
        }
    };
    private boolean channelOpen = false;
    private BaseChannel boxChannel;
    private Context context;
    private ONUHelper.Callback callback;
    private ComChannel telnetClient;
    
    /**
     * Only the first MAC is used, so at least one must be passed; the listener is attached before
     * the connection is built over the channel.
     */
    BoxWifiOnuHelper(Context context, String... boxMac) {
        this.context = context;
        boxChannel = BluetoothTelnetClient.fromMac(boxMac[0]);
        boxChannel.addListener(boxListener);
        boxHelper = OnuConnection.create(ONUHelper.Platform.BoxBt, boxChannel);
    }
    
    private void syncBoxTime(BaseChannel channel) {
        // Formats the current time as 14 digits, year through seconds, and sends it as JSON in an
        // initDevice frame; no reply is read, so a logged success only means the write went out.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINESE);
        Date currentTime = new Date(System.currentTimeMillis());
        String msg = mSimpleDateFormat.format(currentTime);
        WifiStateHolder.TimeRequest timeRequest = new WifiStateHolder.TimeRequest();
        timeRequest.setTime(msg);
        byte[] calibrationTime = WifiStateHolder.initDevice.encode(JsonUtils.toJson(timeRequest));
        try {
            channel.write(calibrationTime);
            DebugLog.info(logTag, "Box校时成功");
        } catch (IOException e) {
            DebugLog.info(logTag, "Box校时失败", e);
        }
    }
    
    /**
     * 启动onu服务维护线程
     */
    private synchronized void startMonitor() {
        // Stops any stored watchdog first so an older loop is not left running, then sets the flag
        // back to true because stopMonitor cleared it.
        stopMonitor();
        monitorRunning = true;
        monitorThread = new Thread(monitorTask);
        monitorThread.start();
    }
    
    /**
     * 停止onu服务维护线程
     */
    private synchronized void stopMonitor() {
        if (monitorThread != null) {
            // Clearing the flag before interrupting makes the loop exit whether the interrupt hits
            // the sleep or arrives during a feed.
            monitorRunning = false;
            monitorThread.interrupt();
            monitorThread = null;
        }
    }
    
    @Override
    public boolean destroy() {
        // Before initOnu has created a session manager there is nothing to release, which counts
        // as success.
        if (sessionManager == null) {
            return true;
        }
        DebugLog.info(logTag, "销毁ONU");
        return sessionManager.release();
    }
    
    @Override
    public synchronized boolean destroyChannel() {
        DebugLog.info("mine", "destroyChannel");
        // channelOpen stays false when createChannel had to open the channel itself or never ran,
        // so the close and release happen in that case; a channel that was already connected is
        // left open.
        if (!channelOpen) {
            DebugLog.info("mine", "关闭与单片机的链接");
            boxChannel.close();
            boxChannel.removeListener(boxListener);
            channelOpen = false;
            boxChannel = null;
        }
        // The telnet link exists only after initOnu reached it; its listener is removed and the
        // field cleared so a later initOnu builds a new one.
        if (telnetClient != null) {
            telnetClient.disconnect();
            telnetClient.removeListener(telnetListener);
            telnetClient = null;
        }
        DebugLog.info("mine", "关闭AP的链接");
        return true;
    }
    
    @Override
    public boolean isChannelReady() {
        // The field is replaced by the result of ensureChannel before the connection state is
        // read.
        boxChannel = ProtocolUtils.ensureChannel(boxChannel);
        return boxChannel.isConnected();
    }
    
    @Override
    public boolean createChannel() {
        DebugLog.info("mine", "createChannel");
        boxChannel = ProtocolUtils.ensureChannel(boxChannel);
        // Records whether the channel was already connected; only an unconnected channel is opened
        // and has its reader started, and an open failure returns false.
        channelOpen = boxChannel.isConnected();
        if (!channelOpen) {
            try {
                boxChannel.open();
                boxChannel.startReading();
            } catch (IOException e) {
                DebugLog.info(logTag, "createChannel: ", e);
                return false;
            }
        }
        return true;
    }
    
    @Override
    void pauseMonitor() {
        stopMonitor();
    }
    
    @Override
    void stopTelnet() {
        telnetClient.shutdown();
    }
    
    public boolean isBoxHelperReady() {
        return boxHelper.isReady();
    }
    
    @Override
    public boolean setWorkMode(ONUHelper.WorkMode workMode) {
        boolean result = false;
        // Only simulate and test send a command; any other mode leaves result false, so nothing is
        // sent and no watchdog starts.
        switch (workMode) {
            case simulate:
                result = boxHelper.startSimulate();
                break;
            case test:
                result = boxHelper.startTest();
                break;
        }
        if (result) {
            // The watchdog starts only after the box accepted the mode.
            startMonitor();
        }
        return result;
    }
    
    @Override
    public boolean closeConnection() {
        // The watchdog is stopped first so it does not feed while the close command is being sent.
        stopMonitor();
        // A disconnected channel counts as already closed, so true is returned without sending
        // anything.
        if (boxChannel.isConnected()) {
            DebugLog.info(logTag, "蓝牙连着呢，发指令关闭");
            boolean close = boxHelper.close();
            // The listener is removed here only for a channel that was already connected when
            // createChannel ran.
            if (channelOpen) {
                boxChannel.removeListener(boxListener);
            }
            return close;
        }
        return true;
    }
    
    @Override
    public OnuConst.ErrorNO initOnu(OnuConst.PonType ponType, boolean deleteOldConfiguration) {
        DebugLog.debug(logTag, "ONU初始化-->" + deleteOldConfiguration);
        // Records in the inherited flag whether a PON type was given; the flag is also passed to
        // WifiConnection.create.
        ponTypeSet = ponType != null;
        
        // 查询ap的名字和密码，用于连接box
        WifiStateHolder.WifiInfo boxDeviceInfo = queryBoxDeviceInfo(boxChannel);
        // No decodable reply within 60 s, or an I/O error or interrupt, yields
        // FAIL_BOX_BOOT_ERROR1 before any AP or telnet work.
        if (boxDeviceInfo == null) {
            return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR1;
        }
        String ssid = boxDeviceInfo.getSsid();
        String psw = boxDeviceInfo.getPassword();
        // The callback receives the box info before the 15 s wait.
        if (callback != null) {
            callback.onBack(boxDeviceInfo);
        }
        
        // 多给Box点时间用于配置AP等
        try {
            // Waits 15 s so the box can bring up its AP before the phone joins it; an interrupt
            // returns FAIL_INTERRUPT.
            Thread.sleep(15L * 1000);
        } catch (InterruptedException e) {
            DebugLog.info(logTag, "等待2.4G AP的时候被打断了", e);
            return OnuConst.ErrorNO.FAIL_INTERRUPT;
        }
        // 获取Box派发的参数
        WifiHelper.WifiSettings boxSettings = boxDeviceInfo.getSettings();
        // 创建TelnetClient去连接Box的telnet
        telnetClient = WifiConnection.create(context, boxSettings, ssid, psw, ponTypeSet);
        // An I/O failure while connecting maps to FAIL_BOX_BOOT_ERROR3 and an
        // IllegalStateException to FAIL_BOX_BOOT_ERROR2; in both cases the unconnected client
        // stays in telnetClient.
        if (!telnetClient.isConnected()) {
            try {
                telnetClient.connect();
            } catch (IOException e) {
                DebugLog.error(logTag, "创建TelnetClient失败是个什么原因？");
                return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR3;
            } catch (IllegalStateException e) {
                return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR2;
            }
        }
        telnetClient.addListener(telnetListener);
        
        // The session manager keeps both links and is what destroy releases later; its init
        // result, which may be null, is returned unchanged.
        sessionManager = new OnuSessionManager(context, boxHelper, telnetClient);
        OnuConst.ErrorNO errorNo = sessionManager.init(ponType, deleteOldConfiguration, null);
        DebugLog.debug(logTag, "ONU初始化结果-->" + (errorNo == null ? "null" : errorNo.name()));
        return errorNo;
    }
    
    /**
     * 发送Ap的开关指令到Box
     *
     * @param channel BaseChannel
     * @param open    ture 就开启 false 就关闭
     *
     * @return true 成功 false 失败
     */
    private boolean sendApSwitch(BaseChannel channel, boolean open) {
        // On and off use separate codecs, and the reply is decoded with the same codec that
        // encoded the request.
        byte[] toBytes = open ? WifiStateHolder.apOn.encode() : WifiStateHolder.apOff.encode();
        try {
            // 开关AP
            channel.write(toBytes);
            // 得到返回值
            byte[] requestById;
            // Waits up to 10 s for one reply frame; an I/O error or interrupt makes the method
            // return false.
            requestById = channel.readFrame(10 * 1000L);
            return open ? WifiStateHolder.apOn.decode(requestById) : WifiStateHolder.apOff.decode(requestById);
        } catch (IOException e) {
            DebugLog.error(logTag, e);
        } catch (InterruptedException e) {
            DebugLog.error(logTag, e);
        }
        return false;
    }
    
    /**
     * 查询盒子硬件信息
     *
     * @param channel BaseChannel
     *
     * @return WifiInfo
     */
    private WifiStateHolder.WifiInfo queryBoxDeviceInfo(BaseChannel channel) {
        DebugLog.info(logTag, "获取Box的设备信息");
        byte[] toBytes = WifiStateHolder.deviceInfo.encode();
        try {
            // 得到设备的部分信息
            channel.write(toBytes);
            // 设备响应超时为60s
            WifiStateHolder.WifiInfo wifiInfo = FrameDecoder.decode(channel.readFrame(60 * 1000L),
                    WifiStateHolder.WifiInfo.class);
            // A null result means no usable reply came within the 60 s allowed for the box's
            // router program to start.
            if (wifiInfo == null) {
                DebugLog.error(logTag, "60s内路由器程序未启动，获取AP账号失败");
                return wifiInfo;
            }
            DebugLog.info(logTag, "boxDeviceInfo-->" + wifiInfo.toString());
            // 保存部分盒子信息
            saveBoxParams(wifiInfo);
            // 设置时间到box
            syncBoxTime(boxChannel);
            // Saving and the time sync happen only for a decoded reply; the time goes out on
            // boxChannel rather than on the channel argument.
            return wifiInfo;
        } catch (IOException e) {
            DebugLog.error(logTag, e);
        } catch (InterruptedException e) {
            DebugLog.error(logTag, e);
        }
        return null;
    }
    
    /**
     * 保存部分盒子信息
     *
     * @param wifiInfo WifiInfo
     */
    private void saveBoxParams(WifiStateHolder.WifiInfo wifiInfo) {
        try {
            // Writes into a private preferences file, storing the version twice, once with a "Ver"
            // prefix; apply() writes in the background, and any exception is only logged so
            // initOnu carries on.
            SharedPreferences speedPreference = context.getSharedPreferences("ST327Seedtest",
                    android.content.Context.MODE_PRIVATE);
            // 获取编辑器对象
            SharedPreferences.Editor edit = speedPreference.edit();
            edit.putString("region", wifiInfo.getRegion());
            edit.putString("speetSoftVer", "Ver" + wifiInfo.getVersion());
            edit.putString("speedmoduleMac", wifiInfo.getMac());
            edit.putString("moduleApSsid", wifiInfo.getSsid());
            edit.putString("firmwareMarker", wifiInfo.getMarker());
            edit.putString("firmwareSystemVersion", wifiInfo.getVersion());
            edit.apply();
            DebugLog.info(logTag, "保存Box参数成功");
        } catch (Exception e) {
            DebugLog.info(logTag, "保存Box参数异常", e);
        }
    }
    
    @Override
    public void setCallback(ONUHelper.Callback callback) {
        // Read only by initOnu, so it must be set before initOnu to receive the box info.
        this.callback = callback;
    }
    
    
    @Override
    public boolean updateConnectionInfo(ConnectionInfoBean connectionInfoBean) {
        return sendUpdate(boxChannel, connectionInfoBean);
    }
    
    
    /**
     * 发送更新指令到Box
     *
     * @param channel BaseChannel
     *
     * @return true 成功 false 失败
     */
    private boolean sendUpdate(BaseChannel channel, ConnectionInfoBean bean) {
        // The bean is sent as JSON in an update frame; the reply, awaited for 10 s, is decoded by
        // the update codec, and an I/O error or interrupt gives false.
        byte[] toBytes = WifiStateHolder.update.encode(JsonUtils.toJson(bean));
        try {
            // 发送更新指令
            channel.write(toBytes);
            // 得到返回值
            byte[] requestById = channel.readFrame(10 * 1000L);
            return WifiStateHolder.update.decode(requestById);
        } catch (IOException e) {
            DebugLog.error(logTag, e);
        } catch (InterruptedException e) {
            DebugLog.error(logTag, e);
        }
        return false;
    }
    
}
