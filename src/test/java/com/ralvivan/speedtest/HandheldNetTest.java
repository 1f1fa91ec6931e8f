/*
 * Drives the hangzhou bandwidth meter and network-layer APIs on an installed ST327V5 and checks
 * the notices they send back. Every notice lands in one blocking queue through the notify
 * callback, and next() takes them in order with a time limit, so each assertion also fixes the
 * order in which the notices must come. After each test the meter is stopped, its thread settings
 * and the PPPoE properties are reset, and the device host is uninstalled.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceControl.Model;
import com.ralvivan.stub.BandwidthHostStandIn;
import com.ralvivan.support.client.hangzhou.BMOptions;
import com.ralvivan.support.client.hangzhou.BandwidthMeterAPI;
import com.ralvivan.support.client.hangzhou.NetLayerAPI;
import com.ralvivan.support.openapi.BandwidthMeterKit;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.openapi.StBandwidthMeter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bandwidth test (DHCP or PPPoE through the network service stand-in, then downloads
 * from the loopback host) and the network-layer ping, through the hangzhou APIs.
 */
@RunWith(RobolectricTestRunner.class)
public class HandheldNetTest {
    /**
     * Each notice is kept as {what, arg1, arg2, obj}; the blocking queue lets the test wait for
     * the next one with a timeout.
     */
    private final BlockingQueue<Object[]> notices = new LinkedBlockingQueue<>();
    private final IHandlerLikeNotify notify = (what, arg1, arg2, obj) -> notices.add(new Object[]{what, arg1, arg2, obj});

    @Before
    public void onHandheld() throws Exception {
        DeviceHost.install(Model.ST327V5);
    }

    @After
    public void leave() throws Exception {
        BandwidthMeterAPI.STOP();
        StBandwidthMeter.CONFIG(StBandwidthMeter.DEFAULT_THREAD_COUNT, StBandwidthMeter.DEFAULT_THREAD_BUFFER);
        System.clearProperty("pppoe.user");
        System.clearProperty("pppoe.password");
        DeviceHost.uninstall();
    }

    private Object[] next() throws InterruptedException {
        // A missing notice fails the test after 15 seconds instead of blocking it forever.
        Object[] notice = notices.poll(15, TimeUnit.SECONDS);
        assertTrue("a notice", notice != null);
        return notice;
    }

    /**
     * Drops obj so that what, arg1 and arg2 can be compared with assertArrayEquals; obj is checked
     * separately where it matters.
     */
    private static Object[] code(Object[] notice) {
        return new Object[]{notice[0], notice[1], notice[2]};
    }

    @Test
    public void dhcpThenDownloadReportsTheSpeedEachSecondAndCompletes() throws Exception {
        // Each download is 150000 bytes at 100000 B/s, about 1.5 s, which leaves at least one full
        // second of speed reports before the file runs out.
        System.setProperty("bandwidth.fileSize", "150000");
        System.setProperty("bandwidth.rate", "100000");
        BandwidthHostStandIn host = BandwidthHostStandIn.start();
        try {
            StBandwidthMeter.CONFIG(2, 4096);
            assertTrue(BandwidthMeterAPI.START(new BMOptions(false, null, null, 6, host.url()), notify));
            assertArrayEquals(new Object[]{163, 0, 0}, code(next()));
            List<BandwidthMeterKit> seconds = new ArrayList<>();
            Object[] notice;
            // Reads notices while arg1 is ARG1_WORKING. ArrayList.add always returns true, so
            // every stage-2 notice is both recorded and used to check that a second START is
            // refused, with its arg1 and arg2 folded into one number (4 and 1 give 41).
            while ((int) (notice = next())[1] == BandwidthMeterKit.ARG1_WORKING) {
                if ((int) notice[2] == BandwidthMeterKit.ARG2_WORKING_STAGE_2 && seconds.add((BandwidthMeterKit) notice[3])) {
                    List<Integer> refused = new ArrayList<>();
                    StBandwidthMeter.START((what, arg1, arg2, obj) -> refused.add(arg1 * 10 + arg2), host.url());
                    assertEquals("already working", "[41]", refused.toString());
                }
            }
            // Two threads at 100000 B/s each give about 200000 per second; the delta of 40000
            // accepts 160000 to 240000.
            assertEquals("two downloads at 100000 B/s each", 200000, seconds.get(0).getCurrent(), 40000);
            assertArrayEquals(new Object[]{170, BandwidthMeterKit.ARG1_STOPPED, BandwidthMeterKit.ARG2_END_BY_FILE_TOO_SMALL}, code(notice));
            assertEquals(200000, ((BandwidthMeterKit) notice[3]).getAverage(), 40000);
            // The end notice comes after the stopped notice that carried the average.
            assertArrayEquals(new Object[]{170, BandwidthMeterKit.ARG1_END, 0}, code(next()));
        } finally {
            host.stop();
            System.clearProperty("bandwidth.fileSize");
            System.clearProperty("bandwidth.rate");
        }
    }

    @Test
    public void aWrongPppoePasswordGivesPppdsAuthenticationError() throws Exception {
        // The properties set the account under pppoe.user and pppoe.password, while the options
        // send the same user with a different password. The expected notice carries -1 and 19, and
        // no PPPoE link is left up.
        System.setProperty("pppoe.user", "alice");
        System.setProperty("pppoe.password", "secret");
        assertTrue(BandwidthMeterAPI.START(new BMOptions(true, "alice", "wrong", 6, "http://localhost/test.bin"), notify));
        assertArrayEquals(new Object[]{162, -1, 19}, code(next()));
        assertTrue(!BandwidthMeterAPI.IS_PPPOE_CONN());
    }

    @Test
    public void pingStreamsItsLinesAfterTheStaticIpAndPutsTheOldAddressBack() throws Exception {
        // The static address is set and its notice awaited first, so the later check shows the
        // ping left this address in place.
        StNetMnger.setStaticIP(new StNetCfgInfo("192.168.5.20", "255.255.255.0", "192.168.5.1", "", ""), notify);
        assertArrayEquals(new Object[]{164, 0, 0}, code(next()));
        NetLayerAPI.SET_PING_PARAMS(2, 56);
        assertTrue(NetLayerAPI.PING("127.0.0.1", notify));
        List<String> lines = new ArrayList<>();
        Object[] notice;
        // Line notices carry arg2 1 and the text in obj; the loop stops at the first notice
        // without it, which is then asserted as the end of output.
        while ((notice = next())[2].equals(1)) {
            lines.add((String) notice[3]);
        }
        assertArrayEquals(new Object[]{165, 0x55, 0}, code(notice));
        assertTrue(lines.toString(), lines.get(0).startsWith("PING 127.0.0.1"));
        assertTrue(lines.toString(), lines.get(lines.size() - 1).startsWith("rtt"));
        // One more notice follows, after which the card still has the static address and eth0 is
        // still enabled.
        assertArrayEquals(new Object[]{165, 0, 0}, code(next()));
        assertEquals("192.168.5.20", StNetMnger.getNCardProp().getIP());
        assertTrue(BandwidthMeterAPI.IS_ETH0_ENABLED());
    }
}
