/*
 * Picks the ONU chipset family through the onu.family system property, then gets the API through
 * ONUHelper the way the screens do. Each test checks both the implementation class that was chosen
 * and one full write-and-read round trip. configure sets the property before BoxHost.install and
 * getConfigure, in that order. tearDown destroys the helper's channel and clears the property.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvivan.DefaultOnuManager;
import com.ralvivan.OnuApi;
import com.ralvivan.OnuController2;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ONU API of the other chipset families, picked by the session from the ONU's shell prompt,
 * against the ONU stand-in speaking that family's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuFamilyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ONUHelper.getInstance(context, ONUHelper.Platform.BoxBt, BoxHost.ADDRESS).destroyChannel();
        // System properties are process-wide, so a family left set here would carry into later
        // tests in the same JVM.
        System.clearProperty("onu.family");
    }

    private OnuApi configure(String family) throws Exception {
        // Set first, so that both the install and the helper's getConfigure already see the
        // family.
        System.setProperty("onu.family", family);
        BoxHost.install();
        return (OnuApi) ONUHelper.getInstance(context, ONUHelper.Platform.BoxBt, BoxHost.ADDRESS).getConfigure();
    }

    @Test
    public void mdmFamilySetsTheLoidAndAuthenticates() throws Exception {
        OnuApi onu = configure("mdm");
        // The mdm family must yield an OnuController2.
        assertTrue(onu instanceof OnuController2);
        // An empty password is accepted, read back as empty, and authentication still reports
        // SUCCESS afterwards.
        assertTrue(onu.setLoidAuthInfo(new LoidAuthInfo("20001", "")));
        LoidAuthInfo info = onu.getLoidAuthInfo();
        assertEquals("20001", info.getLoid());
        assertEquals("", info.getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, onu.getLoidAuthStatus().getAuthStatus());
    }

    @Test
    public void flashFamilyCreatesAndDeletesAWan() throws Exception {
        OnuApi onu = configure("flash");
        // The flash family must yield a DefaultOnuManager.
        assertTrue(onu instanceof DefaultOnuManager);
        Wan voip = new Wan();
        voip.setServiceModel(Wan.ServiceModel.VOIP);
        voip.setNetModel(Wan.NetModel.DHCP);
        voip.setVlanModel(Wan.VlanModel.TAG);
        voip.setVlanID(45);
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(voip));
        // Three WANs after one create means the box starts with two; the new WAN sits at index 2,
        // which the delete then uses.
        assertEquals(3, onu.getWans().size());
        assertEquals(Wan.ErrorNO.SUCCESS, onu.deleteWan(onu.getWans().get(2)));
        assertEquals(2, onu.getWans().size());
    }
}
