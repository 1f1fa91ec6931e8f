/*
 * Builds the prolinecmd wancreate line for a WAN bean, putting the service mode and VLAN settings
 * first and then the arguments its net model needs. PPPoE appends the user and password, and
 * static appends the address, mask, gateway and DNS. Any other net model adds nothing after the
 * VLAN settings.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Creates a WAN: its service, net model and VLAN, with the PPPoE account or the static address
 * its net model needs.
 */
class CreateWanHandler extends WanCommandHandler {
    CreateWanHandler() {
        super(CommandId.EG_CREATE_WAN);
    }

    @Override
    String buildCommand(Wan wan) {
        StringBuilder command = new StringBuilder("prolinecmd wancreate servicemode ").append(wan.getServiceModel())
                .append(' ').append(vlanSettings(wan));
        if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            // Only the PPPoE credentials go through SetLoidCommand.shellQuote; the static address
            // fields below are appended as they are.
            command.append(" user ").append(SetLoidCommand.shellQuote(wan.getPppoe().getUser()))
                    .append(" password ").append(SetLoidCommand.shellQuote(wan.getPppoe().getPassword()));
        } else if (wan.getNetModel() == Wan.NetModel.STATIC) {
            Wan.NetInfo netInfo = wan.getNetInfo();
            command.append(" ipaddr ").append(netInfo.getIp()).append(' ').append(netInfo.getMask())
                    .append(" gateway ").append(netInfo.getGateway()).append(" primarydns ").append(netInfo.getDns1());
            // The secondary DNS is optional: a null or empty dns2 leaves the secondarydns keyword
            // out entirely.
            if (!TextUtils.isEmpty(netInfo.getDns2())) {
                command.append(" secondarydns ").append(netInfo.getDns2());
            }
        }
        return command.toString();
    }
}
