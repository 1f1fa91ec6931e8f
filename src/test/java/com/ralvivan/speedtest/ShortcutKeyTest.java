/*
 * Installs an ST327V5, registers a listener on the scan-key monitor and sends the vendor key-event
 * broadcast as an ordered broadcast carrying keyCode, action and repeatCount extras. The main
 * looper is drained after every broadcast so the receiver runs before the next step. A third down
 * event is sent after stopMonitor and must not reach the listener, so exactly two events are
 * recorded. Last, the monitor factory must refuse a key the model does not have.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.ralvivan.DeviceControl.Model;
import com.ralvivan.support.openapi.StKeyManager;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vendor's key broadcast reaches a shortcut key monitor of StKeyManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutKeyTest {
    @After
    public void leave() throws Exception {
        DeviceHost.uninstall();
    }

    @Test
    public void theScanKeyBroadcastReachesTheMonitorUntilItStops() throws Exception {
        // The installed model decides which shortcut keys exist, which is why the Rfid request at
        // the end fails.
        DeviceHost.install(Model.ST327V5);
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        ShortcutKeyMonitor monitor = StKeyManager.getInstanceOfShortcutKeyMonitor(ShortcutKey.Scan);
        // The listener records down events with their repeat count and up events with the key code
        // only; the third argument is null.
        monitor.reset(app, new ShortcutKeyMonitor.ShortcutKeyListener() {
            @Override
            public void onKeyDown(int keyCode, int repeatCount, ShortcutKeyMonitor.ShortcutKeyEvent event) {
                heard.add("down " + keyCode + " " + repeatCount);
            }

            @Override
            public void onKeyUp(int keyCode, int repeatCount, ShortcutKeyMonitor.ShortcutKeyEvent event) {
                heard.add("up " + keyCode);
            }
        }, null);
        assertTrue(monitor.startMonitor());
        // Taken from the enum, so the broadcast carries the code the monitor expects for the scan
        // key.
        int code = ShortcutKey.Scan.getKeycode();
        Intent down = new Intent("com.ralvivan.intent.action.broadcast.keyevent.scan")
                .putExtra("keyCode", code).putExtra("action", KeyEvent.ACTION_DOWN).putExtra("repeatCount", 1);
        app.sendOrderedBroadcast(down, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A copy of the down intent with only the action replaced; its repeat count of 1 is still
        // sent, though onKeyUp does not record it.
        app.sendOrderedBroadcast(new Intent(down).putExtra("action", KeyEvent.ACTION_UP), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.stopMonitor());
        // The same down event sent after stopping must be ignored.
        app.sendOrderedBroadcast(down, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        assertArrayEquals(new Object[]{"down " + code + " 1", "up " + code}, heard.toArray());
        try {
            // Asking for a key the model lacks throws IllegalArgumentException instead of
            // returning a monitor.
            StKeyManager.getInstanceOfShortcutKeyMonitor(ShortcutKey.Rfid);
            fail("the ST327V5 has no RFID key");
        } catch (IllegalArgumentException expected) {
        }
    }
}
