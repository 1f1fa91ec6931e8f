/*
 * Calibration values per wavelength; offsets start at 0, factors at 1, and calibration starts
 * disabled.
 */
package com.ralvivan;

/**
 * PON光校准参数（以JSON保存）：各波长的暗电流AD偏移和AD到功率的系数，以及是否启用校准。
 */
class CalibData {
    float offset1270;
    float offset1310;
    float offset1490;
    float offset1550;
    float offset1577;
    float factor1270 = 1f;
    float factor1310 = 1f;
    float factor1490 = 1f;
    float factor1550 = 1f;
    float factor1577 = 1f;
    boolean enabled;
}
