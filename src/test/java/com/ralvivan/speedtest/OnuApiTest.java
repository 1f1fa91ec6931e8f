/*
 * Exercises the ONU configuration API in two ways. The first goes through ONUHelper for the BoxBt
 * platform, after setUp has installed the box with BoxHost. The second calls OnuDeviceImpl
 * directly over a proxied ComChannel that returns canned replies. setUp, configure and tearDown
 * all ask getInstance with the same context, platform and address, and tearDown destroys that
 * helper's channel. Every write is checked with a later read call, never on the object that was
 * passed in.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralvivan.CommandExecutor;
import com.ralvivan.ComChannel;
import com.ralvivan.OnuApi;
import com.ralvivan.OnuDeviceImpl;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ONU API as the screens get it (ONUHelper over the box's Bluetooth link) against the ONU
 * stand-in in the box, and the command layer's answer to a reply it cannot parse.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuApiTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BoxHost.install();
    }

    @After
    public void tearDown() {
        // Runs after every test, so each test links to the box through a channel it opened itself.
        ONUHelper.getInstance(context, ONUHelper.Platform.BoxBt, BoxHost.ADDRESS).destroyChannel();
    }

    private OnuApi configure() {
        // getConfigure is cast to OnuApi, so the BoxBt platform must hand back an implementation
        // of it.
        return (OnuApi) ONUHelper.getInstance(context, ONUHelper.Platform.BoxBt, BoxHost.ADDRESS).getConfigure();
    }

    @Test
    public void setLoidThenReadsItBack() throws Exception {
        OnuApi onu = configure();
        // Reads the LOID the box starts with before writing, which proves the later value came
        // from the set call.
        assertEquals("10000100", onu.getLoidAuthInfo().getLoid());
        // The LOID holds an apostrophe and a hyphen, so these characters must survive the command
        // and its reply unchanged.
        assertTrue(onu.setLoidAuthInfo(new LoidAuthInfo("it's-20001", "654321")));
        LoidAuthInfo info = onu.getLoidAuthInfo();
        assertEquals("it's-20001", info.getLoid());
        assertEquals("654321", info.getPassword());
    }

    @Test
    public void createsListsAndDeletesAWan() throws Exception {
        OnuApi onu = configure();
        Wan iptv = new Wan();
        iptv.setServiceModel(Wan.ServiceModel.OTHER);
        iptv.setNetModel(Wan.NetModel.BRIDGE);
        iptv.setVlanModel(Wan.VlanModel.TAG);
        iptv.setVlanID(43);
        // A tagged bridge WAN on VLAN 43 with service model OTHER is accepted.
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(iptv));
        Wan listed = find(onu.getWans(), Wan.ServiceModel.OTHER);
        // The listed name is built from an index, the service, B for bridge and VID plus the VLAN.
        // The leading 3 follows the two WANs the box already lists.
        assertEquals("3_OTHER_B_VID_43", listed.getName());
        assertEquals(43, listed.getVlanID());
        // A second WAN with a service model that already exists is refused, which is why find can
        // look WANs up by service alone.
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, onu.createWan(iptv));
        assertEquals(Wan.ErrorNO.SUCCESS, onu.deleteWan(listed));
        assertEquals(null, find(onu.getWans(), Wan.ServiceModel.OTHER));
        // Deleting the same WAN again reports it missing instead of succeeding quietly.
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, onu.deleteWan(listed));
    }

    /**
     * Returns the first WAN with the given service model, or null when none matches; the check
     * after the delete relies on that null.
     */
    private static Wan find(List<Wan> wans, Wan.ServiceModel service) {
        for (Wan wan : wans) {
            if (wan.getServiceModel() == service) {
                return wan;
            }
        }
        return null;
    }

    @Test
    public void anUnreadableReplyFailsTheCall() throws Exception {
        // Two replies that must both fail: a WAN line with a service mode the parser does not
        // accept, ending in CRLF and a shell prompt, and an empty reply.
        final String[] replies = {"ifindex=1,name=1_TR069_R_VID_46,servicemode=TELEX\r\n/ # ", ""};
        for (final String reply : replies) {
            // The proxy answers readUntil with the canned reply, and every other ComChannel method
            // returns null.
            ComChannel shell = (ComChannel) Proxy.newProxyInstance(ComChannel.class.getClassLoader(),
                    new Class<?>[]{ComChannel.class}, (proxy, method, args) -> method.getName().equals("readUntil") ? reply : null);
            // The device gets null as its second argument; its command handlers come from
            // registerHandlers over the proxy.
            OnuDeviceImpl onu = new OnuDeviceImpl(context, null);
            onu.registerHandlers(new CommandExecutor(shell));
            try {
                onu.getWans();
                fail("parsed: " + reply);
            } catch (IOException expected) {
                // The IOException message must begin with EG_GET_WAN_INFO, so the failure names
                // the command whose reply could not be read.
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("EG_GET_WAN_INFO"));
            }
        }
    }
}
