/*
 * A fixed-address network configuration for the module. Address, gateway and mask must be present,
 * and the DNS is optional.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * A Netconfigurate with a fixed address for the module (network mode 0xC1: staticIp, staticMask,
 * staticGateway, staticDns).
 */
public class StaticNetconfigurate extends SpeedTestOpenApi.Netconfigurate {

	public String ip;
	public String gateway;
	public String mask;
	public String dns;

	/**
	 * Takes the gateway before the mask, in the order every settings dialog passes them. An empty
	 * address, gateway or mask throws IllegalStateException; the DNS may be empty.
	 */
	public StaticNetconfigurate(String ip, String gateway, String mask, String dns) {
		// TextUtils.isEmpty treats null and "" as empty, so a whitespace-only value such as "  "
		// passes.
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(gateway) || TextUtils.isEmpty(mask)) {
			throw new IllegalStateException();
		}
		this.ip = ip;
		this.gateway = gateway;
		this.mask = mask;
		// A null DNS is stored as "", so the DNS field is never null after construction.
		this.dns = dns == null ? "" : dns;
	}
}
