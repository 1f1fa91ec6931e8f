/*
 * Static entry points for the speed test. Network settings go to the shared SpeedTestManagerBase
 * instance, while start and stop are passed to SpeedTestManager.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * The speed-test steps of the speed manager that SpeedTestManager.initSpeedManager made:
 * network settings, start and stop.
 */
public class SpeedTestController {

    /**
     * Sends the network settings to the module; the result comes to the UI callback (114 ok, 115
     * failed).
     *
     * @return false when no manager is initialised or the settings could not be sent
     */
    public static boolean setNetWork(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        // The shared instance is read once into a local, so the null check and the call use the
        // same object even if another thread replaces the instance meanwhile.
        SpeedTestManagerBase manager = SpeedTestManagerBase.instance;
        return manager != null && manager.applyNetConfig(netconfigurate);
    }

    /**
     * Starts the speed test with the bean's test order.
     */
    public static boolean startTest(SpeedTestOpenApi.NetSpeedTestConfigBean speedTestBean) throws Exception {
        return SpeedTestManager.startSpeedTest(speedTestBean);
    }

    /**
     * Stops the running speed test.
     */
    public static boolean stopTest() {
        return SpeedTestManager.stopSpeedTest();
    }
}
