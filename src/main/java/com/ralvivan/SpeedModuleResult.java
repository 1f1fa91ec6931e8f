package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * A speed test run on the speed module: the protocol handler that parses the module's frames and
 * the callback that gets the test's reports.
 */
public class SpeedModuleResult implements ModuleResult {
    /**
     * The packet count the module gave with its last property report.
     */
    public static int filePkCount = 0;

    private final Protocol protocol;
    private final SpeedTestOpenApi.UICallback callback;

    public SpeedModuleResult(Protocol protocol, SpeedTestOpenApi.UICallback callback) {
        this.protocol = protocol;
        this.callback = callback;
    }
}
