/*
 * Gets each parsed PON reading, then its value converted to power.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.NewPonOpenApi;

/**
 * PON光校准循环的结果：解析出的读数，以及换算成功率后的值。
 */
interface PonDataListener {
    void onReading(PonReading data);

    void onValue(NewPonOpenApi.PonUiValueBean bean);
}
