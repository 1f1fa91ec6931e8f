/*
 * Plays the speed-test box with a loopback ServerSocket that the speedbox.host and speedbox.port
 * properties point the speed process at. InitSpeedManager connects, and the test accepts the
 * connection and waits for TcpSocketClient.readActive. initSpeedModule then sends a 0xA9 frame,
 * and the test answers with a 0xA9 frame carrying JSON, which the reader passes to the
 * UICallback's property report. After that the client sends 0xAC heartbeat frames. release
 * destroys the manager and clears both properties, so every test starts with no link.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.FrameUtil;
import com.ralvivan.SpeedTestManager;
import com.ralvivan.TcpSocketClient;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The speed-test box over TCP (SpeedTestOpenApi with the speed process): the address comes from
 * the settings, and opening the channel asks the box for its version and region; its answer
 * starts the heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedBoxLinkTest {

    @After
    public void release() {
        SpeedTestOpenApi.destroySpeedManager();
        System.clearProperty("speedbox.host");
        System.clearProperty("speedbox.port");
    }

    /**
     * Records only the property report; the latch lets the test thread wait for a callback that
     * arrives on the client's reader thread.
     */
    static class PropertyRecorder extends SpeedTestOpenApi.UICallback {
        final CountDownLatch reported = new CountDownLatch(1);
        /**
         * volatile, because it is written on the reader thread and read on the test thread after
         * the latch opens.
         */
        volatile SpeedTestOpenApi.SpeedModuleProperty property;

        @Override
        public void ReportTest(int what, String msg) {
        }

        @Override
        public void speedTestResultReport(int what, SpeedTestOpenApi.SpeedTestResult result) {
        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
            property = speedModuleProperty;
            reported.countDown();
        }

        @Override
        public void powerOffReport() {
        }
    }

    /**
     * Collects bytes until 0xEE is followed by 0xFF, or until the stream ends; the frame returned
     * includes both end bytes. A 0xFF that does not follow 0xEE is kept and reading goes on.
     */
    private static byte[] readFrame(InputStream in) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int last = -1;
        for (int b = in.read(); b >= 0; last = b, b = in.read()) {
            frame.write(b);
            if (last == 0xEE && b == 0xFF) {
                break;
            }
        }
        return frame.toByteArray();
    }

    @Test
    public void openChannelAsksTheBoxAtTheSetAddressAndReportsItsAnswer() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("speedbox.host", "127.0.0.1");
            System.setProperty("speedbox.port", String.valueOf(server.getLocalPort()));
            SpeedTestOpenApi.destroySpeedManager(); // the super module's, when a test left one up
            SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedProcess);
            // Blocks until the manager has connected to the port set above.
            Socket box = server.accept();
            // Waiting on the static flag ensures the client's reader is running before the request
            // is sent.
            waitFor("link up", () -> TcpSocketClient.readActive);

            PropertyRecorder recorder = new PropertyRecorder();
            SpeedTestOpenApi.initSpeedModule(recorder);
            byte[] ask = readFrame(box.getInputStream());
            // Byte 7 holds the command code, the same value buildFrame is given as its first
            // argument.
            assertTrue(FrameUtil.isValidFrame(ask));
            assertEquals(0xA9, ask[7] & 0xFF);

            String answer = "{\"param\":{\"regionNo\":\"440000\",\"ver\":\"Ver2.0\",\"mac\":\"00:0C:43:76:20:02\"}}";
            // The answer goes back as a 0xA9 frame with 0 as its second argument and the JSON as
            // its UTF-8 payload.
            box.getOutputStream().write(FrameUtil.buildFrame(0xA9, 0, answer.getBytes(StandardCharsets.UTF_8)));
            // Bounded at 10 s, so a missing report fails the test instead of hanging it.
            assertTrue("no report", recorder.reported.await(10, TimeUnit.SECONDS));
            assertEquals("440000", recorder.property.getRegion());
            assertEquals("Ver2.0", recorder.property.getSpeedModuleSoftVersion());
            // The first frame after the answer must be a 0xAC heartbeat.
            assertEquals("heartbeat once open", 0xAC, readFrame(box.getInputStream())[7] & 0xFF);
        }
    }

    @Test
    public void theAnswerEndsItsTimeoutWatchAndALostLinkIsReported() throws Exception {
        // The static timeout is cut to 2 s and set back in finally, so other tests keep the
        // original value.
        int timeout = SpeedTestManager.TIMEOUT_MILLIS;
        SpeedTestManager.TIMEOUT_MILLIS = 2000;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("speedbox.host", "127.0.0.1");
            System.setProperty("speedbox.port", String.valueOf(server.getLocalPort()));
            SpeedTestOpenApi.destroySpeedManager();
            SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedProcess);
            Socket box = server.accept();
            waitFor("link up", () -> TcpSocketClient.readActive);

            List<Integer> reports = new CopyOnWriteArrayList<>();
            PropertyRecorder recorder = new PropertyRecorder() {
                @Override
                public void ReportTest(int what, String msg) {
                    reports.add(what);
                }
            };
            SpeedTestOpenApi.initSpeedModule(recorder);
            // Discards the 0xA9 request; its content is already checked in the test above.
            readFrame(box.getInputStream());
            String answer = "{\"param\":{\"regionNo\":\"440000\",\"ver\":\"Ver2.0\",\"mac\":\"00:0C:43:76:20:02\"}}";
            box.getOutputStream().write(FrameUtil.buildFrame(0xA9, 0, answer.getBytes(StandardCharsets.UTF_8)));
            assertTrue("no report", recorder.reported.await(10, TimeUnit.SECONDS));
            // Waits 3.5 s, past the 2 s timeout, so a watch that was still running would have
            // reported 225 by now.
            Thread.sleep(3500);
            assertFalse("timed out after the answer: " + reports, reports.contains(225));

            // Closing the box's socket ends the link, and the client must then report 180.
            box.close();
            waitFor("link loss reported", () -> reports.contains(180));
        } finally {
            SpeedTestManager.TIMEOUT_MILLIS = timeout;
        }
    }
}
