/*
 * Calls SuperModuleOpenApi directly to init and then destroy the module of the box that BoxHost
 * installs, after BoxLinkTest.connectBox has connected it. InitRecorder is the callback: it logs
 * every event in order, and its two latches let the test thread block, for up to ten seconds each,
 * until the properties and then the power-off are reported. The event list is a
 * CopyOnWriteArrayList and property is volatile because the callbacks may run on a thread other
 * than the test's.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Super module init (power on through the box, its properties reported) and destroy (power
 * off reported), against the box stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperModuleInitTest {

    static class InitRecorder extends SuperModuleOpenApi.ModuleInitUiCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch ready = new CountDownLatch(1);
        final CountDownLatch poweredOff = new CountDownLatch(1);
        volatile SuperModuleOpenApi.SuperModuleProperty property;

        @Override
        public void reportState(int stateCode, String info) {
            // State reports are logged as well, so the exact event-list check in the first test
            // proves that a normal init and destroy report no state codes.
            events.add("state " + stateCode);
        }

        @Override
        public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty superModuleProperty) {
            property = superModuleProperty;
            events.add("property");
            ready.countDown();
        }

        @Override
        public void powerOffReport() {
            events.add("powerOff");
            poweredOff.countDown();
        }
    }

    @After
    public void disconnect() {
        System.clearProperty("box.moduleRegion");
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
    }

    /**
     * Inits the module of the stand-in box in the region, checks the region it reports, then
     * destroys it.
     */
    private static InitRecorder initAndDestroy(String region) throws Exception {
        // Set before install, as in the other test classes, so the box reports this region.
        System.setProperty("box.moduleRegion", region);
        BoxHost.install();
        BoxLinkTest.connectBox();

        InitRecorder recorder = new InitRecorder();
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.BananaCherry, recorder);
        assertTrue("no properties: " + recorder.events, recorder.ready.await(10, TimeUnit.SECONDS));
        // getRegion is compared as text. The second test passes 99999999999, which is larger than
        // Integer.MAX_VALUE (2147483647), and init must still reach the properties report.
        assertEquals(region, recorder.property.getRegion());

        // Destroy runs on the module just initialised; powerOffReport counts down the recorder's
        // poweredOff latch.
        SuperModuleOpenApi.destroySuperModlue();
        assertTrue("no power-off: " + recorder.events, recorder.poweredOff.await(10, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void initReportsPropertiesAndDestroyPowersOff() throws Exception {
        // Exact order: one property report, then one power-off, and no state reports in between.
        assertEquals("[property, powerOff]", initAndDestroy("330000").events.toString());
    }

    @Test
    public void aRegionNumberTooLongForAnIntStillReportsTheProperties() throws Exception {
        initAndDestroy("99999999999");
    }
}
