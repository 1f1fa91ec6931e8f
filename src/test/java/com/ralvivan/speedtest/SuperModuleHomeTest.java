/*
 * Drives the launcher and the super-module home screen under Robolectric against the BoxStandIn
 * that BoxHost installs, with the module region set through a system property before each install.
 * startHome stores the box address, builds the launcher, waits for tile 5 to be enabled, clicks it
 * and builds the home activity from the intent the launcher recorded. openHome then waits until
 * module init enables the grid. openWiredSetup and submitStatic reuse tapGridItem to reach the
 * network dialog, and other test classes import these static helpers, so they share the same order
 * of steps. Each test ends by disconnecting Bluetooth and waiting for the presenter's static
 * connected flag to drop, so the next test starts unconnected.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.functionselect.FunctionSelectActivity;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.SuperModuleHomeActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.stub.BoxStandIn;
import com.ralvivan.support.openapi.BlueToothOperApi;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's super-module tile opens the home grid once the module is up, and leaving it
 * shuts the module down. The wired network setup reaches the module, and what is refused (by the
 * dialog or by the module) is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperModuleHomeTest {
    /**
     * Handle on the box installed for each test; tests read the module's power state and the
     * network settings the module applied through it.
     */
    private BoxStandIn box;

    @Before
    public void installBox() throws Exception {
        // Set before BoxHost.install so the installed box reports this region; the first test
        // checks that the home screen stores this same value in the "region" preference.
        System.setProperty("box.moduleRegion", "3300002");
        box = BoxHost.install();
    }

    @After
    public void disconnect() throws Exception {
        // Cleared so the region chosen here does not carry into other test classes that share the
        // JVM's system properties.
        System.clearProperty("box.moduleRegion");
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        // BaseBlueToothPresenter.connected is static, so waiting here keeps the next test from
        // seeing a connection left over from this one.
        waitFor("disconnected", () -> !BaseBlueToothPresenter.connected);
    }

    /** Launcher with the stand-in box, super-module tile, home screen. */
    static Activity startHome() throws Exception {
        // Stored before the launcher is built, so the launcher has the box address when it sets
        // up.
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        Activity launcher = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        GridView tiles = launcher.findViewById(R.id.gv_functions);
        // Position 5 is the super-module tile; it is clicked only after the adapter reports it
        // enabled, and performItemClick gets 5 as both position and id.
        waitFor("super-module tile enabled", () -> tiles.getAdapter().isEnabled(5));
        tiles.performItemClick(tiles.getAdapter().getView(5, null, tiles), 5, 5);
        // Robolectric records the intent instead of starting the activity, so the home screen is
        // built by hand from that intent, keeping any extras the launcher put in it.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SuperModuleHomeActivity.class.getName(), started.getComponent().getClassName());

        return Robolectric.buildActivity(SuperModuleHomeActivity.class, started).setup().get();
    }

    static Activity openHome() throws Exception {
        Activity home = startHome();
        GridView grid = home.findViewById(R.id.MainActivityGrid);
        // The grid becomes enabled only once module init has finished, so callers of openHome can
        // tap entries without racing init.
        waitFor("grid enabled after module init", grid::isEnabled);
        return home;
    }

    static void tapGridItem(Activity home, int position) throws InterruptedException {
        // Sleeping past one second keeps the grid's one-tap-a-second limit from dropping this tap
        // after an earlier one; the idle afterwards runs the click's posted work on the main
        // looper.
        Thread.sleep(1100); // the grid takes one tap a second
        GridView grid = home.findViewById(R.id.MainActivityGrid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void openWiredSetup(Activity home) throws InterruptedException {
        tapGridItem(home, 0);
        // Waits until a dialog is showing, which is the wired-network dialog that grid entry 0
        // opens.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fills the latest dialog as a static-IP setup: it selects the static radio button first, sets
     * the three fields, confirms, and idles the main looper so toasts and posted work from the
     * click run before the caller asserts. Views are looked up on whichever dialog is latest, so
     * openWiredSetup must be called first.
     */
    private static void submitStatic(String ip, String mask, String gateway) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_STAICIP).performClick();
        ((EditText) dialog.findViewById(R.id.editText_static_ip)).setText(ip);
        ((EditText) dialog.findViewById(R.id.editText_mask)).setText(mask);
        ((EditText) dialog.findViewById(R.id.editText_gateway)).setText(gateway);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tileOpensHomeAfterModuleInitAndExitShutsTheModuleDown() throws Exception {
        // Opening the home both powers the module and stores the region the module reported.
        Activity home = openHome();
        assertEquals("3300002", DeviceUtils.getStringPref(home, "region", ""));
        GridView grid = home.findViewById(R.id.MainActivityGrid);
        // Grid entry 6 carries the dial-test label because the box reports region 3300002.
        TextView seventh = (TextView) grid.getAdapter().getView(6, null, grid).findViewById(R.id.MainActivityText);
        assertEquals("the region's dial-test entry", home.getString(R.string.key_boce), seventh.getText().toString());
        assertTrue(box.isModulePowered());

        // The exit prompt appears only after the second back press; confirming it closes the home,
        // and that must power the module off.
        home.onBackPressed();
        home.onBackPressed();
        waitFor("exit prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("home closed", home::isFinishing);
        assertFalse(box.isModulePowered());
    }

    @Test
    public void busyBoxNamesWhatToLeaveAndTheHomeCloses() throws Exception {
        // With the box's function set to 17, the home shows a prompt naming the activity to leave
        // instead of enabling the grid; confirming it finishes the home and leaves the module
        // unpowered.
        box.setFunction(17);
        Activity home = startHome();
        waitFor("busy prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.key_exit_pontest_activity), message.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertFalse(box.isModulePowered());
    }

    @Test
    public void wiredSetupSendsDhcpThenStaticSettingsToTheModule() throws Exception {
        Activity home = openHome();
        // Entry 2 is tapped before any network is set, so the home answers with the
        // set-network-first toast instead of opening a tool.
        tapGridItem(home, 2);
        waitFor("set the network first", () -> home.getString(R.string.key_setnet_before_usethefunction).equals(ShadowToast.getTextOfLatestToast()));

        openWiredSetup(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("DHCP set", () -> "0xC2".equals(box.superModule.getNetwork().get("networkMode")));
        waitFor("success toast", () -> home.getString(R.string.key_netsetsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SuperModuleHomeActivity.netConfigured);

        openWiredSetup(home);
        // A second pass through the same dialog with static values; the box records networkMode
        // 0xC1 and the three addresses, and the home stores the gateway and whichType 3 as
        // preferences.
        submitStatic("192.168.5.20", "255.255.255.0", "192.168.5.1");
        waitFor("static set", () -> "0xC1".equals(box.superModule.getNetwork().get("networkMode")));
        Map<String, String> set = box.superModule.getNetwork();
        assertEquals("192.168.5.20", set.get("staticIp"));
        assertEquals("255.255.255.0", set.get("staticMask"));
        assertEquals("192.168.5.1", set.get("staticGateway"));
        assertEquals("192.168.5.1", DeviceUtils.getStringPref(home, "gateway", ""));
        assertEquals(3, DeviceUtils.getIntPref(home, "whichType", 0));
    }

    @Test
    public void emptyAddressIsRefusedByTheDialogAndABadGatewayByTheModule() throws Exception {
        Activity home = openHome();
        openWiredSetup(home);
        // The dialog itself rejects an empty address, so the toast is already set when
        // submitStatic returns and is asserted without waiting.
        submitStatic("", "255.255.255.0", "192.168.5.1");
        assertEquals(home.getString(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());

        openWiredSetup(home);
        // This gateway passes the dialog's check, but the module refuses it and the refusal
        // appears as an AlertDialog with the module's message; the box's network map stays empty
        // and netConfigured stays false.
        submitStatic("192.168.5.20", "255.255.255.0", "10.0.0.1");
        waitFor("module's refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "参数配置有误".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertTrue("nothing applied: " + box.superModule.getNetwork(), box.superModule.getNetwork().isEmpty());
        assertFalse(SuperModuleHomeActivity.netConfigured);
    }
}
