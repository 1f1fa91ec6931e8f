package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * A Netconfigurate that has the module take its address by DHCP (network mode 0xC2); it carries
 * no values.
 */
public class DhcpNetconfigurate extends SpeedTestOpenApi.Netconfigurate {
}
