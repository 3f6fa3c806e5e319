/*
 * Passes tag, message and throwable to android.util.Log, with each message first run through
 * String.valueOf.
 */
package com.zentenix.sdk.common.log;

/**
 * The SDK's log; writes through android.util.Log. A null message is written as "null".
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Writes the throwable's stack trace along with the message.
     */
    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }
}
