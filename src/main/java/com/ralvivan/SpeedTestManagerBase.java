package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.io.IOException;

import org.json.JSONObject;

public class SpeedTestManagerBase {
    public static SpeedTestManagerBase instance;

    public SpeedTestManagerBase() {
    }

    /**
     * Creates one shared instance lazily and without locking. Once it is set, later calls return
     * it whatever processId they pass.
     */
    public static SpeedTestManagerBase create(SuperModuleConst.ProcessEnum processId) throws IOException {
        if (instance == null) {
            // Any process other than these three leaves instance null, and null is returned.
            if (processId == SuperModuleConst.ProcessEnum.SpeedProcess) {
                instance = SpeedModuleProvider.getInstance();
            } else if (processId == SuperModuleConst.ProcessEnum.OnuSpeedProcess) {
                instance = OnuSpeedModuleProvider.getInstance();
            } else if (processId == SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
                instance = ApBoxModuleProvider.getInstance();
                try {
                    // An interrupt here is only printed, and the instance is still returned.
                    SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.SpeedTestAPBox, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    /**
     * Each method below forwards to instance, so create must have produced one first or a
     * NullPointerException follows.
     */
    public boolean checkProcess(SuperModuleConst.ProcessEnum processId) {
        return instance.checkProcess(processId);
    }

    public boolean isRunning() {
        return instance.isRunning();
    }

    public void stopTest() {
        instance.stopTest();
    }
    public void resetTest() {
        instance.resetTest();
    }

    public boolean setUiCallback(SpeedTestOpenApi.UICallback resultCallback) {
        return instance.setUiCallback(resultCallback);
    }

    public boolean selectChannel(int channel) throws IOException {
        return instance.selectChannel(channel);
    }

    public boolean applyConfig(JSONObject config) {
        return instance.applyConfig(config);
    }

    public boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate config) throws Exception {
        return instance.applyNetConfig(config);
    }

    public boolean applySpeedTestConfig(SpeedTestOpenApi.NetSpeedTestConfigBean config) {
        return instance.applySpeedTestConfig(config);
    }

    public void startTest() {
        instance.startTest();
    }

    public void sendCommand(String json) {
        instance.sendCommand(json);
    }


    public void setTimeout(int timeout) {
        instance.setTimeout(timeout);
    }

    public void removeUiCallback(SpeedTestOpenApi.UICallback callback) {
        instance.removeUiCallback(callback);
    }

    /**
     * The net-test methods do nothing here, and startNetTest always reports false.
     */
    public void setNetResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultCallback) {
    }

    public boolean startNetTest(SuperModuleNetSetOpenApi.BaseNetconfigurate bean, SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        return false;
    }

    public void stopNetTest() {
    }

    public void removeNetResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
    }

    public void release() {
    }
}
