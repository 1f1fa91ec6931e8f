package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class ModuleFactory {
    public static SuperModuleConst.ProcessEnum currentProcess = null;

    /**
     * Returns null for any process without a case below, such as OnuSpeedProcess, and
     * currentProcess is still set to it.
     */
    public static ModuleCallbacks create(SuperModuleConst.ProcessEnum processId, SuperModuleOpenApi.ModuleInitUiCallback initUiCallback) {
        ModuleHost powerController = ModuleRegistry.forProcess(processId);
        ModuleCallbacks mc = null;
        currentProcess = processId;
        switch (processId) {
            // The speed module reached over TCP, like the AP box below: SpeedTestManagerBase makes
            // the same manager for both.
            case SpeedProcess:
                mc = new ModuleProvider(powerController, initUiCallback);
                break;
            // The Banana modules on the box (these two and the two Banan113 values below) share one
            // implementation; the answer to its poll picks the protocol handler.
            case BananaCherry:
            case Banana116:
                mc = new SuperModuleManager(powerController, initUiCallback);
                break;
            case Banan113BTONUProgress:
            case Banan113BTProgress:
                mc = new SuperModuleManager(powerController, initUiCallback);
                break;
            case SpeedTestAPBox:
                mc = new ModuleProvider(powerController, initUiCallback);
                break;
        }
        return mc;
    }

    /**
     * Per-process module contract. The blocking calls may throw InterruptedException.
     */
    public interface ModuleCallbacks extends BaseController {
        boolean configure(String config) throws InterruptedException;

        ModuleConfig getConfig();

        int getProgress() throws InterruptedException;

        DumpController getReport();

        ModuleSettings getSettings();

        ModuleState getTask();

        ModuleStatus getStatus();

        boolean init(SuperModuleOpenApi.ModuleInitUiCallback moduleInitUiCallback) throws InterruptedException;

        boolean isReady() throws InterruptedException;

        boolean isRunning() throws InterruptedException;

        void stop() throws InterruptedException;

        ModuleResult startTest(SpeedTestOpenApi.UICallback uiCallback);
    }
}
