/*
 * A single shared instance whose only job is to write a debug line when notifyStopped is called.
 */
package com.ralvivan;

import com.ralvivan.support.util.DebugLog;

/**
 * 支持包的运行记录：模块操作等待结束时写入日志。
 */
public final class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    private AppRuntime() {
    }

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public void notifyStopped() {
        DebugLog.debug("AppRuntime", "wait for the module stopped");
    }
}
