/*
 * Wraps one DmmCommander behind a lazily created shared instance and exposes its measurements,
 * each returning a DmmResult or null. Callers get the instance with getInstance, call dmmInit, run
 * tests, then call dmmStop. Every measurement and safe-exit query first checks that the commander
 * is present and the static init flag is set. If not, it returns null or true without touching the
 * device. A stop that reaches the commander drops both the commander and the shared instance, so
 * the next getInstance builds a fresh instance with a new commander.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DmmCommander;

public class StDmmTest {
    /**
     * Shared instance, created on the first getInstance and cleared by dmmStop when the stop
     * reaches the commander.
     */
    public static StDmmTest mStDmmTest;
    private DmmCommander dmmCommander;
    /**
     * Static, so the init flag outlives the instance that dmmStop discards; dmmStop clears it in
     * both branches so a new instance starts uninitialized.
     */
    public static boolean iniState;

    private StDmmTest() {
        // Each new instance gets its own commander from DmmCommander.create; nothing is
        // initialized until dmmInit.
        dmmCommander = DmmCommander.create();
    }

    public static StDmmTest getInstance() {
        if (mStDmmTest == null) {
            mStDmmTest = new StDmmTest();
        }
        return mStDmmTest;
    }

    public boolean checkDmmExist() {
        return dmmCommander.isExist();
    }

    public DmmResult dmmAlternatingCurrentTest() {
        // Returns null without calling the commander unless the commander is present and dmmInit
        // last reported success; the other measurement methods use the same guard.
        return (dmmCommander != null && iniState) ? dmmCommander.alternatingCurrent() : null;
    }

    public DmmResult dmmCapacityTest() {
        return (dmmCommander != null && iniState) ? dmmCommander.capacity() : null;
    }

    public DmmResult dmmDirectCurrentTest() {
        return (dmmCommander != null && iniState) ? dmmCommander.directCurrent() : null;
    }

    public boolean dmmInit() {
        // The assignment stores the commander's init result in the static flag and returns it, so
        // a failed init also disables the guarded measurement calls.
        return iniState = dmmCommander.init();
    }

    public DmmResult dmmInsulationTest() {
        return (dmmCommander != null && iniState) ? dmmCommander.insulation() : null;
    }

    public DmmResult dmmJLr(int range) {
        // range is passed straight to the commander; no check is made here on its value.
        return (dmmCommander != null && iniState) ? dmmCommander.loopResistanceWithRange(range) : null;
    }

    public DmmResult dmmLoopResistanceTest() {
        return (dmmCommander != null && iniState) ? dmmCommander.loopResistance() : null;
    }

    public boolean dmmStop() {
        // Only a live, initialized commander is told to stop, and its result is returned;
        // otherwise the flag is cleared and true is reported.
        if (dmmCommander != null && iniState) {
            final boolean result = dmmCommander.stop();
            // Clearing the commander and the shared instance makes the next getInstance build a
            // new instance with its own commander.
            dmmCommander = null;
            iniState = false;
            mStDmmTest = null;
            return result;
        } else {
            iniState = false;
            return true;
        }

    }

    public boolean ifSaftExit() throws InterruptedException {
        // With no initialized commander the exit counts as safe and true is returned; otherwise
        // the commander decides, and its InterruptedException propagates.
        return (dmmCommander != null && iniState) ? dmmCommander.isSafeExit() : true;
    }

    public boolean jzIsSaftExit() throws InterruptedException {
        return (dmmCommander != null && iniState) ? dmmCommander.isJzSafeExit() : true;
    }

    /**
     * Plain holder with public mutable fields: value is read together with unit, state marks the
     * reading normal or abnormal, and abnoralInfo is free text.
     */
    public static class DmmResult {
        public DmmResultType type;
        public DmmReslutState state;
        public double value;
        public String unit;
        public String abnoralInfo;

        @Override
        public String toString() {
            return "DmmResult=\n" +
                    "{\n" +
                    "  type=" + type + ", \n" +
                    "  state=" + state + ", \n" +
                    "  value=" + value + ", \n" +
                    "  unit='" + unit + "', \n" +
                    "  abnoralInfo='" + abnoralInfo + "'\n" +
                    "}";
        }
    }

    public enum DmmResultType {
        dc,
        ac,
        cp,
        is,
        lr,
        j100lr,
        j600lr,
        j1000lr,
        j2000lr,
        j5600lr,
        j10000lr,
        j20000lr
    }

    public enum DmmReslutState {
        normal,
        abnormal
    }

}
