package com.ralvivan.support.openapi;

import com.ralvivan.FunctionRegisterImpl;

public class StModuleManager {
    /**
     * @see IStModuleManager
     */
    public static IStModuleManager getInstance() {
        // Returns a new FunctionRegisterImpl on every call rather than a shared instance.
        return new FunctionRegisterImpl();
    }

    /**
     * Module presence, special code and config reload for the device's plug-in modules.
     */
    public interface IStModuleManager {
        public static enum STModuleType {
            A, B, D, E, G,
            G1577, H, F, O, Zero,
            Voip, OSimulation, T, W,
            X, Q, S, Pon1, Pon2
        }

        boolean isHaveModule(STModuleType type);

        String getSpecialCode();

        void reloadConfig();
    }
}
