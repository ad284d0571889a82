/*
 * Holds process-wide state: the application context, the time of init, a debuggable flag and a
 * Handler bound to the main looper. init must run before getApplicationContext, which otherwise
 * throws. The handler is created once in the static initializer. In unit tests, where Android
 * stubs throw "not mocked" errors, the handler is left null and hasMainHandler is false.
 * isOnUiThread then reports true on every thread, so runOnUiThread runs each task inline instead
 * of posting it.
 */
package com.renvivel.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public final class PfCommons {
    /**
     * These fields are volatile so that values written by init on one thread are visible to
     * readers on other threads.
     */
    private static volatile Context appContext;
    private static volatile long initTimeMillis;
    private static volatile boolean debuggable;
    private static final Handler mainHandler;
    public static final boolean hasMainHandler;

    static {
        Handler h;
        try {
            h = new Handler(Looper.getMainLooper());
        } catch (RuntimeException e) {
            String msg = e.getMessage();
            //Special handling for unit test case
            if (msg.contains("not mocked")) {
                h = null;
            } else {
                throw e;
            }
        }
        mainHandler = h;
        // Fixed once at class load; later code checks this flag instead of testing the handler
        // against null.
        hasMainHandler = (mainHandler != null);
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void init(@NonNull Context context, @Nullable List<String> additionalNativeLibs) {
        initTimeMillis = System.currentTimeMillis();
        // Stores the application-wide context, not the possibly shorter-lived context that was
        // passed in.
        appContext = context.getApplicationContext();
        // Reads the FLAG_DEBUGGABLE bit from the app's manifest flags; any nonzero result of the
        // mask means debuggable.
        debuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PfCommonsJni.init(additionalNativeLibs);
    }

    @NonNull
    public static Context getApplicationContext() {
        if (appContext == null) {
            throw new IllegalStateException("PfCommon.init() must be called first.");
        }
        return appContext;
    }

    public static void runOnUiThread(@NonNull final Runnable task) {
        // Runs the task synchronously when already on the UI thread; otherwise it is queued and
        // runs later on the main looper.
        if (isOnUiThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static boolean isOnUiThread() {
        // With no main handler, every thread is treated as the UI thread.
        return !hasMainHandler || Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean post(@NonNull Runnable r) {
        // Returns Handler.post's result, which is false when the main looper's queue is quitting.
        return mainHandler.post(r);
    }


}
