/*
 * Drives the real ONU screens starting from the launcher. openSettings installs the box, stores
 * its address, waits for the launcher's ONU tile and opens SettingActivity from the intent the
 * tile started. open pushes every screen onto the screens stack, newest on top, so closeOnuScreens
 * can tear them down newest first and leave the launcher. The box link is held by one side at a
 * time: by the ONU screens while they are open, and by the launcher again once they close. Because
 * of this, each test closes the screens before reading through onu(), and closeScreens waits on
 * BaseBlueToothPresenter.connected between steps.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.OnuApi;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.functionselect.FunctionSelectActivity;
import com.ralvivan.speedtest.newonu.indexConfig.ConfigActivity;
import com.ralvivan.speedtest.newonu.setting.ManufactureSettingActivity;
import com.ralvivan.speedtest.newonu.setting.SettingActivity;
import com.ralvivan.speedtest.newonu.setting.WanDetailActivity;
import com.ralvivan.speedtest.newonu.setting.zxing.CaptureActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ONU settings screens (auth, WAN and VoIP tabs, the factory setting) from the launcher's ONU
 * tile against the ONU stand-in in the box; what a screen wrote is read back through the ONU API
 * once the screens are closed.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuSettingsTest {
    /**
     * Controllers of the open screens, pushed by open and popped when they close. When
     * openSettings was used, the launcher sits at the bottom.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /**
     * The links are static app state: the next test starts without them.
     */
    @After
    public void closeScreens() throws Exception {
        // The ONU screens close first so the launcher takes the link back. Anything left on the
        // stack after that is the launcher, whose link is then released in turn.
        closeOnuScreens();
        // An empty stack means the test opened no screen, so there is no link to release.
        if (!screens.isEmpty()) {
            // the ONU link of the test's own reads, which gives the box link back to the launcher
            ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxBt, BoxHost.ADDRESS).destroyChannel();
            // Once the test's own helper channel is gone, the launcher is expected to link to the
            // box again.
            waitFor("launcher linked again", () -> BaseBlueToothPresenter.connected);
            // Then the launcher's link is cut and the static flag is awaited false, so the next
            // test starts from a box with no link.
            BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
            waitFor("disconnected", () -> !BaseBlueToothPresenter.connected);
        }
    }

    /**
     * Closes the ONU screens, newest first (the launcher stays): the last one ends the ONU link,
     * and the launcher links to the box again.
     */
    private void closeOnuScreens() throws Exception {
        // With only the launcher left, or nothing at all, there is no ONU screen to close and no
        // relink to wait for.
        if (screens.size() > 1) {
            while (screens.size() > 1) {
                // Each pop runs its screen through pause, stop and destroy; destroying the last
                // ONU screen ends its link.
                screens.pop().pause().stop().destroy();
            }
            waitFor("launcher linked again", () -> BaseBlueToothPresenter.connected);
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume, so the screen has already
        // started its first ONU work when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.push(controller);
        return controller.get();
    }

    /**
     * The launcher connected to the box, then its ONU tile.
     */
    private SettingActivity openSettings() throws Exception {
        BoxHost.install();
        // The launcher takes the box address from the deviceaddress preference.
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        FunctionSelectActivity launcher = open(FunctionSelectActivity.class, null);
        GridView grid = launcher.findViewById(R.id.gv_functions);
        // Tile 6 is the ONU tile; the test clicks it only after the adapter reports it enabled.
        waitFor("ONU tile enabled", () -> grid.getAdapter().isEnabled(6));
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 0);
        // Robolectric only records the intent the tile click started, so the test builds that
        // screen itself.
        return open(SettingActivity.class, shadowOf(launcher).getNextStartedActivity());
    }

    private static void selectTab(SettingActivity settings, int position) {
        // Tabs are action-bar navigation items; idle runs the tab switch queued on the main
        // looper.
        settings.getSupportActionBar().setSelectedNavigationItem(position);
        shadowOf(settings.getMainLooper()).idle();
    }

    private static OnuApi onu() {
        // The helper used for the test's own reads; it can link only after closeOnuScreens has
        // handed the box back.
        return (OnuApi) ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxBt, BoxHost.ADDRESS).getConfigure();
    }

    private static void click(Activity screen, int id) {
        // Reset before every click, so a click that follows another one quickly is not filtered
        // out by a check on this time.
        DeviceUtils.lastClickTime = 0;
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the screen's ONU call has ended (its progress dialog shown and hidden).
     */
    private static void waitForOnu() throws Exception {
        // Waits until the latest dialog is a ProgressDialog that is no longer showing. Any other
        // latest dialog, or one still showing, keeps the wait going.
        waitFor("ONU call", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof ProgressDialog && !dialog.isShowing();
        });
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is hidden; otherwise the text of its
        // android.R.id.message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void pressKeys(Activity screen, String keys) {
        for (char c : keys.toCharArray()) {
            // '*' and '#' map to their own keycodes, and a digit maps to KEYCODE_0 plus the digit,
            // so '7' becomes KEYCODE_0 + 7.
            int code = c == '*' ? KeyEvent.KEYCODE_STAR : c == '#' ? KeyEvent.KEYCODE_POUND : KeyEvent.KEYCODE_0 + c - '0';
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    public void authTabShowsAndSetsTheLoidOverTheLaunchersBoxLink() throws Exception {
        SettingActivity settings = openSettings();
        // The field filling in shows the ONU read has finished; by then the ONU screen holds the
        // box link and the launcher does not.
        waitFor("LOID shown", () -> "10000100".equals(text(settings, R.id.et_frag_onusetting_loid)));
        assertFalse("the ONU holds the box link", BaseBlueToothPresenter.connected);
        assertEquals("GPON", text(settings, R.id.tv_frag_onusetting_onu_type));

        type(settings, R.id.et_frag_onusetting_loid, "");
        click(settings, R.id.btn_frag_onusetting_loid);
        // An empty LOID is refused with a dialog before any ONU call; the test dismisses it before
        // trying again.
        assertEquals("LOID不能为空", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(settings, R.id.et_frag_onusetting_loid, "20001234");
        click(settings, R.id.btn_frag_onusetting_loid);
        // Runs the queued work so the progress dialog exists before waitForOnu looks for it
        // hidden.
        shadowOf(settings.getMainLooper()).idle();
        waitForOnu();
        // The screens are closed first so the helper can take the box link for the read that
        // follows.
        closeOnuScreens();
        assertEquals("20001234", onu().getLoidAuthInfo().getLoid());
    }

    @Test
    public void wanTabCreatesAPppoeWanAndDeletesIt() throws Exception {
        SettingActivity settings = openSettings();
        selectTab(settings, 1);
        ListView wans = settings.findViewById(R.id.lv_onu_wanshow);
        // The box starts with two WANs.
        waitFor("WANs listed", () -> wans.getCount() == 2);

        click(settings, R.id.btn_wan_new);
        WanDetailActivity detail = open(WanDetailActivity.class, shadowOf(settings).getNextStartedActivity());
        // The new-WAN form proposes VLAN ID 41 on its own.
        assertEquals("41", text(detail, R.id.et_onu_wan_detail_vlan_id));
        ((AdapterView<?>) detail.findViewById(R.id.spin_onu_wan_detail_wan_mode)).setSelection(2);
        ((AdapterView<?>) detail.findViewById(R.id.spin_onu_wan_detail_business_mode)).setSelection(4);
        // Spinner positions 2 and 4 pick the WAN mode and the business mode; idle lets their
        // selection listeners run before the fields are filled.
        shadowOf(detail.getMainLooper()).idle();
        type(detail, R.id.et_onu_wan_detail_pppoe_user, "user41");
        type(detail, R.id.et_onu_wan_detail_pppoe_pwd, "pw41");
        // A VLAN ID too large even for an int must be refused with the out-of-range message.
        type(detail, R.id.et_onu_wan_detail_vlan_id, "41000000000");
        click(detail, R.id.btn_onu_detail_create);
        assertEquals("VLAN ID超出范围", dialogMessage());
        type(detail, R.id.et_onu_wan_detail_vlan_id, "41");
        click(detail, R.id.btn_onu_detail_create);
        // The create counts as done when the success message is shown.
        waitFor("created", () -> "设置成功".equals(dialogMessage()));
        // Only the detail screen is closed, so the settings screen stays open on top of the
        // launcher.
        screens.pop().pause().stop().destroy();

        // Pausing and resuming the settings screen makes it fetch the list again, which should now
        // hold three rows.
        screens.peek().pause().resume();
        waitFor("new WAN listed", () -> wans.getCount() == 3);
        Wan created = (Wan) wans.getAdapter().getItem(2);
        // Index 3, service IPTV, R and VID 41, created with the PPPoE net model chosen on the
        // spinner.
        assertEquals("3_IPTV_R_VID_41", created.getName());
        assertEquals(Wan.NetModel.PPPOE, created.getNetModel());
        DeviceUtils.lastClickTime = 0;
        wans.getAdapter().getView(2, null, wans).findViewById(R.id.iv_item_onu_setting_wanshow_delete).performClick();
        assertEquals("确定删除该WAN连接吗？", dialogMessage());
        // button1 is the dialog's positive button and confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor("WAN deleted", () -> wans.getCount() == 2);
    }

    @Test
    public void voipTabSetsASipAccount() throws Exception {
        SettingActivity settings = openSettings();
        selectTab(settings, 2);
        // A port shown in the form means the VoIP settings have been read from the ONU.
        waitFor("VoIP read", () -> "5060".equals(text(settings, R.id.etSipRegistrarServerPort)));
        int[] fields = {R.id.etSipRegistrarServer, R.id.etSIPProxyServer, R.id.etSipOutboundProxyServer,
                R.id.etSipDisplayName, R.id.etSipAccount, R.id.etSipPassword, R.id.etprePrxServer};
        // Each value goes into the field at the same index in fields.
        String[] values = {"10.0.0.5", "10.0.0.5", "10.0.0.6", "Lab", "075512345678", "secret", "10.0.0.7"};
        for (int i = 0; i < fields.length; i++) {
            type(settings, fields[i], values[i]);
        }
        // a port too long for an int is refused with a toast, and the form stays usable
        type(settings, R.id.etSipRegistrarServerPort, "99999999999");
        click(settings, R.id.btnVoipSet);
        type(settings, R.id.etSipRegistrarServerPort, "5060");
        // With a valid port, the same form is sent again.
        click(settings, R.id.btnVoipSet);
        shadowOf(settings.getMainLooper()).idle();
        waitForOnu();
        // Closing the screens hands the link over for the read-back below.
        closeOnuScreens();
        VoIP voip = onu().getVoIP();
        assertEquals("075512345678", voip.getVoIPBasicSIPAuthenticationName());
        assertEquals("10.0.0.5", voip.getVoIPBasicRegistrarServer());
    }

    @Test
    public void hiddenCodesOpenTheFactorySettingWhichWritesLoidAndSn() throws Exception {
        SettingActivity settings = openSettings();
        // The first code opens ConfigActivity and the second opens the factory setting; the test
        // checks the first intent and opens the second screen itself.
        pressKeys(settings, "*0000#");
        assertEquals(ConfigActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        pressKeys(settings, "*736837#");
        ManufactureSettingActivity factory = open(ManufactureSettingActivity.class, shadowOf(settings).getNextStartedActivity());
        // The factory form fills in its defaults, read from the ONU, before the test edits it.
        waitFor("defaults", () -> "RALV22334455".equals(text(factory, R.id.et_gpon_sn)));

        click(factory, R.id.scanSN);
        // The scan button starts an activity for a result; the camera screen is opened with oui
        // and sn extras already set.
        Intent scan = shadowOf(factory).getNextStartedActivityForResult().intent;
        CaptureActivity camera = open(CaptureActivity.class, scan.putExtra("oui", "00E0FC").putExtra("sn", "RALV12345678"));
        // Hands the camera's result code and intent back to the factory screen, the way Android
        // would.
        shadowOf(factory).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Dropped from the stack without its lifecycle, so later closing runs only on the screens
        // below it.
        screens.pop();
        assertEquals("RALV12345678", text(factory, R.id.et_tr069_sn));

        // A LOID of a single space is refused by a toast, so blank input counts as empty.
        type(factory, R.id.et_loid, " ");
        click(factory, R.id.btn_setting);
        assertEquals("LOID不能空", ShadowToast.getTextOfLatestToast());
        type(factory, R.id.et_loid, "30005678");
        click(factory, R.id.btn_setting);
        waitFor("written", () -> "设置完成需要重启ONU".equals(dialogMessage()));
        closeOnuScreens();
        assertEquals("30005678", onu().getLoidAuthInfo().getLoid());
        // The GPON SN keeps its default because it was not edited, while the TR069 serial number
        // takes the scanned value.
        assertEquals("RALV22334455", onu().getGPONAuthInfo().getSn());
        assertEquals("RALV12345678", onu().getItmsAuthInfo().serialNumber);
    }
}
