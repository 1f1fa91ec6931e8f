/*
 * Calls OpenApiClient.execute with a minimal SERVICE envelope and checks the XML it returns. A
 * successful call gives RESULTCODE 0 and formatted columns; a failed call gives a negative code.
 * DeviceHost.install picks the handheld model, and system properties set the meter reading, the
 * scanned barcodes and the xDSL line state. leave clears every one of these and uninstalls the
 * device, so the tests share no hardware state.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceControl.Model;
import com.ralvivan.OpenApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * OpenApiClient.execute answers the XML calls from the handheld's meters, scanner and xDSL
 * chipset stand-ins, and each failure with its error code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealClock.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class OpenApiClientTest {
    @After
    public void leave() throws Exception {
        for (String setting : new String[]{"meter.light", "scanner.barcodes", "xdsl.down"}) {
            System.clearProperty(setting);
        }
        DeviceHost.uninstall();
    }

    private static String call(String method) {
        return OpenApiClient.execute("<?xml version=\"1.0\"?><SERVICE><CALL_METHOD>" + method + "</CALL_METHOD></SERVICE>");
    }

    private static String resultCode(String xml) {
        // Returns the text between the tags; 12 is the length of "<RESULTCODE>". A reply without
        // the tags makes substring throw.
        return xml.substring(xml.indexOf("<RESULTCODE>") + 12, xml.indexOf("</RESULTCODE>"));
    }

    @Test
    public void answersTheCallsItDispatches() throws Exception {
        System.setProperty("scanner.barcodes", "6901234567892");
        DeviceHost.install(Model.ST327);
        System.setProperty("meter.light", "-18.236");
        String light = call("getLightData");
        assertEquals("0", resultCode(light));
        // The reading -18.236 is shown rounded to two decimals with a dBm unit.
        assertTrue(light, light.contains("PARAM_ID =\"light_power\" PARAM_NAME=\"光功率\">-18.24dBm</COL>"));
        // A method name with spaces around it is still dispatched, so the name is matched after
        // trimming.
        String scanner = call(" getScanner ");
        assertTrue(scanner, scanner.contains(">6901234567892</COL>"));
        String adsl = call("getADSLRate");
        assertEquals("0", resultCode(adsl));
        assertTrue(adsl, adsl.contains("PARAM_ID =\"UPSPEED\" PARAM_NAME=\"当前上行速率\">1024 Kbps</COL>"));
        assertTrue(adsl, adsl.contains("PARAM_ID =\"MAXDWSPEED\" PARAM_NAME=\"最大下行速率\">24576 Kbps</COL>"));
        assertTrue(adsl, adsl.contains("PARAM_ID =\"DOWNFEC\" PARAM_NAME=\"下行RSCorr\">0</COL>"));
        assertEquals("0", resultCode(call("closeADSLRate")));
    }

    @Test
    public void failuresGetTheirErrorCodes() throws Exception {
        // Any call made before a device is installed answers -6.
        assertEquals("-6", resultCode(call("getLightData")));
        DeviceHost.install(Model.ST327);
        // An unknown method gives -1, and so does input without the SERVICE envelope.
        assertEquals("-1", resultCode(call("getWeather")));
        assertEquals("-1", resultCode(OpenApiClient.execute("<CALL_METHOD>getLightData")));
        // A scan with no barcodes set answers -2.
        assertEquals("-2", resultCode(call("getScanner")));
        System.setProperty("xdsl.down", "0");
        // With xdsl.down set to 0, the rate call answers -5; closeADSLRate is still called before
        // the model changes.
        assertEquals("-5", resultCode(call("getADSLRate")));
        call("closeADSLRate");
        DeviceHost.install(Model.ST327V6);
        // On the ST327V6, the light data call answers -3.
        assertEquals("-3", resultCode(call("getLightData")));
    }
}
