/*
 * Runs one speed test on the module and turns the module's frames into UI callback reports. Each
 * send installs a fresh ReportHandler on the protocol, routes SerialWriter notifications into it,
 * writes the frame and arms the link timeout. Incoming 0x0C reports re-arm or clear that timeout,
 * 0xA8 ends the test, and the link's timeout frame becomes report 225.
 */
package com.ralvivan;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

/**
 * A speed test run on the speed module behind the box: the protocol handler that parses the
 * module's frames and the callback that gets the test's reports. The test order goes out as 0x0C
 * with {"param":order} and the stop as 0xA8 over the box link; the module reports the test state
 * and result in 0x0C frames (state 0 while testing) and answers the stop with 0xA8 (reported as
 * 168). Without a report for TIMEOUT_MILLIS the link's timeout comes as 225.
 */
public class SpeedModuleResult extends SpeedTestManagerBase implements ModuleResult {
    /**
     * 180000 ms is three minutes without a report.
     */
    private static final long TIMEOUT_MILLIS = 180000;
    /**
     * The packet count the module gave with its last property report.
     */
    public static int filePkCount = 0;

    private final Protocol protocol;
    private SpeedTestOpenApi.UICallback callback;

    public SpeedModuleResult(Protocol protocol, SpeedTestOpenApi.UICallback callback) {
        this.protocol = protocol;
        this.callback = callback;
    }

    @Override
    public void setCallback(SpeedTestOpenApi.UICallback callback) {
        this.callback = callback;
    }

    /**
     * Drops this test as the process's speed manager.
     */
    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum processId) {
        // The shared instance is cleared only when it is this object, so a newer manager that has
        // since replaced it is not dropped.
        if (instance == this) {
            instance = null;
        }
        return true;
    }

    @Override
    public boolean applySpeedTestConfig(SpeedTestOpenApi.NetSpeedTestConfigBean config) {
        // The order is concatenated unquoted into the JSON text. For example, order 3 gives
        // {"param":3}.
        return send(PacketBuilder.buildCmd0C("{\"param\":" + config.speedTestOrder + "}"));
    }

    @Override
    public boolean requestStop() {
        return send(PacketBuilder.buildCmdA8());
    }

    /**
     * Sends the frame with the module's reports routed to this test; a link that is gone is
     * reported as 225.
     */
    private boolean send(byte[] frame) {
        // The listener is replaced on every send, so only the latest test's handler receives the
        // protocol's results.
        protocol.setListener(new ReportHandler());
        SerialWriter.setNotifyListener(new NotifyListener() {
            @Override
            public void onNotify(int command, int length, int unused, Object data) {
                protocol.onNotify(command, length, unused, data);
            }
        });
        try {
            SerialWriter.send(frame);
        } catch (IOException e) {
            callback.ReportTest(225, e.getMessage());
            return false;
        }
        // The timeout is armed only after a successful write. A failed write has already reported
        // 225 and returns false.
        SerialWriter.setTimeout(TIMEOUT_MILLIS);
        return true;
    }

    private class ReportHandler extends ProtocolListener {
        @Override
        public void onResult(int command, int state, int unused, Object data) {
            // The command is narrowed to a byte so the cases match whether it arrives as 168 or as
            // -88. For example, (byte) 168 is -88, which equals (byte) 0xA8.
            switch ((byte) command) {
                case 0x0C:
                    // while testing, each report gives the module another TIMEOUT_MILLIS
                    if (state == 0) {
                        SerialWriter.setTimeout(TIMEOUT_MILLIS);
                    } else {
                        // Any state other than 0 is treated as the end of testing, so the timeout
                        // stops.
                        SerialWriter.clearTimeout();
                    }
                    SpeedTestResultBean result = (SpeedTestResultBean) data;
                    // The report is kept in SpeedTestManager.lastResult before the UI callback
                    // runs, so the callback can already read it there.
                    SpeedTestManager.lastResult = result;
                    callback.speedTestResultReport(state, result.toOpenApiResult(result));
                    break;
                case (byte) 0xA8:
                    SerialWriter.clearTimeout();
                    SpeedTestResultBean stop = (SpeedTestResultBean) data;
                    // The stop answer is always reported with state 168, which is 0xA8, whatever
                    // state the frame carried.
                    callback.speedTestResultReport(168, stop.toOpenApiResult(stop));
                    break;
                case (byte) 0xE1:
                    callback.ReportTest(225, "timeout");
                    break;
                default:
                    break;
            }
        }
    }
}
