package com.ralvivan.support.openapi.onu;

/**
 * The configuration side of the ONU that ONUHelper hands out; callers use it as com.ralvivan.OnuApi.
 */
public interface IConfigure {
}
