/*
 * Routes RxJava's computation scheduler to a TestScheduler, so the settings screen's once-a-second
 * status polls run only when runUntil moves that clock. The status pages are the last three tabs.
 * select switches the tab and drains the main looper, value reads the shown fragment's rows, and
 * runUntil advances the clock until a condition holds. The onu.rxPower property changes the
 * reported optical power mid-test to show the page follows it.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvivan.speedtest.newonu.setting.SettingActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;

import java.util.Map;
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

/**
 * The status tabs of the ONU settings screen through their presenters and the ONU chain to the ONU
 * stand-in, polled once a second on a virtual clock: they show its values and follow them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuStatusTest {
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<SettingActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity is built, so every poll its presenters schedule runs on
        // this clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        BoxHost.install();
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Reset after the activity is destroyed, so later tests get RxJava's own schedulers again.
        RxJavaPlugins.reset();
        System.clearProperty("onu.rxPower");
    }

    @Test
    public void statusPagesShowTheOnusValuesAndFollowThem() throws Exception {
        // Counted from the end, because the status pages are the last three tabs; with six tabs
        // they are 3, 4 and 5.
        int link = controller.get().getSupportActionBar().getTabCount() - 3;
        select(link);
        runUntil(() -> "-18.50 dBm".equals(value("接收光功率")));
        // Changed while the page is showing; the next poll must pick up the new value.
        System.setProperty("onu.rxPower", "-22.40");
        runUntil(() -> "-22.40 dBm".equals(value("接收光功率")));
        assertEquals("-22.40 dBm", value("接收光功率"));
        assertEquals("认证成功", value("LOID认证状态"));

        select(link + 1);
        runUntil(() -> value("GEM端口") != null);
        assertEquals("1,2", value("GEM端口"));

        select(link + 2);
        runUntil(() -> value("发送包数") != null);
        String sent = value("发送包数");
        // The sent-packet counter must change between polls, not just show a fixed value.
        runUntil(() -> !sent.equals(value("发送包数")));
        assertNotEquals(sent, value("发送包数"));
    }

    private void select(int tab) {
        controller.get().getSupportActionBar().setSelectedNavigationItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The value of the row with the label on the page shown, null before the page has it.
     */
    private String value(String item) {
        // Each row is a map with "item" and "value" keys; while the adapter is still null, the
        // loop guard makes this return null.
        ListAdapter rows = ((ListView) controller.get().currentFragment.getView()).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
            if (item.equals(row.get("item"))) {
                return (String) row.get("value");
            }
        }
        return null;
    }

    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Uses ZeroConfigTest's loop with this test's clock.
        ZeroConfigTest.runUntil(clock, done);
    }
}
