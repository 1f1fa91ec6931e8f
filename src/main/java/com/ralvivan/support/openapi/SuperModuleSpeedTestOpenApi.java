/*
 * Thin static wrapper over SpeedTestManager that starts or stops a speed test. Each call first
 * hands the UI callback to the manager and only then issues the command.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.SpeedTestManager;

/**
 * 模块测速代理类
 */

public class SuperModuleSpeedTestOpenApi {
    /**
     * 开始测速
     *
     * @param netSpeedTestConfigBean
     * @param finalUiCallback
     * @return
     * @throws Exception
     */
    public static boolean startSpeedTest(final SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean, SpeedTestOpenApi.UICallback finalUiCallback) throws Exception {
        // Set before starting, so any report from startSpeedTest can reach finalUiCallback.
        SpeedTestManager.setUiCallback(finalUiCallback);
        return SpeedTestManager.startSpeedTest(netSpeedTestConfigBean);

    }

    /**
     * 停止测速
     *
     * @param finalUiCallback
     * @return
     */
    public static boolean stopSpeedTest(final SpeedTestOpenApi.UICallback finalUiCallback) {
        SpeedTestManager.setUiCallback(finalUiCallback);
        return SpeedTestManager.stopSpeedTest();
    }
}
