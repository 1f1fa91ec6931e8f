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
        PowerController powerController = ModuleRegistry.forProcess(processId);
        ModuleCallbacks mc = null;
        currentProcess = processId;
        switch (processId) {
            case SpeedProcess:
                mc = new SpeedProcessImpl(powerController);
                break;
            // Both values share one implementation, as do the two Banan113 values below.
            case BananaCherry:
            case Banana116:
                mc = new Banana116ProcessImpl(powerController, initUiCallback);
                break;
            case Banan113BTONUProgress:
            case Banan113BTProgress:
                mc = new Banan113ProcessImpl(powerController, initUiCallback);
                break;
            case SpeedTestAPBox:
                mc = new ApBoxProcessImpl(powerController, initUiCallback);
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

        ModuleReport getReport();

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
