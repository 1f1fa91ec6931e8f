/*
 * Gives the WAN handlers a shared frame: buildCommand checks the first argument and casts it to a
 * Wan before the subclass builds text from it, and the parsed reply maps to a Wan.ErrorNO.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

/**
 * A change to one of the ONU's WANs (the first argument), through prolinecmd: SUCCESS when the ONU
 * made it, else FAIL.
 */
abstract class WanCommandHandler extends BaseCommandHandler {
    WanCommandHandler(CommandId id) {
        super(id);
    }

    @Override
    public String buildCommand(Object... args) {
        // A missing argument throws IllegalArgumentException, one of another type throws
        // ClassCastException, and null throws IllegalStateException below.
        Wan wan = (Wan) TextHelper.checkArgs(1, args)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }
        return buildCommand(wan);
    }

    abstract String buildCommand(Wan wan);

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return (V) (((Boolean) ResponseParser.parse(response)) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    /**
     * The WAN's net model and VLAN settings as prolinecmd arguments.
     */
    static String vlanSettings(Wan wan) {
        // Locale.ENGLISH keeps %d in ASCII digits. For example, a WAN on VLAN 46 with multicast
        // VLAN 1 gives "vlanid 46 mvlan 1", with the enums written as their toString text.
        return String.format(Locale.ENGLISH, "netmode %s vlanmode %s vlanid %d mvlan %d", wan.getNetModel(),
                wan.getVlanModel(), wan.getVlanID(), wan.getMulticastVlanID());
    }
}
