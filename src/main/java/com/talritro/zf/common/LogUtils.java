/*
 * Sends debug, warning and error messages to android.util.Log, but only while Common.IS_DEBUG is
 * true; the forms without a tag use Constants.LOG_TAG.
 */
package com.talritro.zf.common;

import android.util.Log;

/**
 * Log wrapper. Nothing is written unless Common.IS_DEBUG is set.
 */
public class LogUtils {

    public static void d(String msg) {
        d(Constants.LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Common.IS_DEBUG) Log.d(tag, msg);
    }

    public static void e(String msg) {
        e(Constants.LOG_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Common.IS_DEBUG) Log.e(tag, msg);
    }

    /**
     * Passes the throwable on, so Log prints its stack trace after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (Common.IS_DEBUG) Log.e(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (Common.IS_DEBUG) Log.w(tag, msg);
    }
}
