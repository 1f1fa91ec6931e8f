package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManagerBase {
    private static final String TAG = "SpeedTestManagerBase";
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
                instance = SpeedTestManager.createInstance();
            } else if (processId == SuperModuleConst.ProcessEnum.OnuSpeedProcess) {
                instance = OnuSpeedModuleProvider.getInstance();
            } else if (processId == SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
                instance = SpeedTestManager.createInstance();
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
     * The methods below are the commands of a speed module. A manager overrides those its module
     * takes; here a command the module does not take is logged and reports false.
     */
    protected boolean notSupported(String command) {
        Log.w(TAG, getClass().getSimpleName() + " does not take " + command);
        return false;
    }

    /**
     * Stops the module's threads and timers and drops the shared instance.
     */
    public boolean destroy(SuperModuleConst.ProcessEnum processId) {
        return notSupported("destroy");
    }

    /**
     * Sends the stop (0xA8); the module answers with a result report 168.
     */
    public boolean requestStop() {
        return notSupported("stop");
    }

    public void stopTest() {
        requestStop();
    }

    public void resetTest() {
        notSupported("reset");
    }

    /**
     * Sets the callback that gets the module's reports.
     */
    public void setCallback(SpeedTestOpenApi.UICallback resultCallback) {
        notSupported("setCallback");
    }

    /**
     * Opens the link to the module and waits for its version and region report (0xA9), which
     * goes to resultCallback; returns before the link is open.
     */
    public boolean openChannel(SpeedTestOpenApi.UICallback resultCallback) {
        return notSupported("openChannel");
    }

    /**
     * Closes the link to the module (powers it down where the app powers it).
     */
    public boolean selectChannel(int channel) throws IOException {
        return notSupported("selectChannel");
    }

    /**
     * Passes JSON through to the module (0xA5); its reply comes as report 116.
     */
    public boolean applyConfig(JSONObject config) {
        return notSupported("transparent transfer");
    }

    public boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate config) throws Exception {
        return notSupported("network settings");
    }

    public boolean applySpeedTestConfig(SpeedTestOpenApi.NetSpeedTestConfigBean config) {
        return notSupported("speed test");
    }

    public void startTest() {
        notSupported("startTest");
    }

    /**
     * Passes the JSON text through to the module, as applyConfig.
     */
    public void sendCommand(String json) {
        try {
            applyConfig(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "not JSON: " + json);
        }
    }

    /**
     * Sends the module's sleep time; the answer comes as report 43.
     */
    public void sendSleepTime(int time) {
        notSupported("sleep time");
    }

    public void removeUiCallback(SpeedTestOpenApi.UICallback callback) {
        notSupported("removeUiCallback");
    }

    /**
     * Asks the module for its version and region (0xA9).
     */
    public boolean queryRegionAndVersion() {
        return notSupported("version and region");
    }

    public void connectServer() {
        notSupported("connect");
    }

    /**
     * Has the module update its agent; the result comes as report 17.
     */
    public void sendMeid(String meid) {
        sendMeid(meid, null);
    }

    public void sendMeid(String meid, String controllerServer) {
        notSupported("agent update");
    }

    /**
     * Has the module upload its last test record.
     */
    public boolean uploadRecord() {
        return notSupported("upload");
    }

    public boolean resumeTest() {
        return notSupported("resume");
    }

    public boolean reconnectServer(int reConnectTime) {
        return notSupported("reconnect");
    }

    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback) {
        notSupported("AP scan");
    }

    public void queryApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback) {
        notSupported("AP state");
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
