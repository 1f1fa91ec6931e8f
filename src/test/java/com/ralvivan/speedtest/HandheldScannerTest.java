/*
 * Exercises StBarcodeScanner on ST327 and ST327V5 hosts from DeviceHost.install, with the codes to
 * deliver queued in the scanner.barcodes property, which is set before install. The synchronous
 * scan() returns one queued code per call and null once they run out. The listener path runs init,
 * setOnBarcodeScannedLisener, trigScan, stopScan and uninit. The last test starts a
 * BarcodeDelayPowerDown.PowerDownServer over its PowerOperations and checks that
 * ScannerPowerDownFacade calls reach it and return its answers.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.BarcodeDelayPowerDown;
import com.ralvivan.DeviceControl.Model;
import com.ralvivan.OpenApiClient;
import com.ralvivan.support.openapi.StBarcodeScanner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The handheld's barcode scanner (its scan engine stand-in sends the queued codes) and the
 * scanner's delayed power-down service over Lpc.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealClock.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HandheldScannerTest {
    @After
    public void leave() throws Exception {
        System.clearProperty("scanner.barcodes");
        DeviceHost.uninstall();
    }

    @Test
    public void scanReturnsTheQueuedCodesThenNothing() throws Exception {
        System.setProperty("scanner.barcodes", "6901234567892,ABC-123");
        DeviceHost.install(Model.ST327);
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        assertEquals("6901234567892", scanner.scan());
        assertEquals("ABC-123", scanner.scan());
        assertNull(scanner.scan());
        // After the synchronous scans, the scanner is left uninitialized.
        assertFalse(scanner.isInited());
    }

    @Test
    public void aScanThatFoundNothingLeavesTheNextCodeToTheListener() throws Exception {
        DeviceHost.install(Model.ST327);
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        // This empty scan runs before any codes exist. The host is then installed again with the
        // property set, so the queued code goes to the listener.
        assertNull(scanner.scan());
        System.setProperty("scanner.barcodes", "ABC-123");
        DeviceHost.install(Model.ST327);
        List<String> codes = new CopyOnWriteArrayList<>();
        assertTrue(scanner.init());
        scanner.setOnBarcodeScannedLisener(new StBarcodeScanner.ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {
            @Override
            public void onNewBarcodeScanned(StBarcodeScanner.ScannerModelDefault.BsmUnknownBarcode barcode) {
                // Trimmed before it is compared with the queued text.
                codes.add(new String(barcode.getBarcodeBytes()).trim());
            }
        });
        scanner.trigScan();
        waitFor("code", () -> !codes.isEmpty());
        scanner.stopScan();
        scanner.uninit();
        assertEquals("[ABC-123]", codes.toString());
    }

    @Test
    public void theSt327V5ScansOnItsMainPort() throws Exception {
        System.setProperty("scanner.barcodes", "9780306406157,QR-ralv-42,ABC-123");
        DeviceHost.install(Model.ST327V5);
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        assertEquals("9780306406157", scanner.scan());
        assertEquals("QR-ralv-42", scanner.scan());
        // The getScanner call through OpenApiClient takes the third queued code, so the following
        // scan() finds nothing; both paths draw from one queue.
        String xml = OpenApiClient.execute("<SERVICE><CALL_METHOD>getScanner</CALL_METHOD></SERVICE>");
        assertTrue(xml, xml.contains(">ABC-123</COL>"));
        assertNull(scanner.scan());
    }

    @Test
    public void powerDownFacadeCallsTheService() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        BarcodeDelayPowerDown.PowerDownServer server = BarcodeDelayPowerDown.PowerDownServer.create(
                new BarcodeDelayPowerDown.PowerDownServer.PowerOperations() {
                    // The power state the facade reads: the notify calls set and clear it, and the
                    // delay calls are logged in calls.
                    private boolean on;

                    @Override
                    public Integer getVersion(Integer version) {
                        // Returns the argument plus one, so the facade's getVersion result of 2
                        // shows that it passes 1.
                        return version + 1;
                    }

                    @Override
                    public Boolean isPowerOn() {
                        return on;
                    }

                    @Override
                    public void notifyPoweredOn() {
                        on = true;
                    }

                    @Override
                    public void notifyPoweredDown() {
                        on = false;
                    }

                    @Override
                    public void notifyPowerDownDelay() {
                        calls.add("delay");
                    }

                    @Override
                    public void notifyPowerDownDelayCancel() {
                        calls.add("cancel");
                    }

                    @Override
                    public Boolean cancelDelayAndCheckPowerOn() {
                        calls.add("cancel");
                        return on;
                    }

                    @Override
                    public Integer setPowerDownDelayTimeByMs(Integer timeByMs) {
                        calls.add("delay " + timeByMs);
                        return timeByMs;
                    }
                });
        server.start();
        BarcodeDelayPowerDown.ScannerPowerDownFacade facade = BarcodeDelayPowerDown.ScannerPowerDownFacade.getInstance();
        // isPowerOn4 returns null until the facade is attached to the running server, and returns
        // null again after the server stops.
        waitFor("attached", () -> facade.isPowerOn4() != null);
        assertFalse(facade.isPowerOn4());
        assertTrue(facade.notifyPoweredOn4());
        assertTrue(facade.isPowerOn4());
        assertEquals(Integer.valueOf(2), facade.getVersion());
        assertEquals(Integer.valueOf(1500), facade.setPowerDownDelayTimeByMs4(1500));
        assertTrue(facade.notifyPowerDownDelay4());
        assertTrue(facade.cancelDelayAndCheckPowerOn());
        // The log shows the delay time set, then the delay, then the cancel from
        // cancelDelayAndCheckPowerOn; notifyPoweredOn adds nothing to it.
        assertEquals("[delay 1500, delay, cancel]", calls.toString());
        server.stop();
        waitFor("detached", () -> facade.isPowerOn4() == null);
    }
}
