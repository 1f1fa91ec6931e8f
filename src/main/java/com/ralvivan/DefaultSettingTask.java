package com.ralvivan;

public class DefaultSettingTask extends BufferedBase2 implements Resettable {
    public void applyDefaultSetting() throws Exception {
        // Sends command code 384 through the base class; failures propagate to the caller.
        super.sendCommand(384);
    }
}
