/*
 * Drives FunctionRegisterApi against the BoxStandIn returned by BoxHost.install, with the link
 * opened by BoxLinkTest.connectBox. Each test first sets the box's function, wavelength group,
 * modules or clip, then connects, then reads the values back through the API. The @After method
 * closes the link by BoxHost.ADDRESS, so every test starts unconnected.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.BoxStandIn;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager.STModuleType;
import com.ralvivan.support.openapi.PonTestOpenApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The front-desk function and the module list, read from the box stand-in over the link.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionRegisterTest {

    @After
    public void disconnect() {
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
    }

    @Test
    public void asksTheFrontDeskFunction() throws Exception {
        BoxStandIn box = BoxHost.install();
        box.setFunction(21);
        box.setWavelengthGroup(2);
        BoxLinkTest.connectBox();

        assertEquals(21, FunctionRegisterApi.askFrontDeskFuction());
        // The same ask also fills the static PonTestOpenApi.waveLengthGroupType from the box's
        // wavelength group.
        assertEquals(2, PonTestOpenApi.waveLengthGroupType);

        // The next ask sees a change made on the box after connecting, so the function is read
        // from the box on every call and not kept from the first one.
        box.setFunction(16);
        assertEquals(16, FunctionRegisterApi.askFrontDeskFuction());
    }

    @Test
    public void listsTheModulesTheBoxCarries() throws Exception {
        BoxStandIn box = BoxHost.install();
        box.setModules(STModuleType.A, STModuleType.G, STModuleType.N);
        BoxLinkTest.connectBox();

        IStModuleManager module = FunctionRegisterApi.getInstance();
        // reloadConfig pulls the module list from the box. getFunctionsCode is then a bitmask with
        // one bit per STModuleType ordinal; for A, G and N it is the OR of 1 shifted by each of
        // their ordinals.
        module.reloadConfig();
        assertEquals((1 << STModuleType.A.ordinal()) | (1 << STModuleType.G.ordinal()) | (1 << STModuleType.N.ordinal()),
                module.getFunctionsCode());
        assertTrue(module.isHaveModule(STModuleType.A));
        assertTrue(module.isHaveModule(STModuleType.G));
        assertTrue(module.isHaveModule(STModuleType.N));
        assertFalse(module.isHaveModule(STModuleType.B));
        assertFalse(module.isHaveModule(STModuleType.P));

        // checkCurrentFunctionIsUsable gives 0 for a module the box carries (G) and 1 for one it
        // lacks (B).
        assertEquals(0, FunctionRegisterApi.checkCurrentFunctionIsUsable(STModuleType.G));
        assertEquals(1, FunctionRegisterApi.checkCurrentFunctionIsUsable(STModuleType.B));
    }

    @Test
    public void readsTheClipAndSwitchesQingHe() throws Exception {
        BoxStandIn box = BoxHost.install();
        box.setClip(0, 12);
        BoxLinkTest.connectBox();

        FunctionRegisterApi.ClipPropertyBean clip = FunctionRegisterApi.getClipPower();
        assertEquals(0, clip.clipPower);
        assertEquals(12, clip.version);
        // Switching to 1 and back to 0 must both report success.
        assertTrue(FunctionRegisterApi.switchQingHeFunction(1));
        assertTrue(FunctionRegisterApi.switchQingHeFunction(0));
    }
}
