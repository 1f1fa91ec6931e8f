/*
 * Application entry point that prepares logging, message handlers, a shared context and an RxJava
 * error handler, then starts CoreService and GpioControlService. onCreate fixes the order: logging
 * first, then handlers, then appContext, lifecycle tracking and the Rx handler, then
 * super.onCreate, then the two services. The static helpers getStringRes and getMetaData read
 * appContext, so they work only after onCreate has assigned it.
 */
package com.ralvivan.speedtest;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.ralvivan.AppLog;
import com.ralvivan.LifecycleHelper;
import com.ralvivan.LogConfigBuilder;
import com.ralvivan.Logger;
import com.ralvivan.MessageCallback;
import com.ralvivan.MessageListener;
import com.ralvivan.support.util.DebugFlag;
import com.ralvivan.speedtest.service.CoreService;
import com.ralvivan.support.util.DebugLog;

import java.io.File;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class SpeedTestApplication extends Application {
    /**
     * Null until onCreate assigns it, so any static helper called earlier throws
     * NullPointerException.
     */
    public static Context appContext;

    public static String getStringRes(int id) {
        return appContext.getString(id);
    }

    private void initMessageHandlers() {
        // Both the callback and the listener registered here return false from onMessage for every
        // level and message.
        LogConfigBuilder logConfig = LogConfigBuilder.create().setEnabled(true).setTag("BoxWifi").build();
        com.ralvivan.AppLog.addCallback(new MessageCallback(logConfig) {
            @Override
            public boolean onMessage(int level, @Nullable String msg) {
                return false;
            }
        });
        com.ralvivan.AppLog.addListener(new MessageListener() {
            @Override
            public boolean onMessage(int level, String msg) {
                return false;
            }
        });
    }

    private void initLogging() {
        DebugFlag.checkDebuggable(this);
        DebugLog.init();
        // getExternalFilesDir(null) returns null when external storage is unavailable, so logs
        // then go to the internal files directory; either way they use the BigSpeed_Log subfolder.
        File filesDir = getExternalFilesDir(null);
        if (null != filesDir)
            Logger.setLogPath(filesDir.getAbsolutePath() + File.separator + "BigSpeed_Log");
        else
            Logger.setLogPath(getFilesDir().getAbsolutePath() + File.separator + "BigSpeed_Log");
        Logger.setFileEnabled(true);
    }

    private void initRxErrorHandler() {
        // Catches errors RxJava cannot deliver after a stream has terminated, which would
        // otherwise reach the default handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Only logs the error, so an undeliverable error does not reach the default
                // handler or stop the app.
                AppLog.log("rxjava接收流被终止后，捕获的异常" + throwable);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing after super.attachBaseContext lets devices below API 21 load the secondary
        // dex files before onCreate runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        initLogging();

        initMessageHandlers();

        appContext = getApplicationContext();

        LifecycleHelper.setEnabled(true);

        initRxErrorHandler();

        super.onCreate();
        // Both services are started only after the Application's own setup and super.onCreate have
        // run.
        startService(new Intent(this, CoreService.class));
        startService(new Intent(this, GpioControlService.class));
    }

    /**
     * Returns null when the package lookup throws NameNotFoundException, which is swallowed, or
     * when the manifest declares no meta-data.
     */
    public static Bundle getMetaData() {
        Bundle metaData = null;
        PackageManager pm = appContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (null != ai) {
            metaData = ai.metaData;
        }
        return metaData;
    }
}
