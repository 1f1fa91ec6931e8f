/*
 * Holds one scanned barcode and its read time, under Gson field names.
 */
package com.ralvivan.speedtest.barcodescan;

import com.google.gson.annotations.SerializedName;

public class BarCodeItem {
    // item 中使用，条码值，时间
    @SerializedName("barValue")
    String value;
    @SerializedName("barTime")
    String time;
}
