/*
 * Thin wrappers over android.util.Log for debug messages and for errors with their stack trace.
 */
package common.log;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(Throwable e, String tag, String msg) {
        Log.e(tag, msg, e);
    }
}
