/*
 * The EPON registration state, inherited entirely from XPonAuthCommon.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class EponAuthStatus extends XPonAuthCommon {
}
