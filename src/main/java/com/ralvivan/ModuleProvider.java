/*
 * Wires a module's callbacks to one protocol handler built from a fixed seven-byte config. The
 * constructor stores that handler in a static field. registerListener makes TCP socket
 * notifications reach it through NotifyForwarder, and getTask wraps it in a NetworkSetManager. The
 * report, config and settings getters each build a new object per call. The lifecycle methods
 * return fixed values and do nothing else.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * Implements the module callbacks for this box; several getters return null or fixed values, so
 * callers must handle a null startTest result and a null status.
 */
public class ModuleProvider implements ModuleFactory.ModuleCallbacks {
    /**
     * Static, so the latest ModuleProvider built replaces the handler that NotifyForwarder and
     * getTask use for every instance.
     */
    private static Protocol protocol;

    public ModuleProvider(ModuleHost host, SuperModuleOpenApi.ModuleInitUiCallback callback) {
        // Bytes 1 and 3 get fixed values and the other five stay zero before the array goes to the
        // factory.
        byte[] config = new byte[7];
        config[1] = 5;
        config[3] = 3;
        protocol = ProtocolFactory.createHandler(config);
    }

    @Override
    public void registerListener() {
        // The socket client's listener is static, so this replaces any earlier listener rather
        // than adding one.
        TcpSocketClient.setListener(new NotifyForwarder());
    }

    @Override
    public DumpController getReport() {
        return new TcpDumpControl();
    }

    @Override
    public ModuleConfig getConfig() {
        return new SpeedModuleConfig();
    }

    @Override
    public ModuleResult startTest(SpeedTestOpenApi.UICallback callback) {
        return null;
    }

    @Override
    public ModuleState getTask() {
        return new NetworkSetManager(protocol);
    }

    @Override
    public ModuleSettings getSettings() {
        return new SpeedModuleSettings();
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean init(SuperModuleOpenApi.ModuleInitUiCallback callback) {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isRunning() throws InterruptedException {
        return false;
    }

    @Override
    public int getProgress() throws InterruptedException {
        return 0;
    }

    @Override
    public ModuleStatus getStatus() {
        return null;
    }

    @Override
    public boolean configure(String param) {
        return false;
    }

    public static class NotifyForwarder implements NotifyListener {

        @Override
        public void onNotify(int major, int minor, int param, Object obj) {
            // Needs a ModuleProvider to have been built first, since protocol is null until a
            // constructor runs.
            protocol.onNotify(major, minor, param, obj);
        }
    }

    private static class IgnoringListener extends ProtocolListener {
        @Override
        public void onResult(int code, int argument1, int argument2, Object obj) {

        }
    }

}
