/*
 * Runs each tool reached from the super module's home grid against BoxHost and checks what its
 * screen shows. Before each test the box is installed with a region and device type given in
 * system properties. After it, those and the per-test module properties are cleared and the
 * Bluetooth disconnect is awaited. Tools that need the network are reached through
 * homeWithNetwork, which confirms the wired setup first; the others open straight from the home.
 * Each tool is opened by tapping its grid position and building the activity from the intent the
 * tap started. The last two tests build the step dialog and the QR code screen directly.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static com.ralvivan.speedtest.SuperModuleHomeTest.openHome;
import static com.ralvivan.speedtest.SuperModuleHomeTest.openWiredSetup;
import static com.ralvivan.speedtest.SuperModuleHomeTest.tapGridItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.supermodule.TwoCodeActivity;
import com.ralvivan.speedtest.supermodule.apfunction.ConnectApInfoActivity;
import com.ralvivan.speedtest.supermodule.apfunction.ScanApActivity;
import com.ralvivan.speedtest.supermodule.apfunction.StringPair;
import com.ralvivan.speedtest.supermodule.bocetest.BoceActivity;
import com.ralvivan.speedtest.supermodule.netlayertest.NetLayerResultActivity;
import com.ralvivan.speedtest.supermodule.netlayertest.NetLayerTestActivity;
import com.ralvivan.speedtest.supermodule.snsuperap.SnSuperApActivity;
import com.ralvivan.speedtest.supermodule.snsuperap.SnSuperApDialog;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.SuperModuleHomeActivity;
import com.ralvivan.speedtest.supermodule.tcpdump.FileManagerActivity;
import com.ralvivan.speedtest.supermodule.tcpdump.TcpDumpActivity;
import com.ralvivan.speedtest.supermodule.v5update.CheckV5UpdateActivity;
import com.ralvivan.speedtest.supermodule.v5update.StepDialog;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.GigaMFileOperationApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The super module's tools from the home grid against the module stand-ins: Wi-Fi setup, packet
 * capture and its files, dial test, network-layer test, ONU registration through the module's
 * AP, firmware update, the MAC's QR code. The module is in the dial
 * test's region and a device that updates itself, so the grid has all the tools (6 dial test,
 * 7 ONU registration, 8 update).
 */
@RunWith(RobolectricTestRunner.class)
public class SuperModuleToolsTest {

    @Before
    public void installBox() throws Exception {
        // the module's FTP server of an earlier test may still hold the port it left in the setting
        System.clearProperty("module.ftpPort");
        // Region and device type are set before BoxHost.install; together they put the dial test,
        // ONU registration and update entries on the grid at 6, 7 and 8.
        System.setProperty("box.moduleRegion", "3300002");
        System.setProperty("box.deviceType", "purpleCherry");
        BoxHost.install();
    }

    @After
    public void disconnect() throws Exception {
        // Also clears the per-test module properties, so a capture limit or firmware version set
        // by one test can't reach the next.
        System.clearProperty("box.moduleRegion");
        System.clearProperty("box.deviceType");
        System.clearProperty("module.captureFiles");
        System.clearProperty("module.firmwareLatest");
        System.clearProperty("module.ftpPort");
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        waitFor("disconnected", () -> !BaseBlueToothPresenter.connected);
    }

    private static Activity homeWithNetwork() throws Exception {
        Activity home = openHome();
        // Confirms the wired setup popup as shown, then waits until the home reports the network
        // configured.
        openWiredSetup(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("network set", () -> SuperModuleHomeActivity.netConfigured);
        return home;
    }

    /** Taps the grid entry and opens the screen it starts. */
    private static <T extends Activity> T openTool(Activity from, int position, Class<T> tool) throws Exception {
        tapGridItem(from, position);
        return open(from, tool);
    }

    private static <T extends Activity> T open(Activity from, Class<T> tool) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Comparing the started component's class name first makes a tap that opens a different
        // screen fail here, not later in a cast.
        assertEquals(tool.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(tool, started).setup().get();
        // Idles the main looper so work the new screen posted during setup has run before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts shown in the latest dialog. */
    private static List<String> dialogTexts() {
        // Idles first so a dialog posted to the main looper is showing before it is looked up; an
        // absent or hidden dialog yields an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Button and EditText extend TextView, so button labels and field contents are collected
        // too; only ViewGroups are descended, depth first.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void joinFirstAp(ListView list, String password) {
        // Clicks row 0, types the password into the AP dialog and confirms it; nothing is idled
        // here, so callers wait for the outcome.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_apPassword)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void wifiSetupListsTheApsRefusesAWrongPasswordAndShowsTheJoinedApsDetails() throws Exception {
        // Grid entry 1 opens the AP scan, which must list two access points.
        ScanApActivity scan = openTool(openHome(), 1, ScanApActivity.class);
        ListView list = scan.findViewById(R.id.listView_ap);
        waitFor("two APs", () -> list.getAdapter().getCount() == 2);

        // A wrong password leaves the AP unjoined and shows the authentication-error state; the
        // right one sets isApConnected and connectedAp to the first AP.
        joinFirstAp(list, "wrong");
        waitFor("refused", () -> "ap身份认证错误".equals(text(scan, R.id.textView_apState)));
        assertFalse(ScanApActivity.isApConnected);
        joinFirstAp(list, "12345678");
        waitFor("joined", () -> ScanApActivity.isApConnected);
        assertEquals("Office-5G", ScanApActivity.connectedAp.getEssid());

        scan.findViewById(R.id.button_apInfo).performClick();
        ConnectApInfoActivity info = open(scan, ConnectApInfoActivity.class);
        ListView rows = info.findViewById(R.id.connectedApInfoListView);
        // The joined AP's details come as 11 rows, and the second value of row 6 holds the
        // expected address.
        waitFor("details", () -> rows.getAdapter().getCount() == 11);
        assertEquals("192.168.20.100", ((StringPair) rows.getAdapter().getItem(6)).second);
    }

    @Test
    public void captureMakesAFileThatTheFileManagerListsAndDeletes() throws Exception {
        Activity home = openHome();
        // Entry 4 is packet capture; the step text turns to capturing, then to stopped after the
        // stop button.
        TcpDumpActivity dump = openTool(home, 4, TcpDumpActivity.class);
        dump.findViewById(R.id.startTestButton).performClick();
        waitFor("capturing", () -> home.getString(R.string.key_caughting_packets).equals(text(dump, R.id.textview_currenstep)));
        dump.findViewById(R.id.button_stop).performClick();
        waitFor("stopped", () -> home.getString(R.string.key_stop_caught_packets).equals(text(dump, R.id.textview_currenstep)));

        // Entry 5 lists the module's files; the single capture is named eth0_TCPDUMP_1.pcap.
        FileManagerActivity files = openTool(home, 5, FileManagerActivity.class);
        ListView list = files.findViewById(R.id.lvFileListView);
        waitFor("the capture listed", () -> list.getAdapter().getCount() == 1);
        assertEquals("eth0_TCPDUMP_1.pcap", ((GigaMFileOperationApi.FileOperationBean) list.getAdapter().getItem(0)).getFileName());
        // Row 0 is selected with a null view. Delete drops the row at once, and the memory line,
        // once it ends with a file count of 0, shows the list was fetched again.
        list.performItemClick(null, 0, 0);
        files.findViewById(R.id.button_delete).performClick();
        assertEquals("the list drops the row at once", 0, list.getCount());
        waitFor("deleted and listed again", () -> text(files, R.id.textView_memory).endsWith("64 MB 文件个数：0"));
    }

    @Test
    public void captureIsRefusedOnceTheModuleHoldsItsLimitOfFiles() throws Exception {
        // A capture-file limit of 0 makes the module refuse the start, and the start button stays
        // enabled.
        System.setProperty("module.captureFiles", "0");
        TcpDumpActivity dump = openTool(openHome(), 4, TcpDumpActivity.class);
        dump.findViewById(R.id.startTestButton).performClick();
        waitFor("refused", () -> text(dump, R.id.textview_currenstep).endsWith("抓包文件超过上限"));
        assertTrue(dump.findViewById(R.id.startTestButton).isEnabled());
    }

    @Test
    public void dialTestStartHandsControlToTheServerAndStopTakesItBack() throws Exception {
        // Entry 6 is the dial test, opened once the network is set. Start and stop each show a
        // received code (16, then 32) and switch the moduleWordState preference between
        // serverControl and clientControl.
        BoceActivity boce = openTool(homeWithNetwork(), 6, BoceActivity.class);
        boce.findViewById(R.id.button_boceStart).performClick();
        waitFor("started", () -> "收到数据16".equals(text(boce, R.id.boceState_display)));
        assertEquals("serverControl", DeviceUtils.getStringPref(boce, "moduleWordState", ""));
        boce.findViewById(R.id.button_boceStop).performClick();
        waitFor("stopped", () -> "收到数据32".equals(text(boce, R.id.boceState_display)));
        assertEquals("clientControl", DeviceUtils.getStringPref(boce, "moduleWordState", ""));
    }

    @Test
    public void pingOfLoopbackStreamsItsLinesAndAnUnknownInterfaceIsReported() throws Exception {
        NetLayerTestActivity tests = openTool(openHome(), 3, NetLayerTestActivity.class);
        // With no test run yet, the state shows the no-network string.
        assertEquals(tests.getString(R.string.key_netlayer_nonet), text(tests, R.id.textView_state));
        ((EditText) tests.findViewById(R.id.editText_pingIp)).setText("127.0.0.1");
        ((EditText) tests.findViewById(R.id.editText_pingCount)).setText("2");
        // Pinging loopback twice yields five lines, with the first reply at index 1 and the packet
        // summary at index 4.
        tests.findViewById(R.id.button_ping).performClick();
        NetLayerResultActivity ping = open(tests, NetLayerResultActivity.class);
        ListView lines = ping.findViewById(R.id.listView_result);
        waitFor("ping statistics", () -> lines.getAdapter().getCount() == 5
                && "2 packets transmitted, 2 received, 0% packet loss".equals(lines.getAdapter().getItem(4)));
        assertTrue(((String) lines.getAdapter().getItem(1)).startsWith("64 bytes from 127.0.0.1: icmp_seq=1 "));

        ((EditText) tests.findViewById(R.id.editText_ifconfig)).setText("eth9");
        // ifconfig on an interface that doesn't exist opens the result screen with the error
        // string formatted with "1".
        tests.findViewById(R.id.button_ifconfig).performClick();
        NetLayerResultActivity ifconfig = open(tests, NetLayerResultActivity.class);
        waitFor("error shown", () -> ifconfig.getString(R.string.key_netlayer_error, "1").equals(text(ifconfig, R.id.textView_state)));
    }

    @Test
    public void onuRegistrationJoinsTheModulesApAndOpensTheChosenOnuPage() throws Exception {
        Activity home = homeWithNetwork();
        DeviceUtils.putStringPref(home, "key_sn1", "127.0.0.1:8080");
        SnSuperApActivity sn = openTool(home, 7, SnSuperApActivity.class);
        waitFor("device dialog", () -> SnSuperApDialog.dialog != null && SnSuperApDialog.dialog.isShowing());
        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Opening the tool joins the module's access point; the SSID is compared without the
        // quotes Android puts around it.
        assertEquals("SuperModule-2001", wifi.getConnectionInfo().getSSID().replace("\"", ""));

        SnSuperApDialog.dialog.findViewById(R.id.rbDev1).performClick();
        SnSuperApDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(sn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:8080", page.getDataString());
    }

    @Test
    public void firmwareUpdateWalksItsStepsUntilTheBoxHasRestarted() throws Exception {
        // The latest version set in the module property makes the check offer the update.
        System.setProperty("module.firmwareLatest", "1.1");
        CheckV5UpdateActivity check = openTool(homeWithNetwork(), 8, CheckV5UpdateActivity.class);
        waitFor("update offered", () -> dialogTexts().contains("检测到固件有升级,请确认是否现在升级？"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("box restarted", () -> dialogTexts().contains("检测到设备已关机"));
        // After the restart text, the main looper is advanced four seconds so the delayed last
        // step appears.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertTrue(dialogTexts().contains("重新开启设备，触发固件升级，升级进度可从设备端查看"));
    }

    @Test
    public void stepDialogMarksAStepOnAnEmptyListAndTakesNoneOnceDismissed() {
        Activity activity = Robolectric.buildActivity(TwoCodeActivity.class).setup().get();
        // Dismisses whatever instance getInstance hands out first, so the dialog under test starts
        // with an empty step list.
        StepDialog.getInstance(activity, null).dismissInstance();
        StepDialog steps = StepDialog.getInstance(activity, null);
        // A step marked on an empty list shows its text; after dismissInstance, a further update
        // must not show the dialog again.
        steps.updateStep("固件下载失败", StepDialog.STEP_FAILURE, "", StepDialog.STEP_PENDING);
        assertTrue(dialogTexts().contains("固件下载失败"));
        steps.dismissInstance();
        steps.updateStep("固件下载完毕", StepDialog.STEP_SUCCESS, "", StepDialog.STEP_PENDING);
        assertFalse(steps.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeScreenDrawsTheMacExtra() throws Exception {
        Intent intent = new Intent().putExtra("mac", "00:0C:43:76:20:01");
        // The mac extra is both shown as text and encoded into the image.
        TwoCodeActivity screen = Robolectric.buildActivity(TwoCodeActivity.class, intent).setup().get();
        assertEquals("00:0C:43:76:20:01", text(screen, R.id.textView_mac));
        // Native graphics mode makes the Bitmap hold real pixels, which are fed as ARGB ints to
        // ZXing's QR reader and must decode back to the mac extra.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("00:0C:43:76:20:01", new QRCodeReader().decode(image).getText());
    }
}
