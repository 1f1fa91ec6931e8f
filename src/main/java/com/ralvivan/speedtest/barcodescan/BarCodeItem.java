package com.ralvivan.speedtest.barcodescan;

import com.ralvivan.FieldAlias;

/**
 * The aliases map these fields to the names barValue and barTime.
 */
public class BarCodeItem {
    // item 中使用，条码值，时间
    @FieldAlias("barValue")
    String value;
    @FieldAlias("barTime")
    String time;
}
