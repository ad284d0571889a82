/*
 * Forwards each level, verbose through error plus wtf, straight to the matching android.util.Log
 * method, with no filtering or formatting of its own.
 */
package com.renvivel.common.utility;

/**
 * The SDK's logger; passes each line to android.util.Log and returns what it returns.
 */
public final class Log {

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    /**
     * The overloads that take a Throwable let the platform log its stack trace after the message;
     * the others log the message alone.
     */
    public static int d(String tag, String msg, Throwable tr) {
        return android.util.Log.d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return android.util.Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    /**
     * Unlike the other levels, wtf takes only a throwable and no message.
     */
    public static int wtf(String tag, Throwable tr) {
        return android.util.Log.wtf(tag, tr);
    }

    private Log() {
    }
}
