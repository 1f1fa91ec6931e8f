/*
 * Runs the speed-test screens end to end against BoxHost. Each flow sets the box's region and
 * speed-test tick in system properties, stores the box address as the linked device, and waits
 * until tile 5 of FunctionSelectActivity is enabled. It then walks from the super module's home
 * into BTBlueBallActivity or a demo screen. Popups are the latest ShadowDialog: their fields are
 * filled by typing and they are confirmed with the positive button, and every tap first waits just
 * over a second. Results are read from view texts and dialog messages by polling with waitFor. The
 * last test skips the box and calls SettingsPopupManager directly for each region, to check what
 * each popup hands its callback, including how it clamps out-of-range numbers.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.FactoryPopSetDialog;
import com.ralvivan.HunanPopSetDialog;
import com.ralvivan.NetworkSettingDialog;
import com.ralvivan.PopSetDialog;
import com.ralvivan.SettingsDialog;
import com.ralvivan.SettingsPopupManager;
import com.ralvivan.ShandongUnicomPopSetDialog;
import com.ralvivan.TianjinPopSetDialog;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.functionselect.FunctionSelectActivity;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.BTBlueBallActivity;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.St116OnuSpeedTestDemo;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.St116SpeedDemo;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.SuperModuleHomeActivity;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.TestActivity;
import com.ralvivan.speedtest.supermodule.speedtest.popsetwindow.shanghai.SpeedTestSetDialog;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The one-click speed test from the super module's home and the demo screens, per region
 * family: the region's settings popup and its own refusals, the test the module stand-in runs from
 * what it is sent (speeds 100/50 Mbit/s), the region's result text, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenTest {

    /**
     * Clears the box properties and the speed manager, then waits for
     * BaseBlueToothPresenter.connected to turn false before the next test links again.
     */
    @After
    public void disconnect() throws Exception {
        System.clearProperty("box.moduleRegion");
        System.clearProperty("box.speedTestTick");
        SpeedTestOpenApi.destroySpeedManager();
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        waitFor("disconnected", () -> !BaseBlueToothPresenter.connected);
    }

    /** The launcher linked to the stand-in box of the region. */
    private static Activity launcher(String region, int tickMillis) throws Exception {
        // The properties are set before BoxHost.install and before any screen starts.
        System.setProperty("box.moduleRegion", region);
        System.setProperty("box.speedTestTick", "" + tickMillis);
        BoxHost.install();
        // The box's address is stored under deviceaddress, and the wait on tile 5 being enabled is
        // what the test treats as the box being linked.
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        Activity launcher = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        GridView tiles = launcher.findViewById(R.id.gv_functions);
        waitFor("box linked", () -> tiles.getAdapter().isEnabled(5));
        return launcher;
    }

    /** Home, wired network by DHCP, one-click speed test (flag 102). */
    private static BTBlueBallActivity oneClickTest(String region, int tickMillis) throws Exception {
        Activity launcher = launcher(region, tickMillis);
        GridView tiles = launcher.findViewById(R.id.gv_functions);
        // Tile 5 starts the super module's home, which is built from the intent the launcher
        // started, so it gets the same extras.
        tiles.performItemClick(tiles.getAdapter().getView(5, null, tiles), 5, 5);
        Activity home = Robolectric.buildActivity(SuperModuleHomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        GridView grid = home.findViewById(R.id.MainActivityGrid);
        waitFor("module up", grid::isEnabled);
        // Item 0 opens the network popup, which is confirmed as shown; item 2 is tapped only after
        // netConfigured turns true.
        tapLater(() -> grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0));
        confirm();
        waitFor("network set", () -> SuperModuleHomeActivity.netConfigured);
        tapLater(() -> grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2));
        Intent started = shadowOf(home).getNextStartedActivity();
        // The test screen is built from the started intent, whose flag must be 102.
        assertEquals(102, started.getIntExtra("flag", 0));
        return Robolectric.buildActivity(BTBlueBallActivity.class, started).setup().get();
    }

    /** The app takes one tap a second (popups' buttons too). */
    private static void tapLater(Runnable tap) throws InterruptedException {
        // Sleeps 1100 ms rather than 1000 so the tap lands after the one-second gap, then idles
        // the main looper so work posted by the tap runs before the caller checks.
        Thread.sleep(1100);
        tap.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog popup() {
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() throws InterruptedException {
        // A button press counts as a tap too, so confirm also waits out the gap. It then polls
        // until the latest dialog is a showing AlertDialog before pressing its positive button.
        Thread.sleep(1100);
        waitFor("popup", () -> popup() instanceof AlertDialog && popup().isShowing());
        ((AlertDialog) popup()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(int id, String text) {
        ((EditText) popup().findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" when there is no dialog or it has no message view, so waitFor conditions can poll
     * before any popup appears.
     */
    private static String prompt() {
        TextView message = popup() == null ? null : popup().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void hunanRunsItsFixedTestAtOnceAndShowsDownAndUpSpeeds() throws Exception {
        // Hunan (430000) needs no confirm: the popup is HunanPopSetDialog, the test starts by
        // itself, and textViewSpeed reports the download maximum and then the upload maximum.
        BTBlueBallActivity test = oneClickTest("430000", 40);
        assertTrue(SettingsPopupManager.instance instanceof HunanPopSetDialog);
        waitFor("download text", () -> text(test, R.id.textViewSpeed).contains("下行最大：100.00 Mbps"));
        waitFor("upload text", () -> text(test, R.id.textViewSpeed).contains("上行最大：50.00 Mbps"));
        waitFor("end", () -> "测试结束".equals(prompt()));
        assertEquals("上行测试结束", text(test, R.id.textView3));
    }

    @Test
    public void sichuanPopupClampsTheThreadsTheModuleRunsWithAndStopEndsTheTest() throws Exception {
        BTBlueBallActivity test = oneClickTest("510000", 80);
        // Region 510000 sets testType 17 on the test screen.
        assertEquals(17, BTBlueBallActivity.testType);
        assertTrue(SettingsPopupManager.instance instanceof NetworkSettingDialog);
        type(R.id.editText_threadnumber, "0");
        confirm();
        // A thread count of 0 is refused with a toast, yet the test runs without another confirm.
        // The expected 77.50 follows from one thread: (10 + 20 + … + 100) + 10 × 100 = 550 + 1000
        // = 1550, spread over 20 one-second samples.
        assertEquals(test.getString(R.string.key_thread_number_more_than_1), ShadowToast.getTextOfLatestToast());
        // one thread ramps up by a tenth of the line a second: 10..100 Mbit/s, then 100 for 10 s
        waitFor("Sichuan result", () -> prompt().startsWith("测试结束\r\n平均速率：77.50 Mbps\r\n最大速率：100.00 Mbps"));

        // A second test is started from the screen, and stop is pressed only once its button is
        // enabled, that is while the test runs; the stop text then appears in textView2.
        tapLater(() -> test.findViewById(R.id.startTestButton).performClick());
        waitFor("testing", () -> test.findViewById(R.id.stopTestButton).isEnabled());
        tapLater(() -> test.findViewById(R.id.stopTestButton).performClick());
        waitFor("stopped", () -> test.getString(R.string.key_speedtest_initiative_stop).equals(text(test, R.id.textView2)));
    }

    @Test
    public void zhejiangPopupRefusesAnEmptyAccountAndShowsTheReport() throws Exception {
        BTBlueBallActivity test = oneClickTest("330000", 40);
        assertTrue(SettingsPopupManager.instance instanceof PopSetDialog);
        // Choosing PPPoE with an empty account is refused with the parameter-error toast.
        popup().findViewById(R.id.radio_PPPOE).performClick();
        type(R.id.editText_account, "");
        confirm();
        assertEquals(test.getString(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());

        // The parameter button reopens the popup, now with the test parameter field visible. With
        // DHCP chosen the test runs, and its report lists averages at 95% of the peaks: 95.00 of
        // 100.00 and 47.50 of 50.00 Mbps.
        tapLater(() -> test.findViewById(R.id.setParamButton).performClick());
        assertTrue(popup().findViewById(R.id.edit_testParam).getVisibility() == View.VISIBLE);
        popup().findViewById(R.id.radio_DHCP).performClick();
        confirm();
        waitFor("report", () -> prompt().contains("下载速率：95.00 Mbps\r\n下行峰值速率：100.00 Mbps\r\n"
                + "上行峰值速率：50.00 Mbps\r\n上传速率：47.50 Mbps\r\n评估质量：合格"));
    }

    @Test
    public void demoScreensSetTheNetworkThenTest() throws Exception {
        // Only links the box for Shandong (3700001); both demo screens are built directly, without
        // an intent.
        launcher("3700001", 40);
        St116OnuSpeedTestDemo onu = Robolectric.buildActivity(St116OnuSpeedTestDemo.class).setup().get();
        // The Shandong popup opens by itself once the module has initialised. The static address
        // typed here is confirmed, and its gateway is stored under the gateway preference.
        waitFor("Shandong popup after module init", () -> SettingsPopupManager.instance instanceof ShandongUnicomPopSetDialog
                && popup().isShowing());
        popup().findViewById(R.id.radio_STAICIP).performClick();
        type(R.id.editText_static_ip, "192.168.5.20");
        type(R.id.editText_gateway, "192.168.5.1");
        confirm();
        assertEquals("192.168.5.1", DeviceUtils.getStringPref(onu, "gateway", ""));
        waitFor("Shandong result", () -> text(onu, R.id.idTestRveInfo).startsWith("测试结束\r\n平均速率：95.00 Mbps"));

        // The second demo shows its own popup, which is confirmed as shown.
        St116SpeedDemo demo = Robolectric.buildActivity(St116SpeedDemo.class).setup().get();
        confirm();
        waitFor("second result", () -> text(demo, R.id.idTestRveInfo).startsWith("测试结束"));
    }

    /** What each region's popup hands on when confirmed. */
    @Test
    public void eachRegionGetsItsPopupWithItsParameters() throws Exception {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A one-element array lets the anonymous callback hand back the last params it was given;
        // each confirm below overwrites it.
        final JSONObject[] sent = new JSONObject[1];
        SettingsPopupManager.Callback callback = new SettingsPopupManager.Callback() {
            @Override
            public void onApply(JSONObject params, SuperModuleNetSetOpenApi.BaseNetconfigurate network) {
                sent[0] = params;
            }

            @Override
            public void onCancel() {
            }
        };
        // The popup class is chosen from the region preference. 350000 with flag 0 gives
        // PopSetDialog, where 31 brings a toast and 30 is both sent and stored as testtime.
        DeviceUtils.putStringPref(activity, "region", "350000");
        SettingsPopupManager.showSettingsPopup(activity, 0, callback);
        assertTrue(SettingsPopupManager.instance instanceof PopSetDialog);
        type(R.id.editText_testtime, "31");
        confirm();
        assertEquals(activity.getString(R.string.key_test_time_less_than_30), ShadowToast.getTextOfLatestToast());
        assertEquals(30, sent[0].getInt("testtime"));
        assertEquals(30, DeviceUtils.getIntPref(activity, "testtime", 0));

        // 1200001 gives TianjinPopSetDialog, whose work-order account goes out as name.
        DeviceUtils.putStringPref(activity, "region", "1200001");
        SettingsPopupManager.showSettingsPopup(activity, 0, callback);
        assertTrue(SettingsPopupManager.instance instanceof TianjinPopSetDialog);
        type(R.id.editText_GongDanAccount, "order7");
        confirm();
        assertEquals("order7", sent[0].getString("name"));

        // 1300001 gives SettingsDialog, which sends a test time of 0 as 1.
        DeviceUtils.putStringPref(activity, "region", "1300001");
        SettingsPopupManager.showSettingsPopup(activity, 0, callback);
        assertTrue(SettingsPopupManager.instance instanceof SettingsDialog);
        type(R.id.editText_testtime, "0");
        confirm();
        assertEquals(1, sent[0].getInt("testtime"));

        // 310000 with flag 102 gives SpeedTestSetDialog, which builds the hxbox command line from
        // the quoted name and password and ends it with -m 2 once id_up is clicked.
        DeviceUtils.putStringPref(activity, "region", "310000");
        SettingsPopupManager.showSettingsPopup(activity, 102, callback);
        assertTrue(SettingsPopupManager.instance instanceof SpeedTestSetDialog);
        type(R.id.editText_name, "li");
        type(R.id.editText_userpwd, "pw");
        popup().findViewById(R.id.id_up).performClick();
        confirm();
        assertEquals("./hxbox -n 'li' -p 'pw' -t 0 -i 0 -m 2", sent[0].getString("hxparam"));

        // 999999 gives FactoryPopSetDialog, with its network section hidden.
        DeviceUtils.putStringPref(activity, "region", "999999");
        SettingsPopupManager.showSettingsPopup(activity, 102, callback);
        assertTrue(SettingsPopupManager.instance instanceof FactoryPopSetDialog);
        assertEquals(View.GONE, popup().findViewById(R.id.LinearLayoutNetSet).getVisibility());

        // a test time or thread count too long for an int is clamped like any number above 30
        String tooLong = "99999999999";
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so it can't be parsed as an int;
        // each popup still sends 30 for it, as for 31.
        type(R.id.editText_testtime, tooLong);
        type(R.id.editText_threadnumber, tooLong);
        confirm();
        assertEquals(30, sent[0].getInt("testtime"));
        assertEquals(30, sent[0].getInt("threadnumber"));

        // The same overlong input is then checked on PopSetDialog, SettingsDialog, the Shandong
        // popup's thread field and NetworkSettingDialog in turn.
        DeviceUtils.putStringPref(activity, "region", "350000");
        SettingsPopupManager.showSettingsPopup(activity, 0, callback);
        type(R.id.editText_testtime, tooLong);
        confirm();
        assertEquals(30, sent[0].getInt("testtime"));

        DeviceUtils.putStringPref(activity, "region", "1300001");
        SettingsPopupManager.showSettingsPopup(activity, 0, callback);
        type(R.id.editText_testtime, tooLong);
        type(R.id.editText_threadnumber, tooLong);
        confirm();
        assertEquals(30, sent[0].getInt("testtime"));
        assertEquals(30, sent[0].getInt("threadnumber"));

        DeviceUtils.putStringPref(activity, "region", "3700001");
        SettingsPopupManager.showSettingsPopup(activity, 102, callback);
        assertTrue(SettingsPopupManager.instance instanceof ShandongUnicomPopSetDialog);
        type(R.id.editText_testthread, tooLong);
        confirm();
        assertEquals(30, sent[0].getInt("threadnumber"));

        DeviceUtils.putStringPref(activity, "region", "510000");
        SettingsPopupManager.showSettingsPopup(activity, 102, callback);
        assertTrue(SettingsPopupManager.instance instanceof NetworkSettingDialog);
        type(R.id.editText_threadnumber, tooLong);
        confirm();
        assertEquals(30, sent[0].getInt("threadnumber"));

        // the special-line test asks for its work-order serial number
        SettingsPopupManager.showSettingsPopup(activity, 16, callback);
        // The region preference still holds 510000 here. Flag 16 shows the work-order serial
        // label, and confirming sends specialLineSpeedTestFlag 1.
        assertEquals("工单流水号(不可为空)", ((TextView) popup().findViewById(R.id.textView_GongDanAccount)).getText().toString());
        confirm();
        assertEquals(1, sent[0].getInt("specialLineSpeedTestFlag"));
    }
}
