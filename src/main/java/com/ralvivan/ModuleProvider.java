package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * Implements the module callbacks for this box; several getters return null or fixed values, so
 * callers must handle a null speed-test and extension controller.
 */
public class ModuleProvider implements ModuleSupport.ModuleCallbacks {
    /**
     * Static and reassigned by every constructor call, so NotifyForwarder always forwards to the
     * protocol of the most recently built provider.
     */
    private static Protocol protocol;

    public ModuleProvider(ModuleHost host, SuperModuleOpenApi.ModuleInitUiCallback callback) {
        // Seven-byte config with only indexes 1 and 3 set; every other byte stays zero.
        byte[] config = new byte[7];
        config[1] = 5;
        config[3] = 3;
        protocol = ProtocolFactory.create(config);
    }

    @Override
    public void registerConnectionListener() {
        // The forwarder reads the static protocol, so this must run after a provider has been
        // constructed or onNotify hits a null field.
        TcpSocketClient.setListener(new NotifyForwarder());
    }

    @Override
    public DumpController getDumpController() {
        return new DefaultDumpController();
    }

    @Override
    public InfoController getInfoController() {
        return new DefaultInfoController();
    }

    @Override
    public SpeedTestController getSpeedTestController(SpeedTestOpenApi.UICallback callback) {
        return null;
    }

    @Override
    public ProtocolController getProtocolController() {
        return new DefaultProtocolController(protocol);
    }

    @Override
    public SettingController getSettingController() {
        return new DefaultSettingController();
    }

    @Override
    public void release() {
    }

    @Override
    public boolean initModule(SuperModuleOpenApi.ModuleInitUiCallback callback) {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isBusy() throws InterruptedException {
        return false;
    }

    @Override
    public int readState() throws InterruptedException {
        return 0;
    }

    @Override
    public ExtensionController getExtensionController() {
        return null;
    }

    @Override
    public boolean checkParameter(String param) {
        return false;
    }

    public static class NotifyForwarder implements NotifyListener {

        @Override
        public void onNotify(int major, int minor, int param, Object obj) {
            // Throws NullPointerException if no ModuleProvider has been constructed yet.
            protocol.onNotify(major, minor, param, obj);
        }
    }

    private static class IgnoringListener extends ProtocolListener {
        @Override
        public void onEvent(int code, int argument1, int argument2, Object obj) {

        }
    }

}
