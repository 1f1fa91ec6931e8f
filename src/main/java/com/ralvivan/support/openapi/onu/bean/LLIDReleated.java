/*
 * Raw text of the ONU's channel lists, kept in public fields; fields that are never set stay null.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * The PON channels of the ONU: GEM ports and T-CONTs (GPON), LLIDs (EPON), as the ONU lists them.
 */
public final class LLIDReleated {
    public String GEMPORT;
    public String TCONTS;
    public String LLID;
}
