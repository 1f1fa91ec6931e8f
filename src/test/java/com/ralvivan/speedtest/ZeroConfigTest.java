/*
 * Drives ZeroActivity under Robolectric after BoxHost.install(), with RxJava's computation
 * scheduler replaced by a TestScheduler so the screen's timed polls move on virtual time. setUp
 * stores the box address, builds the activity and waits until the LOID field shows text, before
 * either test edits the fields. Each test clicks start and calls runUntil until the success text
 * or an error dialog appears, then checks it. tearDown destroys the activity before it resets the
 * Rx hooks and clears the OLT property.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.OnuApi;
import com.ralvivan.speedtest.newonu.zero.ZeroActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.onu.ONUHelper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The zero-config screen through its presenter and the ONU chain to the ONU stand-in, its polls
 * (5 s, 2 s, 10 s) run on a virtual clock: a registration to the last node, and a LOID the OLT has
 * no account for.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeroConfigTest {
    /**
     * Moves only when runUntil advances it, one virtual second per round.
     */
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<ZeroActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Every Schedulers.computation() call after this returns the test clock, which is the
        // default scheduler of interval and timer, so it must be set before the activity is built
        // and starts its polls.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        BoxHost.install();
        // Written before setup() so the address is already stored when the activity is created.
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        controller = Robolectric.buildActivity(ZeroActivity.class).setup();
        // The tests type into this field only after it has been filled, so the text they type is
        // not replaced by the value that fills it.
        runUntil(() -> text(R.id.et_act_onu_acs_config_loid).length() > 0);
    }

    @After
    public void tearDown() {
        // The activity ends while the hook still hands out the test clock; only then are the Rx
        // hooks reset.
        controller.pause().stop().destroy();
        RxJavaPlugins.reset();
        // The OLT LOID list is a System property and would carry over into the next test if it
        // were left set.
        System.clearProperty("onu.oltLoids");
    }

    @Test
    public void registersWithTheAdvancedSnToTheLastNode() throws Exception {
        // Showing the advanced fields fills the OUI; waiting for it means the SN typed next is not
        // overwritten.
        view(R.id.cbShowTr069AdvancedConfig).performClick();
        runUntil(() -> text(R.id.et_act_onu_acs_config_oui).length() > 0);
        view(R.id.et_act_onu_acs_config_sn).setText("RALV12345678");
        view(R.id.et_act_onu_acs_config_loid).setText("10000100");
        view(R.id.btn_act_onu_acs_config_start).performClick();
        // The polls run at 5 s, 2 s and 10 s, so this takes many rounds of one virtual second
        // each.
        runUntil(() -> text(R.id.tv_act_onu_acs_config_result).equals("业务下发成功"));
        assertEquals("业务下发成功", text(R.id.tv_act_onu_acs_config_result));
        OnuApi onu = (OnuApi) ONUHelper.getInstance(controller.get(), ONUHelper.Platform.BoxBt, BoxHost.ADDRESS).getConfigure();
        assertEquals("RALV12345678", onu.getItmsAuthInfo().serialNumber);
    }

    @Test
    public void aLoidTheOltDoesNotKnowFailsAtTheAuth() throws Exception {
        // Set before the start click, so only 10000100 is known and the LOID typed next is not.
        System.setProperty("onu.oltLoids", "10000100");
        view(R.id.et_act_onu_acs_config_loid).setText("20000200");
        view(R.id.btn_act_onu_acs_config_start).performClick();
        String failure = "LOID注册失败!LOID不存在。";
        runUntil(() -> failure.equals(dialogMessage()));
        assertEquals(failure, dialogMessage());
        // The failure shows only in the dialog; the result text stays empty.
        assertEquals("", text(R.id.tv_act_onu_acs_config_result));
    }

    private TextView view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so only a showing one is read; null
        // before any appears.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Lets the main looper, the ONU calls on their threads and the virtual clock run until done.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        runUntil(clock, done);
    }

    /**
     * Each round idles the main looper, moves the clock one second and sleeps 10 ms so work on
     * other threads can post back. After 3000 rounds, about 50 virtual minutes, it returns without
     * failing and leaves the assertion that follows to report.
     */
    static void runUntil(TestScheduler clock, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
    }
}
