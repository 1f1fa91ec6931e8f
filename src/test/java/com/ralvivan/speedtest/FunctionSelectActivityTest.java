/*
 * Runs FunctionSelectActivity and DeviceScanActivity under Robolectric against the box from
 * BoxHost.install, and polls both the link and the UI through waitFor. When a "deviceaddress"
 * preference is stored, the launcher connects on its own. Without one, it starts
 * DeviceScanActivity for a result; picking the listed box stores the address, and the launcher
 * connects once that result is handed back. The tv_status text shows the link state, and the
 * enabled state of the gv_functions tiles shows which modules the box carries.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.DeviceScanActivity;
import com.ralvivan.speedtest.functionselect.FunctionSelectActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.stub.BoxStandIn;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager.STModuleType;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the box list, the box link and the front-desk function check. */
@RunWith(RobolectricTestRunner.class)
public class FunctionSelectActivityTest {

    /**
     * Polls the condition until it holds, failing the test if 20 seconds pass first. Each round
     * drains the main looper so that posted UI work runs, then sleeps 20 ms before checking again.
     * Other test classes use it through a static import.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The link is static app state: close it so the next test starts without a box. */
    @After
    public void disconnect() throws Exception {
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        waitFor("disconnected", () -> !BaseBlueToothPresenter.connected);
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * Asks the grid's adapter, not the tile view, whether the tile at that position is enabled.
     */
    private static boolean tileEnabled(Activity activity, int position) {
        return ((GridView) activity.findViewById(R.id.gv_functions)).getAdapter().isEnabled(position);
    }

    @Test
    public void storedBoxConnectsEnablesItsModulesAndDisconnects() throws Exception {
        BoxStandIn box = BoxHost.install();
        // With only P and Q on the box, the test expects tiles 0 and 2 enabled and tile 1
        // disabled, out of eight tiles.
        box.setModules(STModuleType.P, STModuleType.Q);
        // The address is stored before the activity is built, so the activity connects at startup
        // instead of opening the box list.
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        Activity activity = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();

        waitFor("connected status", () -> status(activity).endsWith("蓝牙已连接"));
        // The connected status is the box address followed by the connected suffix.
        assertTrue(status(activity).startsWith(BoxHost.ADDRESS));
        waitFor("PON tile enabled", () -> tileEnabled(activity, 0));
        assertFalse("He-check", tileEnabled(activity, 1));
        assertTrue("Qing-check", tileEnabled(activity, 2));
        assertEquals(8, ((GridView) activity.findViewById(R.id.gv_functions)).getAdapter().getCount());

        // Pressing btn_connect while connected drops the link, and tile 0 goes back to disabled.
        activity.findViewById(R.id.btn_connect).performClick();
        waitFor("lost status", () -> status(activity).endsWith("蓝牙已断开"));
        assertFalse(tileEnabled(activity, 0));
    }

    @Test
    public void busyBoxShowsWhatToLeaveFirst() throws Exception {
        // When the box reports function 32, the launcher toasts key_exit_identitycard_activity and
        // leaves the PON tile disabled.
        BoxHost.install().setFunction(32);
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        Activity activity = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();

        waitFor("busy toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.key_exit_identitycard_activity), ShadowToast.getTextOfLatestToast());
        assertFalse(tileEnabled(activity, 0));
    }

    @Test
    public void withoutStoredBoxTheBoxListPicksTheStandIn() throws Exception {
        BoxHost.install();
        Activity launcher = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(DeviceScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(30583, started.intent.getIntExtra("flag", 0));

        Activity scan = Robolectric.buildActivity(DeviceScanActivity.class, started.intent).setup().get();
        ListView list = scan.findViewById(android.R.id.list);
        waitFor("box listed", () -> list.getAdapter().getCount() == 1);
        // Clicking the single listed box finishes the scan with RESULT_OK and stores its address
        // under deviceaddress. The launcher connects only after that result is delivered to it
        // below.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(BoxHost.ADDRESS, DeviceUtils.getStringPref(scan, "deviceaddress", ""));
        // Robolectric does not pass the finished activity's result back by itself, so the launcher
        // is handed it explicitly.
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        waitFor("connected after pick", () -> status(launcher).endsWith("蓝牙已连接"));
    }
}
