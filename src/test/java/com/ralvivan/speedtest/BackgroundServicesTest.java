package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvivan.speedtest.service.CoreService;
import com.ralvivan.stub.BoxStandIn;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application starts its services; swiping the task away powers the super module off.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * Closes the box link after each test so the next one connects afresh.
     */
    @After
    public void disconnect() {
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
    }

    @Test
    public void appStartsServicesAndTaskRemovalPowersTheModuleOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService pops started services in the order they were started, so these two
        // lines also fix the order: CoreService first, GpioControlService second.
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GpioControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        BoxStandIn box = BoxHost.install();
        BoxLinkTest.connectBox();
        SuperModuleInitTest.InitRecorder recorder = new SuperModuleInitTest.InitRecorder();
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.BananaCherry, recorder);
        assertTrue("no properties: " + recorder.events, recorder.ready.await(10, TimeUnit.SECONDS));
        assertTrue(box.isModulePowered());

        Robolectric.buildService(GpioControlService.class).create().get().onTaskRemoved(new Intent());
        assertTrue("no power-off: " + recorder.events, recorder.poweredOff.await(10, TimeUnit.SECONDS));
        assertFalse(box.isModulePowered());
    }
}
