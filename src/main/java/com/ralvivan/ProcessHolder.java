/*
 * ModuleHost that only stores the given process value and reports itself neither powered on nor
 * powered off.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

public class ProcessHolder implements ModuleHost {

    SuperModuleConst.ProcessEnum process = null;

    public ProcessHolder(SuperModuleConst.ProcessEnum pro){

        process = pro;
    }

    @Override
    public boolean isPoweredOn() {
        return false;
    }

    @Override
    public boolean isPoweredOff() {
        return false;
    }
}
