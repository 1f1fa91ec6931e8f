/*
 * Drives the ONU lifecycle over a ComChannel. init powers the unit on through the
 * ConnectionListener if needed, opens the channel and starts an OnuSessionImpl; when a PON type is
 * given it compares that type with the device's and switches it, starting again after a switch.
 * The device field caches the OnuApi of the current session and is what currentPonType and
 * restoreConfig use, so it is only valid after a successful start. release and stop act on the
 * session built by init, and getOperations requires init first.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.FileUtils;
import com.ralvivan.support.util.ProtocolUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class OnuSessionManager implements OnuManager {

    private final String              tag           = OnuSessionManager.class.getName();

    private OnuSession session;
    private Context                   context;
    private OnuConnection.ConnectionListener config;
    private ComChannel                channel;
    private OnuApi             device;

    public OnuSessionManager(Context context, OnuConnection.ConnectionListener config, ComChannel channel) {
        this.context = context;
        this.config = ProtocolUtils.requireNonNull(config);
        this.channel = ProtocolUtils.requireNonNull(channel);
    }
    /**
     * Falls back to GPON when the query fails with IOException or InterruptedException, so a
     * failed read counts as GPON in init's comparison.
     */
    private OnuConst.PonType currentPonType() {
        try {
            return device.getPonType();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return OnuConst.PonType.GPON;
    }
    /**
     * 初始化ONU
     *
     * @param type         PON类型，为null时不切换
     * @param force        是否恢复配置
     * @param areaCodeInfo 区域信息
     * @return 错误码
     */
    @Override
    public OnuConst.ErrorNO init(OnuConst.PonType type, boolean force, AreaCodeInfo areaCodeInfo) {
        // Without a target PON type there is nothing to compare, so restoring configuration is
        // turned off as well.
        if (type == null){
            force=false;
        }
        // The upgrade image is copied before power-on and session start; an unsupported PON type
        // makes prepareUpgradeImage throw IllegalArgumentException out of init.
        if (type != null && ApiInfo.isPlatformCompatible()) {
            prepareUpgradeImage(type);
        }
        DebugLog.info(tag, "开始初始化ONU");
        DeviceSession.getInstance().setBusy(false);
        if (!config.isReady()) {
            if (!config.powerOn()) {
                return OnuConst.ErrorNO.FAIL_POWER_ON_ERROR;
            }
            try {
                // Waits 10000 ms after powering on before the channel is opened; an interrupt
                // aborts init with FAIL_INTERRUPT.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return OnuConst.ErrorNO.FAIL_INTERRUPT;
            }
        }

        // A session left from an earlier init is closed before a new one replaces it.
        if (null != session) {
            session.close();
        }
        if (!channel.isOpen()) {
            if (!openChannel()) {
                // When the channel fails to open, both the connection and the channel are reset
                // before FAIL_CHANNEL_ERROR is returned.
                config.reset();
                channel.close();
                return OnuConst.ErrorNO.FAIL_CHANNEL_ERROR;
            }
        }

        session = new OnuSessionImpl(context, channel, config);

        // Two passes: the loop body runs with count 1 and then with count 0. Each pass starts the
        // same session object; a pass that switches the PON type closes the session and loops back
        // to start it again, so a type that still differs after the second switch ends the loop.
        int count = 2;
        while (--count >= 0) {
            final OnuConst.ErrorNO err = session.start();
            switch (err) {
                case SUCCESS:
                    break;
                default:
                    return err;
            }

            // device must be refreshed here because currentPonType and restoreConfig read it.
            device = getOperations();
            if (type == null) {
                return OnuConst.ErrorNO.SUCCESS;
            }
            final OnuConst.PonType currentType = currentPonType();
            if (type == currentType) {
                onSessionOpened();
                if (force) {
                    if (!restoreConfig(areaCodeInfo)) {
                        DebugLog.warn(tag, "FAIL_RESTORE_CONFIG");
                        return OnuConst.ErrorNO.FAIL_RESTORE_CONFIG;
                    }
                }
                return OnuConst.ErrorNO.SUCCESS;
            }

            try {
                final boolean ponTypeSet = device.setPonType(type);
                session.close();
                if (!ponTypeSet) {
                    return OnuConst.ErrorNO.FAIL_SET_PON_TYPE;
                }
            } catch (IOException | InterruptedException e) {
                DebugLog.warn(tag, e);
                return OnuConst.ErrorNO.FAIL_SET_PON_TYPE;
            }
        }
        // Reached only after both passes ended by switching the PON type, when count has dropped
        // to -1.
        if (count < 0) {
            DebugLog.warn(tag, "FAIL_INIT_TIMEOUT");
            return OnuConst.ErrorNO.FAIL_INIT_TIMEOUT;
        }

        return OnuConst.ErrorNO.SUCCESS;
    }


    /**
     * 释放ONU
     *
     * @return 是否成功
     */
    @Override
    public synchronized boolean release() {
        // Always reports true; afterwards getOperations throws until init builds a new session.
        onSessionClosed();
        if (session != null) {
            session.close();
            session = null;
        }
        return true;
    }

    /**
     * 关闭ONU
     */
    @Override
    public void stop() {
        if (session != null) {
            session.stop();
        }
    }

    @Override
    public OnuApi getOperations() {
        if (session != null) {
            return session.getDevice().getOperations();
        }
        throw new IllegalStateException("Session is not created,PLS init first.");
    }

    /**
     * 恢复配置，忽略异常
     *
     * @return 始终为true
     */
    private boolean restoreConfig(AreaCodeInfo localCode) {
        try {
            device.restoreConfig(localCode);
        } catch (Exception e) {
        }
        return true;
    }

    private boolean openChannel() {
        try {
            channel.open();
            return true;
        } catch (IOException e) {
            return false;
        }
    }


    private void prepareUpgradeImage(OnuConst.PonType type) {
        //确定文件的源路径和目的路径，并准备资源
        String str = null;
        switch (type) {
            case GPON:
                str = "gpon";
                break;
            case EPON:
                str = "epon";
                break;
            default:
                throw new IllegalArgumentException("竟然不知道启动谁，打二十棍:ponType-->" + type);
        }
        // Takes whatever FileUtils.findFile returns for a name matching the type substring under
        // sys_back and copies it over upgrade.bin; with no match nothing is copied, and a copy
        // error is only logged.
        final File srcFile = FileUtils.findFile("/data2/onu_sys/" + "sys_back/", ".*" + str + ".*");
        final File destFile = new File("/data2/onu_sys/" + "upgrade.bin");

        if (srcFile != null) {
            try {
                copyFile(srcFile, destFile);
            } catch (IOException e) {
                DebugLog.warn("mine", "复制系统文件失败:src-->" + srcFile.toString() + "\ndest-->" + destFile);
            }
        }
    }

    private static void copyFile(File src, File dest) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            // Copies in 5120-byte chunks, writing only the len bytes that each read returned.
            byte[] buf = new byte[5120];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    private void onSessionOpened() {
    }

    private void onSessionClosed() {
    }

}
