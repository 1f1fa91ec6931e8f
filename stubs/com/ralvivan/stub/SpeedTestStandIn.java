// Stand-in for the super module's speed-test program (behind the box): it runs a speed test from
// the order it is sent, at line speeds given as settings, and reports progress and the result.
package com.ralvivan.stub;

import com.ralvivan.FrameUtil;
import com.ralvivan.PacketBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of {@link BoxStandIn}, answering while the box has the super module powered. The test
 * order (0x0C, {"param":{...}}) gives threadnumber (default 5), testtime in seconds per direction
 * (default 10) and method: 1 download, 2 upload, 3 both (default; "-m N" in an hxparam command
 * line counts too). Each test second the module measures min(1, second * threads / 10) of the
 * line's speed and reports a 0x0C frame {"param":{"testState":0,"currentSpeedTestMethod":1|2,
 * "result":"<result JSON>"}}; at the end it reports testState 1 (10 in region 510000, where the
 * result comes from the test server), or 5 for an order that is no JSON. The stop (0xA8) ends the
 * test and is answered with 0xA8, byte 8 = 1.
 * <p>
 * The result JSON is the region's (box.moduleRegion): for 330000, 350000, 500000, 410000 and
 * 140000 the download and upload average and peak in kbit/s (avgSpeed, peakSpeed, upAvgSpeed,
 * upPeakSpeed, as text), the test id and isCompliance (1 when the download average reaches 90% of
 * the line); elsewhere bytes/s: the direction running (currentSpeedTestMethod, currentspeed,
 * avgspeed, maxspeed, minspeed) and both directions so far (currentSpeed, downAvgSpeed,
 * downPeakSpeed, downMinSpeed, upAvgSpeed, upPeakSpeed, upMinSpeed).
 * <p>
 * Settings: box.downSpeed, box.upSpeed (the line in Mbit/s, default 100 and 50),
 * box.speedTestTick (milliseconds a test second takes, default 1000).
 */
public class SpeedTestStandIn implements BoxStandIn.Part {
    private static final int TEST = PacketBuilder.buildCmd0C("")[7] & 0xFF;
    private static final int STOP = PacketBuilder.buildCmdA8()[7] & 0xFF;
    private static final Pattern HX_METHOD = Pattern.compile("-m (\\d)");
    /**
     * Runs the tests: the app's end of the link fails once the thread that wrote to it last has
     * ended, so the reports come from one thread that stays.
     */
    private static final ExecutorService TESTER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "speed-test-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final BoxStandIn box;
    private final double[] lineMbps = {Double.parseDouble(System.getProperty("box.downSpeed", "100")),
            Double.parseDouble(System.getProperty("box.upSpeed", "50"))};
    private final long tickMillis = Long.getLong("box.speedTestTick", 1000);
    private final String region = System.getProperty("box.moduleRegion", "999999");
    private int testCount;
    private Future<?> test;

    public SpeedTestStandIn(BoxStandIn box) {
        this.box = box;
    }

    @Override
    public synchronized boolean answer(byte[] frame, OutputStream out) throws IOException {
        int command = frame[7] & 0xFF;
        if (!box.isModulePowered() || (command != TEST && command != STOP)) {
            return false;
        }
        stopTest();
        if (command == STOP) {
            System.out.println("speed test stand-in: stopped");
            write(out, FrameUtil.buildFrame(STOP, 0, new byte[]{1}));
            return true;
        }
        JSONObject order;
        try {
            order = new JSONObject(new String(frame, 8, frame.length - 12, Charset.forName("UTF-8")))
                    .getJSONObject("param");
        } catch (JSONException e) {
            write(out, report(5, 0, "{}"));
            return true;
        }
        int method = order.optInt("method", 3);
        Matcher hx = HX_METHOD.matcher(order.optString("hxparam"));
        if (hx.find()) {
            method = Integer.parseInt(hx.group(1));
        }
        int threads = order.optInt("threadnumber", 5);
        int seconds = order.optInt("testtime", 10);
        System.out.println("speed test stand-in: method " + method + ", " + threads + " threads, "
                + seconds + " s, line " + lineMbps[0] + "/" + lineMbps[1] + " Mbps");
        test = TESTER.submit(new Run(out, method, threads, seconds, ++testCount));
        return true;
    }

    /**
     * Called holding this part's lock, which a test holds while it reports: no report follows.
     */
    private void stopTest() {
        if (test != null) {
            test.cancel(true);
            test = null;
        }
    }

    private static void write(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    private static byte[] report(int state, int direction, String result) {
        JSONObject param = new JSONObject();
        try {
            param.put("testState", state).put("currentSpeedTestMethod", direction).put("result", result);
            return FrameUtil.buildFrame(TEST, 0, new JSONObject().put("param", param).toString()
                    .getBytes(Charset.forName("UTF-8")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private class Run implements Runnable {
        private final OutputStream out;
        private final int method;
        private final int threads;
        private final int seconds;
        private final int id;
        /**
         * Per direction (0 download, 1 upload): sum, peak and minimum in Mbit/s, seconds measured.
         */
        private final double[] sum = new double[2];
        private final double[] peak = new double[2];
        private final double[] min = new double[2];
        private final int[] count = new int[2];
        private double current;

        Run(OutputStream out, int method, int threads, int seconds, int id) {
            this.out = out;
            this.method = method;
            this.threads = threads;
            this.seconds = seconds;
            this.id = id;
        }

        @Override
        public void run() {
            int direction = method == 2 ? 2 : 1;
            try {
                for (; direction <= (method == 1 ? 1 : 2); direction++) {
                    int d = direction - 1;
                    for (int second = 1; second <= seconds; second++) {
                        Thread.sleep(tickMillis);
                        current = lineMbps[d] * Math.min(1, second * threads / 10.0);
                        sum[d] += current;
                        peak[d] = Math.max(peak[d], current);
                        min[d] = count[d]++ == 0 ? current : Math.min(min[d], current);
                        report(0, direction);
                    }
                }
                report("510000".equals(region) ? 10 : 1, direction - 1);
            } catch (InterruptedException | IOException e) {
                // stopped, or the link is gone
            }
        }

        private void report(int state, int direction) throws IOException, InterruptedException {
            synchronized (SpeedTestStandIn.this) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                write(out, SpeedTestStandIn.report(state, direction, result(direction)));
            }
        }

        private double avg(int d) {
            return count[d] == 0 ? 0 : sum[d] / count[d];
        }

        private String result(int direction) {
            int d = direction - 1;
            JSONObject result = new JSONObject();
            try {
                if (region.matches("330000|350000|500000|410000|140000")) {
                    return result.put("avgSpeed", kbps(avg(0))).put("peakSpeed", kbps(peak[0]))
                            .put("upAvgSpeed", kbps(avg(1))).put("upPeakSpeed", kbps(peak[1])).put("id", "" + id)
                            .put("isCompliance", avg(0) >= 0.9 * lineMbps[0] ? "1" : "0").toString();
                }
                return result.put("currentSpeedTestMethod", direction).put("currentspeed", bytes(current))
                        .put("avgspeed", bytes(avg(d))).put("maxspeed", bytes(peak[d])).put("minspeed", bytes(min[d]))
                        .put("currentSpeed", bytes(current))
                        .put("downAvgSpeed", bytes(avg(0))).put("downPeakSpeed", bytes(peak[0]))
                        .put("downMinSpeed", bytes(min[0])).put("upAvgSpeed", bytes(avg(1)))
                        .put("upPeakSpeed", bytes(peak[1])).put("upMinSpeed", bytes(min[1])).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String kbps(double mbps) {
        return String.format(Locale.ROOT, "%.0f", mbps * 1024);
    }

    private static long bytes(double mbps) {
        return Math.round(mbps * 1024 * 1024 / 8);
    }
}
