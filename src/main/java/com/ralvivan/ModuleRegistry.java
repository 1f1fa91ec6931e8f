/*
 * Maps a process id to its ModuleHost and creates a new instance on every call.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

/**
 * Picks the power control of a process's module: the Banana modules sit on the box and are
 * powered through its frames; the other processes reach a module the app does not power.
 */
public class ModuleRegistry {

    public static ModuleHost forProcess(SuperModuleConst.ProcessEnum processId) {
        // The four Banana ids get a PowerControl2 for that id and every other id gets a
        // ProcessHolder; a null id throws when the switch runs.
        switch (processId) {
            case BananaCherry:
            case Banana116:
            case Banan113BTProgress:
            case Banan113BTONUProgress:
                return new PowerControl2(processId);
            default:
                return new ProcessHolder(processId);
        }
    }
}
