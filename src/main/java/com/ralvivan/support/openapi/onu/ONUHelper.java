/*
 * Process-wide access point to an ONU device, reached over a channel chosen by platform.
 * getInstance wraps one OnuChannelHelper from OnuChannelHelperFactory and returns that same
 * instance until the static singleton is cleared. It is cleared after destroyChannel, destroy and
 * powerOff, after a failed createChannel or powerOn(WorkMode), and on a connection error seen
 * through setOnuStateListener. The next getInstance then builds a new helper. Every public
 * operation forwards to the wrapped helper, and init and destroy also start and stop UsageTracker.
 */
package com.ralvivan.support.openapi.onu;

import android.content.Context;

import com.ralvivan.OnuApi;
import com.ralvivan.OnuChannelHelper;
import com.ralvivan.OnuChannelHelperFactory;
import com.ralvivan.UsageTracker;
import com.ralvivan.WifiStateHolder;
import com.ralvivan.support.newonu.beans.ConnectionInfoBean;
import com.ralvivan.support.util.DebugFlag;
import com.ralvivan.support.util.DebugLog;

/**
 * ONU设备工具类
 * 对外提供服务
 */
public final class ONUHelper {
    private static final String TAG = "OnuHelper";
    /**
     * Created once in the constructor; every public operation forwards to it.
     */
    private OnuChannelHelper helper;
    private Context mContext;
    /**
     * Set to null by each call that ends or fails a session; getInstance rebuilds it on the next
     * call.
     */
    private static ONUHelper singleton;

    /**
     * Defaults the platform to Pda with no extra parameters.
     */
    public static synchronized ONUHelper getInstance(Context context) {
        return getInstance(context, Platform.Pda);
    }

    /**
     * reset
     *
     */
    public boolean reset() {
        return helper.reset();
    }

    /**
     * reboot
     *
     */
    public boolean reboot() {
        return helper.reboot();
    }

    /**
     * Dumps the configuration only in debuggable builds after a SUCCESS result; the cast expects
     * getConfigure to return an OnuApi. Any exception, a failed cast included, is dropped, so
     * debug output never changes the init result.
     */
    private void doDebug(OnuConst.ErrorNO errorNO) {
        try {
            if (DebugFlag.isDebuggable() && errorNO == OnuConst.ErrorNO.SUCCESS) {
                ((OnuApi) getConfigure()).debugDump();
            }
        } catch (Exception e) {
        }

    }

    /**
     * true starts UsageTracker and false stops it; exceptions are dropped, so tracking cannot
     * break init or destroy.
     */
    private void gatherOnuUsage(boolean flag) {
        try {
            if (flag) {
                UsageTracker.getInstance().onStart();
            } else {
                UsageTracker.getInstance().onStop();
            }
        } catch (Exception e) {

        }
    }

    public enum Platform {BoxBt, BoxWifi, Pda}

    /**
     * When an instance already exists, context, platform and passParams are not used, so changing
     * platform needs the singleton cleared first.
     */
    public static synchronized ONUHelper getInstance(Context context, Platform platform, String... passParams) {
        if (singleton != null) {
            return singleton;
        }
        singleton = new ONUHelper(context, platform, passParams);
        return singleton;
    }

    public void setOnuStateListener(final OnuStateListener onuStateListener) {
        // Wraps the caller's listener: if it is not null it is told first, then the singleton is
        // cleared so the next getInstance builds a fresh helper.
        helper.setOnuStateListener(new OnuStateListener() {
            @Override
            public void onConnectionError(Exception e, int exceptionCode) {
                if (onuStateListener != null) {
                    onuStateListener.onConnectionError(e, exceptionCode);
                }
                //另存空
                ONUHelper.singleton = null;
            }
        });
    }

    private ONUHelper(Context context, Platform platform, String... passParams) {
        DebugLog.log(TAG, "新创建ONU工具类");
        helper = OnuChannelHelperFactory.create(context, platform, passParams);
    }

    /**
     * 创建通道方式
     */
    public boolean createChannel() {
        DebugLog.log(TAG, "createChannel");
        // On failure the singleton is cleared, so a later getInstance creates a new helper and
        // channel.
        boolean result = helper.createChannel();
        if (!result)
            singleton = null;
        return result;
    }

    /**
     * 结束通道方式
     */
    public boolean destroyChannel() {
        DebugLog.log(TAG, "destroyChannel");
        helper.destroyChannel();
        // Cleared no matter what destroyChannel did; this method always returns true.
        singleton = null;
        return true;
    }

    /**
     * ONU销毁
     */
    public boolean destroy() {
        // The singleton is cleared and usage tracking stopped whatever result the helper returns.
        boolean result = helper.destroy();
        DebugLog.log(TAG, "销毁ONU-->" + result);
        singleton = null;
        gatherOnuUsage(false);
        return result;
    }

    /**
     * ONU初始化
     */
    public OnuConst.ErrorNO init(OnuConst.PonType ponType) {
        return init(ponType, false);
    }

    /**
     * ONU初始化
     *
     * @param ponType
     * @param isBackupConfigure false(默认为空状态配置)
     */
    public OnuConst.ErrorNO init(OnuConst.PonType ponType, boolean isBackupConfigure) {
        DebugLog.log(TAG, "初始化ONU,是否恢复配置-->" + isBackupConfigure);
        OnuConst.ErrorNO result = helper.init(ponType, isBackupConfigure);

        // A null from the helper becomes FAIL, so result.name() below and callers never see null.
        if (null == result) {
            result = OnuConst.ErrorNO.FAIL;
        }

        doDebug(result);//调试代码

        // Usage tracking starts after every init, whether or not it succeeded.
        gatherOnuUsage(true);

        DebugLog.log(TAG, "ONU初始化结果-->" + result.name());
        return result;
    }

    /**
     * ONU开机
     */
    public boolean powerOn() {
        // Uses WorkMode.test; unlike powerOn(WorkMode), a failure here does not clear the
        // singleton.
        return helper.powerOn(WorkMode.test);
    }

    /**
     * ONU开机
     */
    public boolean powerOn(WorkMode workMode) {
        boolean result = helper.powerOn(workMode);
        if (!result)
            singleton = null;
        return result;
    }

    /**
     * ONU关机
     */
    public boolean powerOff() {
        // Cleared before the helper call, so it stays cleared even if powerOff fails or throws.
        singleton = null;
        return helper.powerOff();
    }

    /**
     * 设置回调
     */
    public void setCallback(Callback callback) {
        helper.setCallback(callback);
    }

    /**
     * 获取配置对象
     */
    public IConfigure getConfigure() {
        return helper.getConfigure();
    }

    /**
     * 通道是否被连接
     */
    public boolean isChannelConnected() {
        return helper.isChannelConnected();
    }


    /**
     * 设置网络测试
     */
    public boolean setNetMirror(ConnectionInfoBean connectionInfoBean) {
        return helper.setNetMirror(connectionInfoBean);
    }


    public enum WorkMode {simulate, test}

    /**
     * ONU返回的回调
     */
    public interface Callback {
        /**
         * Handed to the helper through setCallback and called with Wi-Fi info.
         */
        void onBack(WifiStateHolder.WifiInfo wifiInfo);
    }

    public interface OnuStateListener {
        /**
         * When registered through setOnuStateListener, each error reported here also clears the
         * ONUHelper singleton.
         */
        void onConnectionError(Exception e, int exceptionCode);
    }

}
