package com.ralvivan;

public class DefaultSettingTask extends BufferedBase2 implements Resettable {
    public void applyDefaultSetting() throws Exception {
        // The size is fixed at 384; callers cannot choose it.
        super.allocate(384);
    }
}
