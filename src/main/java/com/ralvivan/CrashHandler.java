/*
 * Installs itself as the process-wide default handler for uncaught exceptions, hands each crash to
 * a CrashReporter, then forwards it to whichever handler was the default before construction.
 */
package com.ralvivan;

import com.ralvivan.AnalyticsSdk.CrashReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;
    private CrashReporter reporter;


    public void setReporter(CrashReporter reporter) {
        this.reporter = reporter;
    }


    public CrashHandler() {
        //判断当前是否已经是默认的异常捕获器
        if (Thread.getDefaultUncaughtExceptionHandler() == this)
            return;
        //获取上一个未捕捉异常处理器
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        //替换原有的未捕捉异常处理器 为当前这个异常捕获器
        Thread.setDefaultUncaughtExceptionHandler(this);

    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //收集错误报告
        report(e);

        // Forwarding is skipped when there was no earlier handler, or when that earlier handler is
        // the current default again.
        if (previousHandler != null && previousHandler != Thread.getDefaultUncaughtExceptionHandler())
            previousHandler.uncaughtException(t, e);
    }

    /**
     * setReporter must have run first; with BuildConfig2.reportDetails false, the reporter
     * receives null instead of the throwable.
     */
    private void report(Throwable e) {
        if (BuildConfig2.reportDetails) {
            reporter.onCrash(e);
        } else {
            reporter.onCrash(null);
        }
    }


}
