/*
 * Runs the module's network-layer tests. A start call stores the test's callback in a shared
 * static field and sends the request, and the listener that init installs routes every streamed
 * answer to that callback according to its cmd value. Only the latest callback is kept, so
 * starting a new test redirects the output of any test still running, and recycle stops delivery
 * altogether. A failed send and the timeout notification both report through stateReport with a
 * 225 failure JSON.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static side of GigaMNetworkLayerTestApi: the module runs ping, ifconfig, route and traceroute
 * (StartNetLayerTest with {"cmd", "ipaddr", "count", "size", "timeout", "ifconfigparam",
 * "routeparam"}) and streams the output back, {"cmd","code","status","e","ip"} per frame, code 0
 * for a part and 1 for the last. Each frame goes to the callback of the test, as the JSON the API
 * documents ({"status","e","ip"}); no answer in time ends the test with e 225.
 */
public class NetworkLayerTestControl extends FileOperationBase {
    private static final String TAG = "NetworkLayerTestControl";
    private static final long ANSWER_TIMEOUT = 10000;
    /**
     * All test output arrives under the command byte of StartNetLayerTest, which is index 7 of its
     * frame.
     */
    private static final int OUTPUT = FlashLightCommand.StartNetLayerTest.toBytes()[7];
    /**
     * The byte cast makes this int -31, so only a command passed as a signed byte matches it.
     */
    private static final int TIMEOUT = (byte) 0xE1;

    /**
     * Volatile, because start and recycle write it while the notify listener reads it, possibly on
     * other threads.
     */
    private static volatile GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callback;

    /**
     * Takes the module's answers on the box link.
     */
    public static void init() {
        SerialWriter.setNotifyListener(new NotifyListener() {
            @Override
            public void onNotify(int command, int length, int unused, Object frame) {
                // Read once so a concurrent start or recycle cannot change it between the null
                // check and the calls below.
                GigaMNetworkLayerTestApi.NetLayerTestResultCallBack cb = callback;
                if (cb == null) {
                    return;
                }
                // A timeout ends the test through stateReport, whichever command was running.
                if (command == TIMEOUT) {
                    cb.stateReport(2, failure("模块超时未返回"));
                    return;
                }
                if (command != OUTPUT) {
                    return;
                }
                JSONObject answer = paramOf((byte[]) frame);
                // A missing code reads as 0, the value for a partial result.
                int code = answer.optInt("code");
                String cmd = answer.optString("cmd");
                // cmd and code are removed first; for example, a ping frame with code 1 leads to
                // pingResultRve(1, ...) with only status, e and ip left in the JSON.
                answer.remove("cmd");
                answer.remove("code");
                String message = answer.toString();
                if ("ping".equals(cmd)) {
                    cb.pingResultRve(code, message);
                } else if ("tracert".equals(cmd)) {
                    cb.tracertResultRve(code, message);
                } else if ("route".equals(cmd)) {
                    cb.routeResultRve(code, message);
                } else {
                    // Any other cmd, including ifconfig or a missing one, goes to the ifconfig
                    // callback.
                    cb.ifconfigResultRve(code, message);
                }
            }
        });
    }

    /**
     * Drops the callback; answers still coming are not passed on.
     */
    public static void recycle() {
        // Sends nothing to the module; stopPing and stopTracert are what end a test on the module.
        callback = null;
    }

    public static void ifconfig(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack back) {
        start("ifconfig", param, back);
    }

    public static void ping(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack back) {
        start("ping", param, back);
    }

    public static void tracert(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack back) {
        start("tracert", param, back);
    }

    public static void route(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack back) {
        start("route", param, back);
    }

    public static void stopPing() {
        stop("ping");
    }

    public static void stopTracert() {
        stop("tracert");
    }

    private static void start(String cmd, GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param,
                              GigaMNetworkLayerTestApi.NetLayerTestResultCallBack back) {
        // Set before sending so the first answers find it; it replaces the callback of any earlier
        // test, whose remaining output then goes to this one.
        callback = back;
        try {
            // Every test sends all six parameters, whatever cmd is.
            send(paramFrame(FlashLightCommand.StartNetLayerTest, new JSONObject().put("cmd", cmd)
                    .put("ipaddr", param.ipAddr).put("count", param.pingTime).put("size", param.pingPackageLen)
                    .put("timeout", param.overtime).put("ifconfigparam", param.ifconfigparam)
                    .put("routeparam", param.routeparam)));
        } catch (JSONException e) {
            Logger.error(TAG, "test request: " + e);
        }
    }

    private static void stop(String cmd) {
        try {
            // Sent without an answer timeout, and the callback stays set, so output that arrives
            // later still reaches it.
            SerialWriter.send(paramFrame(FlashLightCommand.StopNetLayerTest, new JSONObject().put("cmd", cmd)));
        } catch (IOException | JSONException e) {
            Logger.warn(TAG, "stop not sent: " + e);
        }
    }

    private static void send(byte[] frame) {
        try {
            SerialWriter.send(frame, ANSWER_TIMEOUT);
        } catch (IOException | TimeoutException e) {
            Logger.warn(TAG, "test not sent: " + e);
            // Copied once, as in the listener, in case a concurrent recycle clears the field.
            GigaMNetworkLayerTestApi.NetLayerTestResultCallBack cb = callback;
            if (cb != null) {
                cb.stateReport(2, failure(e.getMessage()));
            }
        }
    }

    /**
     * The end of a test the module did not run: {"status":text,"e":"225"}.
     */
    private static String failure(String status) {
        try {
            return new JSONObject().put("status", status).put("e", "225").toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, the bare status text is returned instead.
            return status;
        }
    }
}
