/*
 * At startup it sets up the shared singletons that the activities read, CrashLogHandler.instance
 * and ServerStore.instance, before any activity runs.
 */
package com.zenlevik.authentication;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.crash.CrashLogHandler;
import app.crash.ThreadPoolFactory;
import app.syrotro.ServerStore;

import net.zenlevik.vpn.NativeLib;

/**
 * Application that installs the crash handler and sets the native log level.
 */
public class ArrayMobileApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this.getApplicationContext();
        CrashLogHandler chandler = new CrashLogHandler(context);
        CrashLogHandler.instance = chandler;
        ServerStore.instance = new ServerStore(context);
        // The handler was built two steps earlier, so its constructor captured the previous
        // default handler rather than itself, and the crash path can still hand off to it.
        Thread.setDefaultUncaughtExceptionHandler(chandler);
        ThreadPoolFactory.createThreadPool(0);
        NativeLib.setLogLevel(Log.DEBUG, 0);
    }

}
