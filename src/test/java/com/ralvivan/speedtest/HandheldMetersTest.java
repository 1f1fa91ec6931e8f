/*
 * Runs the meter SDK classes on a host set up by DeviceHost.install for a given Model. The
 * measured values are fed in as system properties (meter.light, dmm.*, cable.wires, xdsl.down)
 * before the call that reads them. RealClock and the instrumentation looper mode let the drivers'
 * timing and background threads run in real time. Each test installs its model first, and @After
 * clears every property and uninstalls, so a value set in one test cannot reach the next.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceControl.Model;
import com.ralvivan.stub.NativeSerial;
import com.ralvivan.support.openapi.NewPonOpenApi;
import com.ralvivan.support.openapi.StCableCheck;
import com.ralvivan.support.openapi.StDmmTest;
import com.ralvivan.support.openapi.StPonTest;
import com.ralvivan.support.openapi.StXdsl;
import com.ralvivan.support.openapi.StXdsl.ErrorStats.ErrorStatsType;
import com.ralvivan.support.openapi.StXdsl.PhyParams.PhyParamsType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The handheld's meters through their SDK calls, the project's drivers, CommandTransceiver and
 * SerialPort, against the module stand-ins on the model's serial ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealClock.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HandheldMetersTest {
    @After
    public void leave() throws Exception {
        // The array must name every property any test sets; a property left out would carry over
        // into later tests.
        for (String setting : new String[]{"meter.light", "dmm.dc", "dmm.ac", "dmm.lr", "cable.wires", "xdsl.down"}) {
            System.clearProperty(setting);
        }
        DeviceHost.uninstall();
    }

    /**
     * One reading at the wavelength, from start to stop; the port runs at the module's 115200.
     */
    private static double readPower(StPonTest.WaveLength waveLength) throws Exception {
        StPonTest pon = StPonTest.getInstance();
        assertTrue(pon.start(waveLength));
        StPonTest.OpticalPower power = pon.getPower();
        // Checked between start and stop, while the port is open; NativeSerial.termiosOf reports
        // the output speed set on ttyHSL0 under DeviceHost.ROOT.
        assertEquals(115200, NativeSerial.termiosOf(DeviceHost.ROOT + "/dev/ttyHSL0").c_ospeed);
        pon.stop();
        // The wavelength is read after stop, from the power object taken before it.
        assertEquals(waveLength, power.getWaveLenth());
        return power.getPowerByDbm();
    }

    @Test
    public void ponTestReadsTheLightLevelAtTheWavelength() throws Exception {
        DeviceHost.install(Model.ST327);
        System.setProperty("meter.light", "-18.25");
        // Each readPower call starts and stops the meter, so the second reading picks up the
        // property changed between the two calls.
        assertEquals(-18.25, readPower(StPonTest.WaveLength.WL1490nm), 0.001);
        System.setProperty("meter.light", "-9.5");
        assertEquals(-9.5, readPower(StPonTest.WaveLength.WL1577nm), 0.001);
    }

    @Test
    public void ponTestSwitchedToAnotherWavelengthReadsThatOne() throws Exception {
        DeviceHost.install(Model.ST327);
        System.setProperty("meter.light", "-18.25");
        StPonTest pon = StPonTest.getInstance();
        assertTrue(pon.start(StPonTest.WaveLength.WL1490nm));
        Thread.sleep(1000);
        // A second start without a stop switches the wavelength, and the reading after it must
        // carry 1577 nm, not the 1490 nm of the first start.
        assertTrue(pon.start(StPonTest.WaveLength.WL1577nm));
        StPonTest.OpticalPower power = pon.getPower();
        pon.stop();
        assertEquals(StPonTest.WaveLength.WL1577nm, power.getWaveLenth());
    }

    @Test
    public void dmmMeasuresTheSetValuePerFunction() throws Exception {
        DeviceHost.install(Model.ST327);
        System.setProperty("dmm.dc", "-12.345");
        System.setProperty("dmm.ac", "230.5");
        System.setProperty("dmm.lr", "1200");
        StDmmTest dmm = StDmmTest.getInstance();
        // dmmInit comes before any measurement; the second instance below shows
        // dmmDirectCurrentTest returning null without it.
        assertTrue(dmm.dmmInit());
        assertTrue(dmm.checkDmmExist());
        StDmmTest.DmmResult dc = dmm.dmmDirectCurrentTest();
        assertEquals(-12.345, dc.value, 0.0001);
        assertEquals("V", dc.unit);
        assertEquals(StDmmTest.DmmReslutState.normal, dc.state);
        assertEquals(230.5, dmm.dmmAlternatingCurrentTest().value, 0.0001);
        assertEquals(1200, dmm.dmmLoopResistanceTest().value, 0.001);
        // dmmJLr(600) is expected out of range, giving state abnormal with the text OutRange,
        // while dmmJLr(700) returns no result at all.
        StDmmTest.DmmResult outOfRange = dmm.dmmJLr(600);
        assertEquals(StDmmTest.DmmReslutState.abnormal, outOfRange.state);
        assertEquals("OutRange", outOfRange.abnoralInfo);
        assertNull(dmm.dmmJLr(700));
        assertFalse(dmm.ifSaftExit());
        assertTrue(dmm.dmmStop());

        // After dmmStop, the instance from getInstance needs a new dmmInit before it measures
        // again.
        StDmmTest again = StDmmTest.getInstance();
        assertNull("measured before its init", again.dmmDirectCurrentTest());
        assertTrue(again.dmmInit());
        assertEquals(-12.345, again.dmmDirectCurrentTest().value, 0.0001);
        assertTrue(again.dmmStop());
    }

    @Test
    public void cableCheckReportsTheTesterAndEachWiresFarEnd() throws Exception {
        DeviceHost.install(Model.ST327);
        // These are the far ends for wires 1 to 8. The expected events read what:far end:wire, so
        // wire 4 reports 6. The eighth value, 0, gives no event, so the eight events are one 171
        // notice plus seven 172 notices.
        System.setProperty("cable.wires", "1,2,3,6,5,4,7,0");
        List<String> events = new CopyOnWriteArrayList<>();
        StCableCheck check = StCableCheck.getInstance();
        assertTrue(check.CableCheckPowerOn((what, state, info, data) -> events.add(what + ":" + state + ":" + info)));
        check.CableCheckStart();
        // Events arrive on another thread, hence the CopyOnWriteArrayList and the wait on the
        // event count.
        waitFor("wires", () -> events.size() == 8);
        assertEquals("[171:220:-1, 172:1:1, 172:2:2, 172:3:3, 172:6:4, 172:5:5, 172:4:6, 172:7:7]", events.toString());
        check.CableCheckPowerOff();
    }

    @Test
    public void xdslReadsTheChipsetsLineRows() throws Exception {
        DeviceHost.install(Model.ST327);
        StXdsl xdsl = StXdsl.getInstance();
        assertTrue(xdsl.start());
        assertTrue(xdsl.getState() == StXdsl.State.Running);
        assertTrue(xdsl.isActived());
        StXdsl.PhyParams params = xdsl.getPhyParams();
        // Rates come formatted with a Kbps unit, while margin, attenuation and error counts come
        // as plain numbers.
        assertEquals("20480 Kbps", params.getData(PhyParamsType.InterleavedRateDw));
        assertEquals("0 Kbps", params.getData(PhyParamsType.FastChannelRateDw));
        assertEquals("1228 Kbps", params.getData(PhyParamsType.MaxSpeedUp));
        assertEquals("9.5", params.getData(PhyParamsType.SNRMarginDw));
        assertEquals("10.3", params.getData(PhyParamsType.LineAttnUp));
        assertEquals("0", xdsl.getErrorStats().getData(ErrorStatsType.FecUp));
        xdsl.stop();
        assertTrue(xdsl.getState() == StXdsl.State.Stoped);
        // With xdsl.down set to 0, start still succeeds but the line does not become active.
        System.setProperty("xdsl.down", "0");
        assertTrue(xdsl.start());
        assertFalse(xdsl.isActived());
        xdsl.stop();
    }

    @Test
    public void newPonMeterReportsTheLightAndTakesACalibration() throws Exception {
        DeviceHost.install(Model.ST327V6);
        System.setProperty("meter.light", "-18.25");
        List<NewPonOpenApi.PonUiValueBean> values = new CopyOnWriteArrayList<>();
        List<String> messages = new CopyOnWriteArrayList<>();
        assertTrue(NewPonOpenApi.startPon(new NewPonOpenApi.NewPonUiCallBack() {
            @Override
            public void reportMessage(String title, String message, boolean isShow) {
                messages.add(title + isShow);
            }

            @Override
            public void reportPonValue(NewPonOpenApi.PonUiValueBean value) {
                // Only 1490 nm values are kept, so readings at other wavelengths cannot satisfy
                // the waits below.
                if (value.wavelength == NewPonOpenApi.PonWavelength.Wave1490) {
                    values.add(value);
                }
            }
        }));
        // The calibration is deleted first so that the first reading is the raw -18.25. The list
        // is cleared afterwards to drop readings taken before the delete.
        assertTrue(NewPonOpenApi.deleteCalibraParam());
        values.clear();
        waitFor("1490 nm reading", () -> !values.isEmpty());
        assertEquals(-18.25, values.get(0).dbmValue, 0.05);
        assertEquals("uW", values.get(0).wUnit);
        // Calibrating 1490 nm to -20 dBm produces exactly one message and moves later readings to
        // -20, within 0.05.
        NewPonOpenApi.calibrationPon(NewPonOpenApi.PonWavelength.Wave1490, -20f);
        waitFor("calibrated", () -> messages.size() == 1);
        // Each message is the title followed by isShow, so this checks both the title's ending and
        // that the message is shown.
        assertTrue(messages.get(0).endsWith("校准成功true"));
        values.clear();
        waitFor("1490 nm reading", () -> !values.isEmpty());
        assertEquals(-20, values.get(0).dbmValue, 0.05);
        assertTrue(NewPonOpenApi.closePon());
    }
}
