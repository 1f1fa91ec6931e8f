package com.ralvivan;

import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.util.ByteUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Sends commands over SerialWriter and waits up to 2000 for each reply; every log line from this
 * class is prefixed with tag.
 */
public class FunctionRegisterImpl implements ModuleManager, StModuleManager.IStModuleManager {

    private static String tag = "FunctionRegister";

    /**
     * This field is static, so each new instance replaces the parser that all instances use.
     */
    private static Protocol backend;

    /**
     * The modules read by reloadConfig, for the handheld SDK's StModuleManager; null before.
     */
    private HardwareFunctionConfig modules;

    public FunctionRegisterImpl() {
        initBackend();
    }

    @Override
    public void initBackend() {
        backend = new HardwareFunctionParser();
    }

    /**
     * Get hardware function register number.
     *
     * @return the function register number parsed from the reply
     * @throws IOException          if an I/O error occurs
     * @throws InterruptedException if the thread is interrupted
     */
    @Override
    public long getTimestamp() throws IOException, InterruptedException {
        byte[] sendbuf = FlashLightCommand.GetFunctionRegisterNo.toBytes();
        byte[] recbuf = SerialWriter.sendAndReceive(sendbuf, 2000);
        Logger.log(tag, "\u8be2\u95ee\u786c\u4ef6\u529f\u80fd\u53f7");
        // The parsed value is cast to long, whatever type parseFrame returns.
        long a = (long) backend.parseFrame(recbuf);
        Logger.log(tag, "\u786c\u4ef6\u529f\u80fd\u53f7 = " + a);
        return a;
    }

    /**
     * Get the status of a specific module.
     *
     * @param m the module type to query
     * @return 0 if the module is present, 1 if it is not, -1 if the current function does not allow the query
     * @throws IOException          if an I/O error occurs
     * @throws InterruptedException if the thread is interrupted
     */
    @Override
    public int getModuleStatus(FunctionRegisterApi.IStModuleManager.STModuleType m) throws IOException, InterruptedException {

        // 31 means the current function could not be read. In that case the front desk is asked
        // instead.
        int curModel = getModuleCount();
        if (curModel == 31) {
            curModel = FunctionRegisterApi.askFrontDeskFuction();
        }
        // Returns -1 if the function is still unknown. It also returns -1 when the function is 32
        // and the type asked for is anything other than N.
        if ((curModel == 31) || (m != FunctionRegisterApi.IStModuleManager.STModuleType.N && curModel == 32)) {
            return -1;
        }

        HardwareFunctionConfig a = new HardwareFunctionConfig();
        long b = a.getFunctionsCode();
        // A zero functions code is logged and the config is rebuilt once before reloadConfig runs.
        if (0 == b) {
            Logger.log(tag, "\u786c\u4ef6\u529f\u80fd\u53f7\u672a\u80fd\u83b7\u53d6\u6210\u529f\uff0c\u518d\u6b21\u83b7\u53d6");
            a = new HardwareFunctionConfig();
        }
        a.reloadConfig();
        if (a.isHaveModule(m)) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public FunctionRegisterApi.ClipPropertyBean getClipProperty() {

        FunctionRegisterApi.ClipPropertyBean clipPropertyBean = new FunctionRegisterApi.ClipPropertyBean();

        byte[] sendbuf = FlashLightCommand.GetClipState.toBytes();
        byte[] recbuf = null;
        // Failures are only logged. If there is no reply, the bean keeps its default values.
        try {
            recbuf = SerialWriter.sendAndReceive(sendbuf, 2000);
        } catch (SocketTimeoutException e) {
            Logger.log(tag, "\u83b7\u53d6\u5355\u7247\u673a\u72b6\u6001\u6307\u4ee4\u672a\u80fd\u53ca\u65f6\u8fd4\u56de");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The reply must hold at least 12 bytes: bytes 9 and 10 give clipPower and byte 11 gives
        // the version.
        if (recbuf != null) {
            clipPropertyBean.clipPower = ByteUtils.bytesToInt(recbuf[9], recbuf[10]);
            clipPropertyBean.version = recbuf[11];
        }

        return clipPropertyBean;
    }

    /**
     * Query the currently running function.
     *
     * @return the current function, or 31 if it could not be read
     * @throws IOException          if an I/O error occurs
     * @throws InterruptedException if the thread is interrupted
     */
    @Override
    public int getModuleCount() throws IOException, InterruptedException {
        int curModel = 31;
        byte[] sendbuf = FlashLightCommand.FunctionAsk.toBytes();
        // Two bytes, 0x10 and 0x00, go in front of the command. For example, a 6-byte command
        // becomes an 8-byte frame.
        byte[] newbuf = new byte[sendbuf.length + 2];
        newbuf[0] = 0x10;
        newbuf[1] = 0x00;
        System.arraycopy(sendbuf, 0, newbuf, 2, sendbuf.length);

        byte[] recbuf = SerialWriter.sendAndReceive(newbuf, 2000);

        Logger.log(tag, "\u8be2\u95ee\u5f53\u524d\u8fd0\u884c\u7684\u529f\u80fd");
        // Only a reply with 0xAE at byte 7 counts. Byte 9 is signed, so function codes above 127
        // come out negative. Byte 4 is also stored in PonTestOpenApi.waveLengthGroupType.
        if (recbuf != null && recbuf[7] == (byte) 0xAE) {
            curModel = recbuf[9];
            PonTestOpenApi.waveLengthGroupType = recbuf[4];
            Logger.log(tag, "\u5f53\u524d\u8fd0\u884c\u7684\u529f\u80fd  = " + curModel);
        } else {
            Logger.log(tag, "\u672a\u80fd\u83b7\u53d6\u5f53\u524d\u529f\u80fd\uff0c\u5f53\u524d\u8fc7\u6765\u7684\u547d\u4ee4\u5b57\u4e3a\uff1a"
                    + (recbuf != null ? String.valueOf(recbuf[7]) : "null"));
        }
        return curModel;
    }

    /**
     * Switch the clearing check function on or off.
     *
     * @param enable nonzero to enable, zero to disable
     * @return true if the device confirmed the switch
     * @throws IOException          if an I/O error occurs
     * @throws InterruptedException if the thread is interrupted
     */
    @Override
    public boolean isModuleEnabled(int enable) throws IOException, InterruptedException {
        boolean result = false;

        byte[] sendbuf = null;
        if (enable == 0) {
            sendbuf = FlashLightCommand.QingHeChaClose.toBytes();
        } else {
            sendbuf = FlashLightCommand.QingHeChaOpen.toBytes();
        }

        byte[] recbuf = null;
        // Only a timeout is caught here. Other I/O errors and interrupts reach the caller.
        try {
            recbuf = SerialWriter.sendAndReceive(sendbuf, 2000);
        } catch (SocketTimeoutException e) {
            Logger.log(tag, "\u5f00\u5173\u6e05\u6838\u6307\u4ee4\u672a\u80fd\u53ca\u65f6\u8fd4\u56de");
        }
        // Success needs byte 9 of the reply to echo the low byte of enable; for example, enable 1
        // needs byte 9 to be 1.
        if (recbuf != null && recbuf[9] == (byte) enable) {
            result = true;
            Logger.log(tag, "\u6e05\u6838\u67e5\u529f\u80fd\u5f00\u5173\u64cd\u4f5c\u6210\u529f  = " + enable);
        } else {
            Logger.log(tag, "\u6e05\u6838\u67e5\u529f\u80fd\u5f00\u5173\u64cd\u4f5c\u5931\u8d25");
        }
        return result;
    }

    /**
     * Reads the function register again; a failed read is logged and leaves no module.
     */
    @Override
    public void reloadConfig() {
        modules = new HardwareFunctionConfig();
        try {
            modules.reloadConfig();
        } catch (IOException e) {
            Logger.log(tag, "function register not read: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Bit n of the function register is the n-th module type, in both enums' order.
     */
    @Override
    public boolean isHaveModule(StModuleManager.IStModuleManager.STModuleType type) {
        return modules != null
                && modules.isHaveModule(FunctionRegisterApi.IStModuleManager.STModuleType.values()[type.ordinal()]);
    }

    /**
     * The function register number read by reloadConfig, as text ("0" before).
     */
    @Override
    public String getSpecialCode() {
        return String.valueOf(modules == null ? 0 : modules.getFunctionsCode());
    }
}
