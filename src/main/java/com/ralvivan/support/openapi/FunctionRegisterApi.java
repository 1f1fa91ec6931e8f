package com.ralvivan.support.openapi;

import com.ralvivan.HeartBeatManager;
import com.ralvivan.ModuleManager;
import com.ralvivan.FunctionRegisterImpl;
import com.ralvivan.HardwareFunctionConfig;

import java.io.IOException;

public class FunctionRegisterApi {
    private static ModuleManager mFunctionRegister = null;


    /**
     * 获取当前机器注册了几个功能
     *
     * @throws IOException
     * @throws InterruptedException
     */
    public static int askFrontDeskFuction() throws IOException, InterruptedException {
        // Every query builds a new FunctionRegisterImpl and stores it in the static field, so nothing
        // is cached between calls.
        mFunctionRegister = new FunctionRegisterImpl();
        return mFunctionRegister.getModuleCount();
    }


    /**
     * 向当前机器查询指定功能是否可以使用
     *
     * @param moduleType 功能类型
     * @return 能用返回 0 ,  不能用返回不为0的值。<br>
     * @throws IOException
     * @throws InterruptedException
     */
    public static int checkCurrentFunctionIsUsable(IStModuleManager.STModuleType moduleType) throws IOException, InterruptedException {
        mFunctionRegister = new FunctionRegisterImpl();
        // A result of 0 means the module can be used; any other value means it cannot.
        return mFunctionRegister.getModuleStatus(moduleType);
    }


    /**
     * 检测机器是否注册
     *
     * @return 如果返回 -100 ，表示没有在注册表中找到信息  <br>
     * 如果返回-1 ,表示在注册表中找到了注册信息,但是当前机器已经被冻结<br>
     * 负数以外，返回机器IMEI码  <br>
     * @throws IOException
     * @throws InterruptedException
     */
    public static long getRegisterNo() throws IOException, InterruptedException {
        mFunctionRegister = new FunctionRegisterImpl();
        // The method is named getTimestamp, but the value is read as -100 for not registered, -1
        // for frozen, and otherwise the IMEI.
        return mFunctionRegister.getTimestamp();
    }

    /**
     * 返回clip 功率和  clip 版本
     *
     * @return
     */
    public static ClipPropertyBean getClipPower() {
        mFunctionRegister = new FunctionRegisterImpl();
        // Returns the values from getClipProperty. The bean defaults, power 430 and version 10,
        // apply only where they are not overwritten.
        return mFunctionRegister.getClipProperty();
    }


    /**
     * 开启心跳
     *
     * @param isOpen true : 开启心跳; false: 关闭心跳
     */
    public static void heartBeat(boolean isOpen) {
        HeartBeatManager.setHeartBeat(isOpen);
    }

    public static boolean switchQingHeFunction(int mode) throws IOException, InterruptedException {
        mFunctionRegister = new FunctionRegisterImpl();
        return mFunctionRegister.isModuleEnabled(mode);
    }


    /**
     * Returns a new instance on each call and is not a singleton.
     */
    public static IStModuleManager getInstance() {
        return new HardwareFunctionConfig();
    }

    /**
     * Version is ten times the display number: 10 means 1.0.
     */
    public static class ClipPropertyBean {
        //默认值：clip 的功率
        //T31 表示0 ，C2 表示 430
        public int clipPower = 430;

        //默认值：clip 的版本 ,如果为10 ,表示版本 1.0
        public int version = 10;
    }


    public interface IStModuleManager {

        public boolean isHaveModule(STModuleType moudleType);

        public long getFunctionsCode();

        public void reloadConfig() throws IOException, InterruptedException;


        /**
         * Constants are single letters whose meaning is defined elsewhere. Their order may matter
         * wherever ordinals are used.
         */
        enum STModuleType {
            A,
            B,
            D,
            E,
            G,
            G1577,
            H,
            F,
            O,
            Zero,
            Voip,
            OSimulation,
            T,
            W,
            X,
            Q,
            S,
            N,
            P
        }
    }
}
