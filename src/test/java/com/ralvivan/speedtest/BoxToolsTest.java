package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvivan.speedtest.barcodescan.BarCodeScanActivity;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.functionselect.FunctionSelectActivity;
import com.ralvivan.speedtest.hecheck.HeCheckActivity;
import com.ralvivan.speedtest.lookfor.LookForActivity;
import com.ralvivan.speedtest.pon.PonActivity;
import com.ralvivan.speedtest.qingcheck.QingCheckActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.stub.BoxStandIn;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.CableMatchApi;
import com.ralvivan.support.openapi.FlashLightApi;
import com.ralvivan.support.openapi.RedLightApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The PON, He-check, Qing-check, look-for and barcode tools from their launcher tiles, and the
 * red-light, cable-match and flash-light open APIs, against the box stand-in's tools.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxToolsTest {
    private BoxStandIn box;

    @After
    public void disconnect() throws Exception {
        // System properties outlive the Robolectric environment, so each must be cleared or the
        // next test would start with this test's readings.
        for (String setting : new String[]{"box.ponPower", "box.onus", "box.ponType", "box.qingState", "box.barcodes"}) {
            System.clearProperty(setting);
        }
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        // Waits for the presenter's static connected flag to drop, so the next test's launcher
        // does not find an old link still up.
        waitFor("disconnected", () -> !BaseBlueToothPresenter.connected);
    }

    /**
     * Connects the launcher to the box and opens the tile's screen.
     */
    private Activity openTile(int position, Class<? extends Activity> screen) throws Exception {
        box = BoxHost.install();
        // The address is stored before the launcher is built, so it is already in place when the
        // launcher starts.
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        Activity launcher = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        GridView grid = launcher.findViewById(R.id.gv_functions);
        waitFor("tile enabled", () -> grid.getAdapter().isEnabled(position));
        // Tile positions as these tests use them: 0 PON, 1 He-check, 2 Qing-check, 3 look-for, 4
        // barcode.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the launcher's intent, so it receives whatever extras the
        // launcher put in.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static View card(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // View type 0 is passed for every position, and the holder is bound by hand with no layout
        // pass, so any card can be read without scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or absent dialog reads as an empty string, so waits on a message keep
        // polling until the right dialog shows.
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    @Test
    public void ponShowsTheBoxLightLevelAtTheChosenWavelength() throws Exception {
        System.setProperty("box.ponPower", "-7.5");
        Activity activity = openTile(0, PonActivity.class);
        View pon = activity.getWindow().getDecorView();
        waitFor("reading", () -> text(pon, R.id.txponvaluedb).equals("-7.5"));
        assertEquals("1310", text(pon, R.id.txponlength));
        // 177.83 is 1000 × 10^(-7.5/10): the -7.5 reading expressed in uW and shown to two
        // decimals.
        assertEquals("177.83", text(pon, R.id.txponvalueum));
        assertEquals("uW", text(pon, R.id.labponunitum));
        assertEquals(View.GONE, pon.findViewById(R.id.button1625).getVisibility());

        pon.findViewById(R.id.button1550).performClick();
        waitFor("1550 reading", () -> text(pon, R.id.txponlength).equals("1550"));
        // Two back presses are needed before the screen finishes.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heCheckListsTheOnusTheBoxRead() throws Exception {
        // Two records separated by ';', each with five comma-separated fields. The assertions
        // below map them to serial, first password, LOID, second password and optical level; the
        // second record leaves the level empty.
        System.setProperty("box.onus", "HWTC0A0B0C0D,,loid-a,,-20.5;ZTEG1A2B3C4D,pw,loid-b,pw2,");
        System.setProperty("box.ponType", "EPON");
        Activity heCheck = openTile(1, HeCheckActivity.class);
        View test = heCheck.findViewById(R.id.btn_clicktest);
        waitFor("powered on", test::isEnabled);
        test.performClick();
        RecyclerView list = heCheck.findViewById(R.id.recyclerview);
        waitFor("two records", () -> list.getAdapter().getItemCount() == 2);

        View first = card(list, 0);
        assertEquals("EPON", text(first, R.id.tv_pon));
        assertEquals("HWTC0A0B0C0D", text(first, R.id.tv_sn));
        assertEquals("", text(first, R.id.tv_pwd1));
        assertEquals("loid-a", text(first, R.id.tv_loid).trim());
        assertEquals("-20.5", text(first, R.id.tv_opm1));
        assertEquals("pw2", text(card(list, 1), R.id.tv_pwd2).trim());
        assertEquals("", text(card(list, 1), R.id.tv_opm1));
    }

    @Test
    public void qingCheckHighlightsTheReportedState() throws Exception {
        System.setProperty("box.qingState", "4");
        Activity qingCheck = openTile(2, QingCheckActivity.class);
        View test = qingCheck.findViewById(R.id.btn_clicktest);
        waitFor("powered on", test::isEnabled);
        test.performClick();
        int red = qingCheck.getResources().getColor(R.color.red);
        TextView upLowLight = qingCheck.findViewById(R.id.tv_result_uplowlight);
        waitFor("state shown", () -> upLowLight.getCurrentTextColor() == red);
        assertFalse(((TextView) qingCheck.findViewById(R.id.tv_result_on)).getCurrentTextColor() == red);
    }

    @Test
    public void qingCheckRefusesWhileTheBoxRunsHeCheck() throws Exception {
        BoxHost.install().setFunction(22);
        Activity qingCheck = openTile(2, QingCheckActivity.class);
        String leaveHeCheck = qingCheck.getString(R.string.key_exit_hecheck_activity);
        waitFor("refusal", () -> dialogMessage().equals(leaveHeCheck));
        assertFalse(qingCheck.findViewById(R.id.btn_clicktest).isEnabled());
    }

    @Test
    public void lookForFlashesOnceTheBoxSwitchesItOn() throws Exception {
        Activity lookFor = openTile(3, LookForActivity.class);
        View open = lookFor.findViewById(R.id.btnOpenLF);
        waitFor("usable", open::isEnabled);
        open.performClick();
        ImageView light = lookFor.findViewById(R.id.iv_lookfor);
        waitFor("flashing", () -> shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.lookfor2);
        lookFor.findViewById(R.id.btnCloseLF).performClick();
    }

    @Test
    public void lookForReportsAFailedStartWhenTheBoxRefuses() throws Exception {
        Activity lookFor = openTile(3, LookForActivity.class);
        View open = lookFor.findViewById(R.id.btnOpenLF);
        waitFor("usable", open::isEnabled);
        // Changed only after the open button is usable, so the refusal comes from the open request
        // and not from the screen's start-up.
        box.setFunction(32);
        open.performClick();
        String failed = lookFor.getString(R.string.key_lookfor_poweron_fail);
        waitFor("failure shown", () -> dialogMessage().equals(failed));
    }

    @Test
    public void barcodeScanListsEachQueuedCode() throws Exception {
        System.setProperty("box.barcodes", "6901234567892,ABC-123");
        // Registered before the screen opens, so any MediaPlayer it creates gets default media
        // info from ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity scan = openTile(4, BarCodeScanActivity.class);
        View button = scan.findViewById(R.id.scanbutton);
        ListView list = scan.findViewById(R.id.barcodeListView);
        waitFor("powered on", button::isEnabled);
        button.performClick();
        // Each press adds one queued code, so the list grows by exactly one per click.
        waitFor("first code", () -> list.getCount() == 1);
        Thread.sleep(1100);
        button.performClick();
        waitFor("second code", () -> list.getCount() == 2);
        assertEquals("ABC-123", text(list.getAdapter().getView(1, null, list), R.id.barCodeValue));
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void redLightCableMatchAndFlashLightSwitchThroughTheBox() throws Exception {
        BoxHost.install();
        BoxLinkTest.connectBox();
        assertTrue(RedLightApi.startRedLight());
        assertTrue(RedLightApi.closRedLight());
        assertTrue(CableMatchApi.startPair());
        assertTrue(FlashLightApi.startFlashLight());
        assertTrue(FlashLightApi.closFlashLight());
        BoxHost.install().setFunction(32);
        assertFalse("refused while the box runs another function", RedLightApi.startRedLight());
    }
}
