/*
 * init powers and configures the ONU for a PON type and reports an ErrorNO; getOperations then
 * exposes its device API.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

/**
 * Brings the ONU up (power, shell session, PON type, restored config) and down.
 */
public interface OnuManager {
    OnuConst.ErrorNO init(OnuConst.PonType type, boolean force, AreaCodeInfo areaCodeInfo);

    boolean release();

    void stop();

    OnuApi getOperations();
}
