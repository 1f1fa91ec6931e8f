/*
 * Turns the box's function-register number into a set of module types. The number is read at
 * construction and again on each reloadConfig, and isHaveModule and getFunctionsCode report the
 * last read.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager.STModuleType;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

/**
 * The modules the box carries, from its function-register number: bit n set means the n-th
 * STModuleType (in declaration order) is there. A negative number (not registered, frozen) means
 * none.
 */
public class HardwareFunctionConfig implements FunctionRegisterApi.IStModuleManager {
    private static final String TAG = "HardwareFunctionConfig";

    /**
     * Stays 0 until a read succeeds; a failed reload keeps the value it had before.
     */
    private long functionsCode;
    private final Set<STModuleType> modules = EnumSet.noneOf(STModuleType.class);

    /**
     * Reads the number from the box; it stays 0 when the box does not answer.
     */
    public HardwareFunctionConfig() {
        try {
            reloadConfig();
        } catch (IOException e) {
            Logger.warn(TAG, "function register not read: " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt status the exception cleared, so code up the stack can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isHaveModule(STModuleType moudleType) {
        return modules.contains(moudleType);
    }

    @Override
    public long getFunctionsCode() {
        return functionsCode;
    }

    /**
     * Reads the number again and rebuilds the module set from it.
     */
    @Override
    public void reloadConfig() throws IOException, InterruptedException {
        // If this throws, the number and the set stay as they were, because nothing has changed
        // yet.
        functionsCode = FunctionRegisterApi.getRegisterNo();
        // Cleared first, so bits missing from the new number drop their modules.
        modules.clear();
        if (functionsCode > 0) {
            for (STModuleType type : STModuleType.values()) {
                // Shift binds tighter than &, so this tests bit ordinal; e.g. 5 (binary 101) gives
                // the first and third types.
                if ((functionsCode >> type.ordinal() & 1) != 0) {
                    modules.add(type);
                }
            }
        }
        Logger.log(TAG, "modules: " + modules);
    }
}
