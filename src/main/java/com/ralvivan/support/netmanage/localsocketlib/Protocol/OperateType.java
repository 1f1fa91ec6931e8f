/*
 * The ordinal is what gets sent, so the order of the constants must match what the service
 * expects.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

/**
 * What an OperateBean asks the network-management service to do; sent as its ordinal.
 */
public enum OperateType {
    enableEthernet, disableEthernet, startDHCP, stopDHCP, startPPPoE, stopPPPoE, getNetInfo, setStaticIP
}
