/*
 * Exercises the device power layer for each handheld model. Each pin test installs a model with
 * DeviceHost, drives a function through the St entry points or DeviceControl, then reads the pin
 * files back from under DeviceHost.ROOT. Reflection reaches two things the public API hides: the
 * model's control object inside DeviceControl, and the power-function enum whose monitor the
 * collision test holds. DeviceHost.uninstall runs after every test. The last tests leave the pins
 * aside and check the system switches under Robolectric, and that shell commands with large output
 * still finish.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.telephony.TelephonyManager;

import com.ralvivan.CommandExecutor2;
import com.ralvivan.DeviceControl;
import com.ralvivan.DeviceControl.Model;
import com.ralvivan.DeviceControl.OnuType;
import com.ralvivan.support.openapi.StDataConnectionManager;
import com.ralvivan.support.openapi.StLocationManager;
import com.ralvivan.support.openapi.StOnuUtil;
import com.ralvivan.support.openapi.StPowerMnger;
import com.ralvivan.support.openapi.StRedLight;
import com.ralvivan.support.openapi.StWifiManager;
import com.ralvivan.support.util.ShellCommand;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The St calls power a function through DeviceControl and the model's own class, whose pins
 * are written under the device root (DeviceHost, DeviceRootStandIn).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
    /**
     * Sysfs directory of the pins on the models the xt tests install here (ST327V3 and ST327V4);
     * pin() resolves it under the device root like any other path.
     */
    private static final String XT = "/sys/devices/soc/soc:xt_dev/";

    @After
    public void leave() throws Exception {
        // Runs after every test, including the ones that never installed a model.
        DeviceHost.uninstall();
    }

    /**
     * Reads a pin back from the fake root. new File(ROOT, "/sys/...") appends the absolute path
     * below ROOT instead of replacing it, and trim drops the trailing newline, so a sysfs pin
     * compares as "1" or "0" and a proc node as "gpio77_ctl = 1".
     */
    private static String pin(String devicePath) throws Exception {
        return new String(Files.readAllBytes(new File(DeviceHost.ROOT, devicePath).toPath())).trim();
    }

    /**
     * Calls a method of the model's class, which only the device layer reaches.
     */
    private static Object control(String name, Object... args) throws Exception {
        // Pulls the model's control object out of the DeviceControl singleton by field name;
        // renaming that field makes every caller fail with NoSuchFieldException.
        Field field = DeviceControl.class.getDeclaredField("control");
        field.setAccessible(true);
        Object control = field.get(DeviceControl.getInstance());
        // getMethods lists public methods, inherited ones too, and the first with the right name
        // and argument count wins, so overloads of equal arity can't be told apart. setAccessible
        // is still needed because a public method of a non-public class can't be invoked
        // reflectively without it.
        for (Method method : control.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(control, args);
            }
        }
        // Reached when no method matches, so a mistyped name fails the test instead of returning
        // null.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void st327v5RedLightAndOnuDriveTheirPinsAndRefuseACollidingOnu() throws Exception {
        // On ST327V5 the ONU raises two pins under /sys/senter_ctrl, onu_bat_en and dsl_vbat_en,
        // besides the red light's own pin.
        DeviceHost.install(Model.ST327V5);
        StRedLight.getInstance().powerOn();
        StOnuUtil.powerOn();
        assertEquals("1", pin("/sys/senter_ctrl/gpio_redlight"));
        assertEquals("1", pin("/sys/senter_ctrl/onu_bat_en"));
        assertEquals("1", pin("/sys/senter_ctrl/dsl_vbat_en"));
        // ONU2Pin needs a pin the powered ONU already holds, so activation must throw
        // IllegalStateException and leave dsl_vbat_en at 1 rather than take it over.
        try {
            DeviceControl.getInstance().activatePin(OnuType.ONU2Pin);
            fail("Onu2Pin collides with Onu");
        } catch (IllegalStateException expected) {
            assertEquals("1", pin("/sys/senter_ctrl/dsl_vbat_en"));
        }
        // Turning the red light off drops only its own pin; the ONU pin stays until the ONU itself
        // is powered off.
        StRedLight.getInstance().powerOff();
        assertEquals("0", pin("/sys/senter_ctrl/gpio_redlight"));
        assertEquals("1", pin("/sys/senter_ctrl/onu_bat_en"));
        StOnuUtil.powerOff();
        assertEquals("0", pin("/sys/senter_ctrl/onu_bat_en"));
    }

    @Test
    public void xtDevOffReleasesOnlyThePinsNoOtherFunctionHolds() throws Exception {
        // On ST327V3 both ONU pin sets are activated together without a refusal. The shutdown then
        // clears xt_id_gpio2 but keeps xt_dsl_vbat_en, which the test name ties to a pin another
        // function still holds.
        DeviceHost.install(Model.ST327V3);
        DeviceControl.getInstance().activatePin(OnuType.ONU3Pin);
        DeviceControl.getInstance().activatePin(OnuType.ONU2Pin);
        assertEquals("1", pin(XT + "xt_id_gpio2"));
        assertEquals("1", pin(XT + "xt_dsl_vbat_en"));
        StPowerMnger.onuFuncPowerShutdown();
        assertEquals("0", pin(XT + "xt_id_gpio2"));
        assertEquals("1", pin(XT + "xt_dsl_vbat_en"));
    }

    /**
     * A thread inside the xDSL function (its monitor held) does not stop the ONU's collision
     * check, which reads the xDSL function's lock.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCollisionCheckDoesNotWaitOnAnotherFunctionsMonitor() throws Exception {
        DeviceHost.install(Model.ST327V3);
        // The enum constant is loaded by name with raw types, because the test never refers to
        // that class directly; its monitor is the lock this test holds.
        Object xdsl = Enum.valueOf((Class) Class.forName("com.ralvivan.SystemPowerControl2$PowerFunction"), "Xdsl");
        Thread onu = new Thread(() -> DeviceControl.getInstance().activatePin(OnuType.ONU3Pin));
        // While this thread holds Xdsl's monitor, the ONU thread gets three seconds to finish. If
        // activatePin synchronized on that enum it would still be blocked, and the assertion would
        // fail inside the block, before the monitor is released.
        synchronized (xdsl) {
            onu.start();
            onu.join(3000);
            assertFalse("the ONU waits on the xDSL function's monitor", onu.isAlive());
        }
        // The activation ran to its end and raised xt_dsl_vbat_en.
        assertEquals("1", pin(XT + "xt_dsl_vbat_en"));
    }

    @Test
    public void aFunctionHeldByAnotherProcessIsRefused() throws Exception {
        DeviceHost.install(Model.ST327V4);
        // A local socket bound under the red light's name makes the function look held by another
        // process, so powerOn throws and the pin stays 0; once the socket is closed the same call
        // succeeds and writes 1.
        LocalServerSocket otherProcess = new LocalServerSocket("MockMutexByLsc.FunctionPowerStatementFlag.RedLight");
        try {
            StRedLight.getInstance().powerOn();
            fail("red light is held elsewhere");
        } catch (IllegalStateException expected) {
            assertEquals("0", pin(XT + "xt_gpio_redlight"));
        }
        otherProcess.close();
        StRedLight.getInstance().powerOn();
        assertEquals("1", pin(XT + "xt_gpio_redlight"));
    }

    @Test
    public void st306bPinsAreProcNodesWrittenThroughTheShell() throws Exception {
        // ST306B pins are /proc nodes that read back as "name = value" rather than a bare digit.
        // The red light's pin is gpio77_ctl and the ONU's is usb_dc_en, and powering the red light
        // off leaves the ONU's node at 1.
        DeviceHost.install(Model.ST306B);
        StRedLight.getInstance().powerOn();
        StOnuUtil.powerOn();
        assertEquals("gpio77_ctl = 1", pin("/proc/gpio77_ctl"));
        assertEquals("usb_dc_en = 1", pin("/proc/usb_dc_en"));
        StRedLight.getInstance().powerOff();
        assertEquals("gpio77_ctl = 0", pin("/proc/gpio77_ctl"));
        assertEquals("usb_dc_en = 1", pin("/proc/usb_dc_en"));
    }

    @Test
    public void st327v6RedLightHasItsOwnPin() throws Exception {
        DeviceHost.install(Model.ST327V6);
        StRedLight.getInstance().powerOn();
        assertEquals("1", pin("/sys/senter_ctrl/gpio_redlight"));
    }

    @Test
    public void pppoeAccountReachesTheServiceAndReadsBack() throws Exception {
        DeviceHost.install(Model.ST327V5);
        // Before enableEthernet, startPppoe returns 8, the state reads 3 and there is no account.
        // After it, the same call returns 0, the state reads 1 and the account reads back as the
        // user and password passed, until stopPppoe sets the state to 3 again.
        assertEquals(8, control("startPppoe", "alice", "secret"));
        assertEquals(3, DeviceControl.getInstance().pppoeState());
        assertNull(DeviceControl.getInstance().pppoeAccount());
        control("enableEthernet");
        assertTrue(DeviceControl.getInstance().isNetcardEnabled());
        assertEquals(0, control("startPppoe", "alice", "secret"));
        assertEquals(1, DeviceControl.getInstance().pppoeState());
        assertArrayEquals(new String[]{"alice", "secret"}, DeviceControl.getInstance().pppoeAccount());
        control("stopPppoe");
        assertEquals(3, DeviceControl.getInstance().pppoeState());
    }

    @Test
    public void offAHandheldTheOnuCallWritesNoPin() throws Exception {
        // A fresh temporary directory becomes the device root with no model installed, so the ONU
        // call has no pin to write and the directory must still be empty afterwards.
        File root = Files.createTempDirectory("no-model").toFile();
        System.setProperty("device.root", root.getPath());
        StOnuUtil.powerOn();
        assertEquals(0, root.list().length);
    }

    @Test
    public void wifiDataAndLocationSwitchesReachTheSystem() {
        // Runs without any model, on Robolectric's shadows of the Wi-Fi, telephony and broadcast
        // services.
        Application app = RuntimeEnvironment.getApplication();
        StWifiManager.closeWifi(app);
        assertFalse(StWifiManager.checkWifiState(app));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        StDataConnectionManager.openDataConnection(app);
        assertTrue(telephony.isDataEnabled());
        StDataConnectionManager.closeDataConnection(app);
        assertFalse(telephony.isDataEnabled());
        // The location switch is checked by the broadcast it sends: get(0) takes the first intent
        // broadcast in this test, and the MODE extra carries the enum constant's name.
        StLocationManager.locationSwitch(app, StLocationManager.ILocationSwitch.Mode.BatterySaving);
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("senter.system.action.CHANGE_LOCATION_STATE", intent.getAction());
        assertEquals("BatterySaving", intent.getStringExtra("MODE"));
    }

    @Test
    public void shellCommandsThatFillAPipeStillEnd() throws Exception {
        // Each command runs on a worker with a 60-second limit, so a reader that blocks on a full
        // pipe fails the test with a TimeoutException instead of hanging it; shutdownNow then
        // interrupts the stuck worker.
        ExecutorService runner = Executors.newSingleThreadExecutor();
        try {
            // more than a pipe holds on stderr before the stdout line, and on both
            List<String> lines = runner.submit(() -> ShellCommand.execSh("seq 20000 >&2; echo done", null)).get(60, TimeUnit.SECONDS);
            // seq 20000 writes 108,894 bytes (9×2 + 90×3 + 900×4 + 9000×5 + 10001×6), more than a
            // Linux pipe's default 64 KiB, so both streams must be drained together. execSh
            // returns 20001 lines, with the stdout line "done" first and the 20000 stderr lines
            // after it.
            assertEquals(20001, lines.size());
            assertEquals("done", lines.get(0));
            // execute returns only standard output here: 20000 lines once split, with the stderr
            // copy left out.
            String out = runner.submit(() -> CommandExecutor2.execute("sh", "-c", "seq 20000; seq 20000 >&2")).get(60, TimeUnit.SECONDS);
            assertEquals(20000, out.split("\n").length);
        } finally {
            runner.shutdownNow();
        }
    }
}
