package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.openapi.BlueToothOperApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The box link through BlueToothOperApi, against the box stand-in: reconnecting and a missing
 * box (connect and disconnect themselves are in FunctionSelectActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BoxLinkTest {

    /**
     * Records the states the link reports; connected and disconnected count down.
     */
    static class StateRecorder extends BlueToothOperApi.BTStateCallback {
        /**
         * Copy-on-write, so the test thread can read the list while the link's callbacks add to
         * it.
         */
        final List<String> states = new CopyOnWriteArrayList<>();
        /**
         * Each latch counts down once; a second connected or disconnected report changes only the
         * list.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);

        @Override
        public void onBlueToothConnecting() {
            states.add("connecting");
        }

        @Override
        public void onBlueToothConnected() {
            states.add("connected");
            connected.countDown();
        }

        @Override
        public void onBlueToothDisconnected() {
            states.add("disconnected");
            disconnected.countDown();
        }
    }

    /**
     * Connects to the installed box and waits for the connected state.
     */
    static StateRecorder connectBox() throws Exception {
        StateRecorder recorder = new StateRecorder();
        BlueToothOperApi.connectBlueTooth(BoxHost.ADDRESS, recorder);
        // The recorded states go into the failure message, showing how far the link got within
        // five seconds.
        assertTrue("not connected: " + recorder.states, recorder.connected.await(5, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void connectsAgainAfterDisconnecting() throws Exception {
        BoxHost.install();
        connectBox();
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        Thread.sleep(200);
        StateRecorder again = connectBox();
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        assertTrue(again.disconnected.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void failsWithoutABox() throws Exception {
        StateRecorder recorder = new StateRecorder();
        // No box is installed in this test and the address is not a device address, so only
        // connecting and disconnected may be reported.
        BlueToothOperApi.connectBlueTooth("not a mac", recorder);
        assertTrue(recorder.disconnected.await(5, TimeUnit.SECONDS));
        assertEquals("[connecting, disconnected]", recorder.states.toString());
    }
}
