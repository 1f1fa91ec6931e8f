/*
 * Static facade over SuperModuleManager for the module's life cycle and firmware updates, with no
 * state of its own. A caller starts with iniSuperModlue, passing a process type and a
 * ModuleInitUiCallback. Through that callback the module reports state codes, its
 * SuperModuleProperty values and power-off. destroySuperModlue releases what init acquired, and
 * one overload also hands the callback back to the manager. The firmware calls let the module
 * update itself, check for an update, or update from a file path the app supplies.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.SuperModuleManager;
import com.ralvivan.support.util.SecurityPolicyHolder;

/**
 * 包含的功能:
 * 1.获取模块相关参数
 * 2.固件升级
 */
public class SuperModuleOpenApi {


    //UI回调说明
    //1.任务执行状态，2.模块参数回调，3.关机回调


    /**
     * 初始化超级模块
     *
     * @param processEnum
     * @param moduleInitUiCallback
     * @throws InterruptedException
     */
    public static void iniSuperModlue(SuperModuleConst.ProcessEnum processEnum, SuperModuleOpenApi.ModuleInitUiCallback moduleInitUiCallback) throws InterruptedException {
        SuperModuleManager.init(processEnum, moduleInitUiCallback);
    }

    /**
     * 销毁IniSuperModlue初始化时申请的资源
     *
     * @throws InterruptedException
     */
    public static void destroySuperModlue() throws InterruptedException {
        SuperModuleManager.destroy();

    }

    /**
     * 应用程序初始化使用，真正销毁向上开放的资源
     *
     * @throws InterruptedException
     */
    public static void destroySuperModlue(SuperModuleOpenApi.ModuleInitUiCallback moduleInitUiCallback) throws InterruptedException {
        SuperModuleManager.destroy(moduleInitUiCallback);

    }


    /**
     * All three firmware calls can block and be interrupted; the int from
     * notifyfirmwareCheckUpdate is returned exactly as the manager gives it.
     */
    public static boolean notifyfirmwareUpdateByItself() throws InterruptedException {
        return SuperModuleManager.updateFirmwareByItself();

    }

    public static int notifyfirmwareCheckUpdate() throws InterruptedException {
        return SuperModuleManager.checkFirmwareUpdate();
    }

    //通知再升级
    public static boolean notifyFirmwareUpdate(String firmwareFullPathByApp) throws InterruptedException {
        return SuperModuleManager.notifyFirmwareUpdate(firmwareFullPathByApp);
    }


    /**
     * 在初始化中用于回调模块状态和关机用户界面的回调
     */
    public abstract static class ModuleInitUiCallback {

        /**
         * One implementation serves three kinds of report: task state as a code plus text, module
         * properties, and power-off.
         */
        public abstract void reportState(int stateCode, String info);

        public abstract void speedModulePropertyReport(SuperModuleProperty superModuleProperty);

        public abstract void powerOffReport();
    }

    //模块运行属性
    public static abstract class SuperModuleProperty {


        /**
         * Implementations supply every value; all are plain strings except getApSecurityPolicy,
         * and their formats are set by the implementation.
         */
        public abstract String getModuleState();

        public abstract String getFirmwareSystemVersion();//固件版本

        public abstract String getModuleApSSid();

        public abstract String getModuleApPassword();

        public abstract String getDeviceType();

        public abstract SecurityPolicyHolder.ApSecurityPolicy getApSecurityPolicy();

        public abstract String getFirmwareMarker();

        public abstract String getSpeedModuleMac();

        public abstract String getSpeedModuleSoftVersion();

        public abstract String getRegion();
    }


}
