package com.ralvivan;

/**
 * The speed module's report, as its controller hands it out.
 */
public class SpeedModuleReport implements ModuleReport {
}
